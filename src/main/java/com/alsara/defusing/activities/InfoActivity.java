/*
 * Shows the app's information screen in full screen, with its layout set before the window flags.
 */
package com.alsara.defusing.activities;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alsara.defusing.R;

/**
 * App information screen; its layout shows the information text.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // FLAG_FULLSCREEN is passed as both value and mask, so only that flag changes and the
        // status bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
