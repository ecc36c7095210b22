/*
 * Tests the start screen. While loading runs, both indicators show, and the advice and test
 * buttons start nothing but bring up a dialog; once loading ends they open their screens. The skip
 * button toggles between replaying and skipping the presentation, hiding or showing the buttons.
 * The info button opens the information screen.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsara.defusing.activities.AdviceActivity;
import com.alsara.defusing.activities.InfoActivity;
import com.alsara.defusing.activities.RatingIntroActivity;
import com.alsara.defusing.activities.StartActivity;
import com.alsara.defusing.activities.WebActivity;
import com.alsara.defusing.model.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartActivityTest extends StubServerTest {

    @Test
    public void refreshBlocksAdviceAndTestUntilItEnds() {
        // Only create() runs here, so the screen is still loading when the buttons are tapped.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).create().get();
        View loading1 = activity.findViewById(R.id.loadingIndicator1);
        View loading2 = activity.findViewById(R.id.loadingIndicator2);
        assertEquals(View.VISIBLE, loading1.getVisibility());
        assertEquals(View.VISIBLE, loading2.getVisibility());
        // Skipping makes the buttons reachable; loading is still running, so advice and test are
        // refused with a dialog.
        activity.findViewById(R.id.skipAnimationButton).performClick();

        activity.findViewById(R.id.adviceButton).performClick();
        activity.findViewById(R.id.testButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Both indicators turn GONE together when loading ends.
        waitFor(() -> loading1.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading2.getVisibility());
        activity.findViewById(R.id.adviceButton).performClick();
        assertEquals(AdviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.testButton).performClick();
        assertEquals(RatingIntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.newsButton).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The news button on this screen opens the English resources URL constant.
        assertEquals(Constants.webResourcesUrlEnglish, web.getStringExtra("url"));
    }

    @Test
    public void skipShowsButtonsAndInfoOpens() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        Button skip = activity.findViewById(R.id.skipAnimationButton);
        // The looper plays the presentation through during setup, so the first tap replays it
        skip.performClick();
        assertEquals(activity.getString(R.string.StartButtonSkipPresentation), skip.getText().toString());
        // During the replay the buttons have alpha 0 and a news tap starts nothing; the second
        // skip jumps to the end, restores alpha 1 and switches the label to repeat.
        assertEquals(0f, activity.findViewById(R.id.buttonsLayout).getAlpha(), 0f);
        activity.findViewById(R.id.newsButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        skip.performClick();
        assertEquals(activity.getString(R.string.StartButtonRepeatPresentation), skip.getText().toString());
        assertEquals(1f, activity.findViewById(R.id.buttonsLayout).getAlpha(), 0f);

        activity.findViewById(R.id.infoButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.InfoText), ((TextView) info.findViewById(R.id.infoTV)).getText().toString());
        // Waits for the loading begun during setup to end within this test.
        waitFor(() -> activity.findViewById(R.id.loadingIndicator1).getVisibility() == View.GONE);
    }
}
