/*
 * Runs the home screen: a timed fade sequence of a logo and four messages that ends by revealing
 * the option buttons, while a resource update from the server runs alongside it. Two flags gate
 * the buttons: buttonsEnabled becomes true when the button fade-in starts or the sequence is
 * skipped, and downloadingResources stays true from the start of the update until its listener
 * reports success or failure. The advice and test buttons need both flags clear, news needs only
 * the first, and info needs neither. One button either cancels the running sequence or replays it
 * once it has finished.
 */
package com.alsara.sermascontracovid.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsara.sermascontracovid.R;
import com.alsara.sermascontracovid.apputils.AppResourceUpdate;
import com.alsara.sermascontracovid.apputils.Utils;
import com.alsara.sermascontracovid.listeners.AppAsyncListener;

/**
 * Activity for home screen with title and options
 *
 */
public class StartActivity extends AppCompatActivity {
    private LinearLayout buttonsLayout;
    private ImageView image00IV;
    private TextView message00TV;
    private TextView message01TV;
    private TextView message02TV;
    private TextView message03TV;
    private Button skipAnimationButton;
    private ProgressBar loading1;
    private ProgressBar loading2;

    /**
     * Rebuilt on every startAnimation call; skipOrRestartAnimation reads its running state to
     * choose between skipping and replaying.
     */
    private AnimatorSet animatorSet;
    /**
     * False while the sequence plays, so taps on the still transparent buttons do nothing;
     * goToAdvice, goToTest and goToNews check it.
     */
    private boolean buttonsEnabled;

    /**
     * True while the resource update is in progress; it is set only through downloadingState, so
     * the two loading indicators always match it.
     */
    private boolean downloadingResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        image00IV = findViewById(R.id.image00IV);
        message00TV = findViewById(R.id.message00TV);
        message01TV = findViewById(R.id.message01TV);
        message02TV = findViewById(R.id.message02TV);
        message03TV = findViewById(R.id.message03TV);
        buttonsLayout = findViewById(R.id.buttonsLayout);
        skipAnimationButton = findViewById(R.id.skipAnimationButton);
        loading1 = findViewById(R.id.loadingIndicator1);
        loading2 = findViewById(R.id.loadingIndicator2);

        // The animation starts first, so the update request that is issued next runs while the
        // sequence plays; the buttons the animation unlocks still wait on downloadingResources.
        startAnimation();
        updateResources();

    }

    /**
     * Run the initial animation with the logo and messages
     */
    private void startAnimation() {
        buttonsEnabled = false;

        // ImageView's int overload sets the image's own alpha on a 0 to 255 scale, separate from
        // the View alpha that the animators drive; 255 undoes the 0 that endAnimation sets.
        image00IV.setAlpha(255);
        message00TV.setAlpha(0.0f);
        message01TV.setAlpha(0.0f);
        message02TV.setAlpha(0.0f);
        message03TV.setAlpha(0.0f);
        buttonsLayout.setAlpha(0.0f);

        // Each hold animates alpha from 1 to 1, so it changes nothing and only spends time in the
        // sequence. Totals: 3.5 s for the logo, 5 s per message, 1.5 s for the buttons, 25 s in
        // all.
        Animator imageHold = ObjectAnimator.ofFloat(image00IV, View.ALPHA, 1.0f, 1.0f).setDuration(2000);
        Animator imageFadeOut = ObjectAnimator.ofFloat(image00IV, View.ALPHA, 1.0f, 0.0f).setDuration(1500);

        Animator message00fadeIn = ObjectAnimator.ofFloat(message00TV, View.ALPHA, 0.0f, 1.0f).setDuration(1500);
        Animator message00Hold = ObjectAnimator.ofFloat(message00TV, View.ALPHA, 1.0f, 1.0f).setDuration(2000);
        Animator message00fadeOut = ObjectAnimator.ofFloat(message00TV, View.ALPHA, 1.0f, 0.0f).setDuration(1500);

        Animator message01fadeIn = ObjectAnimator.ofFloat(message01TV, View.ALPHA, 0.0f, 1.0f).setDuration(1500);
        Animator message01Hold = ObjectAnimator.ofFloat(message01TV, View.ALPHA, 1.0f, 1.0f).setDuration(2000);
        Animator message01fadeOut = ObjectAnimator.ofFloat(message01TV, View.ALPHA, 1.0f, 0.0f).setDuration(1500);

        Animator message02fadeIn = ObjectAnimator.ofFloat(message02TV, View.ALPHA, 0.0f, 1.0f).setDuration(1500);
        Animator message02Hold = ObjectAnimator.ofFloat(message02TV, View.ALPHA, 1.0f, 1.0f).setDuration(2000);
        Animator message02fadeOut = ObjectAnimator.ofFloat(message02TV, View.ALPHA, 1.0f, 0.0f).setDuration(1500);

        Animator message03fadeIn = ObjectAnimator.ofFloat(message03TV, View.ALPHA, 0.0f, 1.0f).setDuration(1500);
        Animator message03Hold = ObjectAnimator.ofFloat(message03TV, View.ALPHA, 1.0f, 1.0f).setDuration(2000);
        Animator message03fadeOut = ObjectAnimator.ofFloat(message03TV, View.ALPHA, 1.0f, 0.0f).setDuration(1500);

        Animator buttonsFadeIn = ObjectAnimator.ofFloat(buttonsLayout, View.ALPHA, 0.0f, 1.0f).setDuration(1500);

        // playSequentially starts each step when the previous one ends, so only one view is fading
        // at any moment.
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(imageHold, imageFadeOut, message00fadeIn, message00Hold, message00fadeOut,
                message01fadeIn, message01Hold, message01fadeOut, message02fadeIn, message02Hold, message02fadeOut,
                message03fadeIn, message03Hold, message03fadeOut, buttonsFadeIn);

        animatorSet.start();

        // The listener is added after start(), but buttonsFadeIn is the last step and only begins
        // about 23.5 s later, so it still catches both callbacks.
        buttonsFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                skipAnimationButton.setText("Repetir presentación");
            }
            @Override
            public void onAnimationStart(Animator animation) {
                buttonsEnabled = true;
            }
        });
    }

    /**
     * End the animation and show buttons
     */
    private void endAnimation() {
        // Puts every view in the state the full sequence would leave it in, so skipping and
        // finishing look the same.
        image00IV.setAlpha(0);
        message00TV.setAlpha(0.0f);
        message01TV.setAlpha(0.0f);
        message02TV.setAlpha(0.0f);
        message03TV.setAlpha(0.0f);
        buttonsLayout.setAlpha(1.0f);
        buttonsEnabled = true;
    }

    /**
     * Once the sequence has finished, isRunning is false, so the same button replays it; each
     * branch switches the label to describe what the next tap will do.
     */
    public void skipOrRestartAnimation(View view) {
        if (animatorSet.isRunning()) {
            skipAnimationButton.setText("Repetir presentación");
            animatorSet.cancel();
            endAnimation();

        }
        else {
            skipAnimationButton.setText("Saltar presentación");
            startAnimation();
        }
    }


    /**
     * Go to list of advice and information to cope with COVID-19
     * @param view
     */
    public void goToAdvice(final View view){
        // Taps are ignored until the buttons are enabled; while the update runs, a dialog asks the
        // user to wait instead of opening the advice list.
        if (buttonsEnabled) {
            if (!downloadingResources) {
                Intent i = new Intent(this, AdviceActivity.class);
                startActivity(i);
            }
            else {
                showDownloadingAlert();
            }
        }
    }

    /**
     * Go to self-test with session intro information
     * @param view
     */
    public void goToTest(final View view){
        if (buttonsEnabled) {
            if (!downloadingResources) {
                Intent i = new Intent(this, RatingIntroActivity.class);
                startActivity(i);
            }
            else {
                showDownloadingAlert();
            }

        }
    }

    /**
     * See news published on the project web
     * @param view
     */
    public void goToNews(final View view){
        // The page address travels in the "url" extra, which WebActivity reads and replaces with
        // its default when missing or empty.
        if (buttonsEnabled) {
            Intent i = new Intent(this, WebActivity.class);
            String url = "https://covid-project.example/2020/";
            i.putExtra("url", url);
            startActivity(i);
        }
    }

    /*
     * Go to app information
     */
    public void goToInfo(final View view){
        // Not gated by either flag, so it works during the animation and during the update.
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
    }



    /**
     * Update new resources from server
     */
    private void updateResources() {
        // The indicators appear before the request is made, and both listener outcomes hide them
        // again, so a failed update still unlocks the advice and test buttons.
        downloadingState(true);
        AppAsyncListener appListener = new AppAsyncListener() {
            @Override
            public void success(Object o) {
                Log.d("SERVER", "update ok");
                downloadingState(false);
            }

            @Override
            public void failure(String message) {
                Log.d("SERVER", "update failed: " + message);
                downloadingState(false);
            }
        };

        (new AppResourceUpdate(this, appListener)).run();
    }

    /*
     * Management of downloading resources state
     */
    private void downloadingState(boolean state) {
        downloadingResources = state;
        loading1.setVisibility(state ? View.VISIBLE : View.GONE);
        loading2.setVisibility(state ? View.VISIBLE : View.GONE);
    }
    /**
     * Shown by goToAdvice and goToTest in place of navigation while downloadingResources is true.
     */
    private void showDownloadingAlert() {
        Utils.doDialog(this, "Actualizando los recursos de la app", "Espere unos instantes", "OK");

    }

}
