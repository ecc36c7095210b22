/*
 * Shows the intro screen of the rating flow: on creation it starts a resource refresh whose result
 * is only logged, and its accept handler opens RatingDataActivity.
 */
package com.alsara.defusing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alsara.defusing.R;
import com.alsara.defusing.apputils.AppResourceUpdate;
import com.alsara.defusing.listeners.AppAsyncListener;

public class RatingIntroActivity extends AppCompatActivity
{
    /**
     * The refresh listener only logs, so nothing on this screen changes with the outcome of the
     * update.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Normal initializations
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_intro);

        // Set full screen, no action bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Refresh resources, only logging the outcome
        new AppResourceUpdate(this, new AppAsyncListener()
        {
            @Override
            public void success(Object obj)
            {
                Log.d("SERVER", "Resources updated correctly");
            }

            @Override
            public void failure(String error)
            {
                Log.d("SERVER", "Error updating resources");
            }
        }).run();
    }

    /*
     * User has clicked accept, do that
     */
    public void startRating(View v)
    {
        // This screen is not finished, so going back from the data screen returns here.
        Intent intent = new Intent(this, RatingDataActivity.class);
        startActivity(intent);
    }
}
