package com.alsara.defusing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.alsara.defusing.activities.InfoActivity;
import com.alsara.defusing.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void skipShowsButtonsAndInfoOpens() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        Button skip = activity.findViewById(R.id.skipAnimationButton);
        // The looper plays the presentation through during setup, so the first tap replays it
        skip.performClick();
        assertEquals(activity.getString(R.string.StartButtonSkipPresentation), skip.getText().toString());
        assertEquals(0f, activity.findViewById(R.id.buttonsLayout).getAlpha(), 0f);
        skip.performClick();
        assertEquals(activity.getString(R.string.StartButtonRepeatPresentation), skip.getText().toString());
        assertEquals(1f, activity.findViewById(R.id.buttonsLayout).getAlpha(), 0f);

        activity.findViewById(R.id.infoButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.InfoText), ((TextView) info.findViewById(R.id.infoTV)).getText().toString());
    }
}
