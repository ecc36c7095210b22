/*
 * Plays a timed intro on launch and starts a resource update alongside it. The intro fades out an
 * image, then fades four messages in and out one after another, and finally fades in the
 * navigation buttons. onCreate binds the views, starts the animation and then the update.
 * buttonsEnabled stays false until the buttons begin to fade in, so the advice, test and news
 * handlers do nothing before then. downloadingResources stays true from the start of the update
 * until its listener reports success or failure, and while it is true the advice and test handlers
 * show an alert instead of navigating. skipOrRestartAnimation switches between jumping to the end
 * state and replaying the intro.
 */
package com.alsara.defusing.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsara.defusing.R;
import com.alsara.defusing.apputils.AppResourceUpdate;
import com.alsara.defusing.apputils.Utils;
import com.alsara.defusing.listeners.AppAsyncListener;
import com.alsara.defusing.model.Constants;

public class StartActivity extends AppCompatActivity {

    private ImageView image00IV;
    private TextView message00TV, message01TV, message02TV, message03TV;
    private LinearLayout buttonsLayout;
    private ProgressBar loading1, loading2;
    private Button skipAnimationButton;

    // editable timings
    // we might want to extract this logic to some Animation handler class
    private int animFadeInTime = 1000, // fade in duration in msec
            animFadeOutTime = 2000, // fade out duration in msec
            animFixedDelay = 2000, // delay at the end of the "show" stage in msec
            animCharsPerExtraSecondDelay = 40; // number of characters read within extra second of delay
    /**
     * A new set is built on every call to startAnimation. skipOrRestartAnimation reads isRunning
     * on it, so onCreate must run startAnimation before any button can be pressed.
     */
    private AnimatorSet animatorSet;

    /**
     * buttonsEnabled starts false so the handlers ignore taps during the intro.
     * downloadingResources is set to true as soon as updateResources runs.
     */
    private boolean buttonsEnabled = false,
            downloadingResources;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The views must be bound before startAnimation and updateResources run, because both of
        // them use these fields straight away.
        image00IV = findViewById(R.id.image00IV);
        message00TV = findViewById(R.id.message00TV);
        message01TV = findViewById(R.id.message01TV);
        message02TV = findViewById(R.id.message02TV);
        message03TV = findViewById(R.id.message03TV);
        buttonsLayout = findViewById(R.id.buttonsLayout);
        skipAnimationButton = findViewById(R.id.skipAnimationButton);
        loading1 = findViewById(R.id.loadingIndicator1);
        loading2 = findViewById(R.id.loadingIndicator2);

        startAnimation();
        updateResources();
    }

    // Start the opening animation
    private void startAnimation ()
    {
        // Resetting the flag means a replay turns the buttons off again while they are faded out.
        buttonsEnabled = false;

        image00IV.setAlpha(255);
        // Every message and the buttons start transparent, so only the image shows during the
        // first hold.
        message00TV.setAlpha(0.0f);
        message01TV.setAlpha(0.0f);
        message02TV.setAlpha(0.0f);
        message03TV.setAlpha(0.0f);
        buttonsLayout.setAlpha(0.0f);

        // hold image
        Animator imageHold = ObjectAnimator.ofFloat(image00IV, View.ALPHA, 1.0f, 1.0f)
                .setDuration(animFixedDelay);
        // fade out image
        Animator imageFadeOut = ObjectAnimator.ofFloat(image00IV, View.ALPHA, 1.0f, 0.0f)
                .setDuration(animFadeOutTime);

        // fade in first message
        Animator message00fadeIn = ObjectAnimator.ofFloat(message00TV, View.ALPHA, 0.0f, 1.0f)
                .setDuration(animFadeInTime);
        // hold first message
        Animator message00Hold = ObjectAnimator.ofFloat(message00TV, View.ALPHA, 1.0f, 1.0f)
                // delay for each extra second reading message
                .setDuration(animFixedDelay + 1000 * message00TV.getText().length() / animCharsPerExtraSecondDelay);
        // fade out first message
        Animator message00fadeOut = ObjectAnimator.ofFloat(message00TV, View.ALPHA, 1.0f, 0.0f)
                .setDuration(animFadeOutTime);
        // fade in second message
        Animator message01fadeIn = ObjectAnimator.ofFloat(message01TV, View.ALPHA, 0.0f, 1.0f)
                .setDuration(animFadeInTime);
        // hold second message
        Animator message01Hold = ObjectAnimator.ofFloat(message01TV, View.ALPHA, 1.0f, 1.0f)
                // delay for each extra second reading message
                .setDuration(animFixedDelay + 1000 * message01TV.getText().length() / animCharsPerExtraSecondDelay);
        // fade out second message
        Animator message01fadeOut = ObjectAnimator.ofFloat(message01TV, View.ALPHA, 1.0f, 0.0f)
                .setDuration(animFadeOutTime);
        // fade in third message
        Animator message02fadeIn = ObjectAnimator.ofFloat(message02TV, View.ALPHA, 0.0f, 1.0f)
                .setDuration(animFadeInTime);
        // hold third message
        Animator message02Hold = ObjectAnimator.ofFloat(message02TV, View.ALPHA, 1.0f, 1.0f)
                // delay for each extra second reading message
                .setDuration(animFixedDelay + 1000 * message02TV.getText().length() / animCharsPerExtraSecondDelay);
        // fade out third message
        Animator message02fadeOut = ObjectAnimator.ofFloat(message02TV, View.ALPHA, 1.0f, 0.0f)
                .setDuration(animFadeOutTime);
        // fade in fourth message
        Animator message03fadeIn = ObjectAnimator.ofFloat(message03TV, View.ALPHA, 0.0f, 1.0f)
                .setDuration(animFadeInTime);
        // hold fourth message
        Animator message03Hold = ObjectAnimator.ofFloat(message03TV, View.ALPHA, 1.0f, 1.0f)
                // delay for each extra second reading message
                .setDuration(animFixedDelay + 1000 * message03TV.getText().length() / animCharsPerExtraSecondDelay);
        // fade out fourth message
        Animator message03fadeOut = ObjectAnimator.ofFloat(message03TV, View.ALPHA, 1.0f, 0.0f)
                .setDuration(animFadeOutTime);

        // fade in buttons
        Animator buttonsFadeIn = ObjectAnimator.ofFloat(buttonsLayout, View.ALPHA, 0.0f, 1.0f)
                .setDuration(animFadeInTime);

        animatorSet = new AnimatorSet();
        // Each animator starts when the previous one ends. Each hold lasts animFixedDelay plus
        // 1000 ms for every animCharsPerExtraSecondDelay characters, using integer arithmetic. For
        // example, a 100-character message holds for 2000 + 100000 / 40 = 4500 ms, and a
        // 30-character message holds for 2000 + 750 = 2750 ms.
        animatorSet.playSequentially(imageHold, imageFadeOut, message00fadeIn, message00Hold, message00fadeOut,
                message01fadeIn, message01Hold, message01fadeOut, message02fadeIn, message02Hold, message02fadeOut,
                message03fadeIn, message03Hold, message03fadeOut, buttonsFadeIn);
        animatorSet.start();

        // buttonsFadeIn is the last animator in the sequence, so it has not started when this
        // listener is attached right after start().
        buttonsFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart (Animator animation)
            {
                // The buttons are enabled as soon as they begin to fade in, not once they are
                // fully opaque.
                buttonsEnabled = true;
            }

            @Override
            public void onAnimationEnd (Animator animation)
            {
                // When the sequence ends, the skip button is relabelled as a replay button.
                skipAnimationButton.setText(R.string.StartButtonRepeatPresentation);
            }
        });

    }

    // Jump to the final state of the animation: only the buttons are visible
    private void endAnimation ()
    {
        // This sets the same final alphas that the full sequence reaches, so skipping leaves the
        // screen looking the same as a finished run.
        image00IV.setAlpha(0);
        message00TV.setAlpha(0.0f);
        message01TV.setAlpha(0.0f);
        message02TV.setAlpha(0.0f);
        message03TV.setAlpha(0.0f);
        buttonsLayout.setAlpha(1.0f);
        buttonsEnabled = true;
    }

    /**
     * While the set is running, this cancels it, snaps to the end state and relabels the button as
     * replay. Otherwise it relabels the button as skip and rebuilds and replays the whole intro.
     * The View argument is not used.
     */
    public void skipOrRestartAnimation (View view)
    {
        if (animatorSet.isRunning())
        {
            skipAnimationButton.setText(R.string.StartButtonRepeatPresentation);
            // The set is cancelled first so that running animators do not overwrite the alphas
            // that endAnimation then sets.
            animatorSet.cancel();
            endAnimation();

        } else
        {
            skipAnimationButton.setText(R.string.StartButtonSkipPresentation);
            startAnimation();
        }
    }

    // The following three only work once the buttons have started to appear
    public void goToAdvice (View view)
    {
        // A tap before the buttons start to appear is ignored without any feedback.
        if (!buttonsEnabled)
            return;

        // While the update is in progress this opens the downloading dialog instead of the advice
        // screen.
        if (!downloadingResources)
        {
            Intent adviceIntent = new Intent(this, AdviceActivity.class);
            startActivity(adviceIntent);
        } else
        {
            showDownloadingAlert();
        }

    }

    public void goToTest (View view)
    {
        if (!buttonsEnabled)
            return;

        // The same download check as goToAdvice guards the rating intro screen.
        if (!downloadingResources)
        {
            Intent ratingIntent = new Intent(this, RatingIntroActivity.class);
            startActivity(ratingIntent);
        } else
        {
            showDownloadingAlert();
        }
    }

    public void goToNews (View view)
    {
        // Unlike goToAdvice and goToTest, this handler does not check downloadingResources, so it
        // opens even during an update.
        if (!buttonsEnabled)
            return;

        String defaultURL = Constants.webResourcesUrlEnglish;
        // A language code of "es", in any case, chooses the Spanish news URL, and any other
        // language falls back to the English resources URL.
        String redirectLink = Utils.getCurrentLocale().getLanguage().equalsIgnoreCase("ES")
                ? Constants.webNewsUrlSpanish
                : defaultURL;

        Intent webIntent = new Intent(this, WebActivity.class);
        // WebActivity reads this "url" extra in loadWeb.
        webIntent.putExtra("url", redirectLink);
        startActivity(webIntent);
    }

    /**
     * This handler checks neither buttonsEnabled nor downloadingResources, so it works at any
     * point in the intro.
     */
    public void goToInfo (View view)
    {
        Intent infoIntent = new Intent(this, InfoActivity.class);
        startActivity(infoIntent);
    }

    private void updateResources ()
    {
        // The state is marked as downloading before the update is created, so the advice and test
        // handlers are blocked from this point on.
        downloadingState(true);
        AppAsyncListener downloadListener = new AppAsyncListener() {
            @Override
            public void success (Object o)
            {
                Log.d("SERVER", "update ok");
                // Both callbacks clear the flag, so a failed update still frees the buttons and
                // hides the indicators.
                downloadingState(false);
            }

            @Override
            public void failure (String s)
            {
                Log.d("SERVER", "update failed: " + s);
                downloadingState(false);
            }
        };
        new AppResourceUpdate(this, downloadListener).run();
    }

    private void downloadingState (boolean downloading)
    {
        this.downloadingResources = downloading;
        loading1.setVisibility(downloading ? View.VISIBLE : View.GONE);
        loading2.setVisibility(!downloading ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens a dialog built from the downloading title, message and OK label strings.
     */
    private void showDownloadingAlert ()
    {
        Utils.doDialog(this,
                getResources().getString(R.string.DownloadingAlertTitle),
                getResources().getString(R.string.DownloadingAlertMessage),
                getResources().getString(R.string.DownloadingAlertOK));
    }
}
