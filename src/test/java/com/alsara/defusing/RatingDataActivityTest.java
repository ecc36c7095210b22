/*
 * Tests the study data screen. A studies spinner is filled from stored studies JSON, with a
 * placeholder first. Choosing a study shows only its questions and hides start until each visible
 * question is answered. Start passes the study name and answers on to RatingActivity, and a
 * reopened screen restores the earlier selections. The intro screen is checked to refresh
 * resources before leading here.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.alsara.defusing.activities.RatingActivity;
import com.alsara.defusing.activities.RatingDataActivity;
import com.alsara.defusing.activities.RatingIntroActivity;
import com.alsara.defusing.handlers.PreferencesHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RatingDataActivityTest extends StubServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /**
     * Idles the main looper so the selection callbacks posted by setSelection run before any
     * assertion.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's spinner calls its listener at once on setSelection, where a device waits for
     * the layout; laying the screen out before onResume gives the device's order.
     */
    private RatingDataActivity open(Intent intent) {
        return Robolectric.buildActivity(RatingDataActivity.class, intent).create().start().visible().resume().get();
    }

    private static int visibility(RatingDataActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void introRefreshesAndOpensTheStudies() {
        RatingIntroActivity intro = Robolectric.setupActivity(RatingIntroActivity.class);
        // Opening the intro starts a refresh, and the test waits for five stored resources before
        // tapping start, so the data screen then finds the studies.
        waitFor(() -> PreferencesHandler.getResources(context).size() == 5);
        intro.findViewById(R.id.startButton).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RatingDataActivity.class.getName(), next.getComponent().getClassName());

        RatingDataActivity activity = open(next);
        // The placeholder comes first, then the study names in order.
        assertEquals(List.of(activity.getString(R.string.RatingDataNoStudies), "Hospital staff study",
                "Emergency services study"), items(activity.findViewById(R.id.spinnerStudies)));
    }

    @Test
    public void noStoredStudiesLeavesOnlyThePlaceholder() {
        // With no stored studies there is nothing to ask, so the question layout stays hidden and
        // start is visible at once.
        RatingDataActivity activity = open(new Intent(context, RatingDataActivity.class));
        assertEquals(List.of(activity.getString(R.string.RatingDataNoStudies)),
                items(activity.findViewById(R.id.spinnerStudies)));
        assertEquals(View.GONE, visibility(activity, R.id.dataLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.startButton));
    }

    @Test
    public void studyQuestionsGateTheStartAndSelectionsAreRestored() throws Exception {
        PreferencesHandler.saveStudies(context,
                new String(Files.readAllBytes(data.resolve("studies_json_en.txt")), StandardCharsets.UTF_8));
        RatingDataActivity activity = open(new Intent(context, RatingDataActivity.class));
        // Position 2 is the second study, because position 0 is the placeholder. It has three
        // questions, so question 4's spinner and label stay hidden and start waits for answers.
        select(activity.findViewById(R.id.spinnerStudies), 2);
        assertEquals(View.VISIBLE, visibility(activity, R.id.dataLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.question03Spinner));
        assertEquals(View.GONE, visibility(activity, R.id.question04Spinner));
        assertEquals(View.GONE, visibility(activity, R.id.question04Tv));
        // Each question spinner also begins with a placeholder option.
        assertEquals(List.of("Choose an option", "Paramedic", "Driver"), items(activity.findViewById(R.id.question01Spinner)));
        assertEquals(View.GONE, visibility(activity, R.id.startButton));

        // Two answers keep start hidden; answering the third visible question reveals it.
        select(activity.findViewById(R.id.question01Spinner), 1);
        select(activity.findViewById(R.id.question02Spinner), 2);
        assertEquals(View.GONE, visibility(activity, R.id.startButton));
        select(activity.findViewById(R.id.question03Spinner), 2);
        assertEquals(View.VISIBLE, visibility(activity, R.id.startButton));

        activity.findViewById(R.id.startButton).performClick();
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        // The study name comes first, then each answer's text, then "xxx" for the unused places,
        // six entries in all.
        List<String> expected = List.of("Emergency services study", "Paramedic", "5 or more", "Night", "xxx", "xxx");
        assertEquals(expected, rating.getStringArrayListExtra("extraAnswers"));

        // A fresh screen restores the saved study and answers once its selection callbacks have
        // run, and start is visible without new input.
        RatingDataActivity again = open(new Intent(context, RatingDataActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerStudies)).getSelectedItemPosition());
        assertEquals("5 or more", ((Spinner) again.findViewById(R.id.question02Spinner)).getSelectedItem());
        assertEquals("Night", ((Spinner) again.findViewById(R.id.question03Spinner)).getSelectedItem());
        assertEquals(View.VISIBLE, visibility(again, R.id.startButton));
    }
}
