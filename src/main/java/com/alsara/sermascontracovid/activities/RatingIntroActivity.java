/*
 * Shows the questionnaire intro and, on creation, starts an AppResourceUpdate whose outcome is
 * only logged, so the screen behaves the same whether the update succeeds or fails. startRating
 * opens RatingActivity on top of this screen without finishing it.
 */
package com.alsara.sermascontracovid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.alsara.sermascontracovid.R;
import com.alsara.sermascontracovid.apputils.AppResourceUpdate;
import com.alsara.sermascontracovid.listeners.AppAsyncListener;

public class RatingIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_intro);

        // make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // load data from server
        AppAsyncListener serverListener = new AppAsyncListener() {
            @Override
            public void success(Object data) {
                Log.d("SERVER", "Resources updated correctly");
            }

            @Override
            public void failure(String error) {
                Log.d("SERVER", "Error updating resources");
            }
        };

        AppResourceUpdate appResourceUpdate = new AppResourceUpdate(this, serverListener);
        appResourceUpdate.run();
    }

    /**
     * Public with a single View parameter, the form Android requires for a layout onClick handler.
     */
    public void startRating(View view) {
        Intent intent = new Intent(this, RatingActivity.class);
        startActivity(intent);
    }

}
