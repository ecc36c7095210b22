/*
 * Drives the ten-question rating screen. Each of the four answer buttons records its index and
 * moves on, and back steps back one question. After the tenth answer the screen starts
 * RatingResultActivity for a result, passing the answers and the unchanged extra answers. A
 * cancelled result closes the rating screen.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsara.defusing.activities.RatingActivity;
import com.alsara.defusing.activities.RatingResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    /**
     * Checks everything that changes per question: the "Pregunta n de 10" title, the question
     * text, the icon resource and the progress, which is ten times the question number.
     */
    private static void assertQuestion(RatingActivity activity, int number, int question, int icon, int progress) {
        assertEquals("Pregunta " + number + " de 10", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(activity.getString(question), ((TextView) activity.findViewById(R.id.questionTV)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) activity.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId());
        assertEquals(progress, ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress());
    }

    @Test
    public void tenAnswersOpenTheResultAndBackUndoesOne() {
        ArrayList<String> extra = new ArrayList<>(List.of("xxx", "xxx", "xxx", "xxx", "xxx", "xxx"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)
                .putStringArrayListExtra("extraAnswers", extra);
        RatingActivity activity = Robolectric.buildActivity(RatingActivity.class, intent).setup().windowFocusChanged(true).get();
        assertQuestion(activity, 1, R.string.RatingQuestion_00, R.drawable.question_icon_head_unplug, 10);

        // Button_3 answers question 1 and advances. Pressing back returns to question 1 and drops
        // that answer, since the final list below has no trace of it.
        activity.findViewById(R.id.Button_3).performClick();
        assertQuestion(activity, 2, R.string.RatingQuestion_01, R.drawable.question_icon_head_question, 20);
        activity.onBackPressed();
        assertQuestion(activity, 1, R.string.RatingQuestion_00, R.drawable.question_icon_head_unplug, 10);

        int[] buttons = {R.id.Button_0, R.id.Button_1, R.id.Button_2, R.id.Button_3};
        // buttons[i % 4] cycles the indices, so the answers are 0,1,2,3,0,1,2,3,0,1; the screen
        // stays on question 10 after the last click.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(buttons[i % 4]).performClick();
        }
        assertQuestion(activity, 10, R.string.RatingQuestion_09, R.drawable.question_icon_head_heart, 100);
        // The result screen is started for a result, which lets the cancel below be delivered
        // back.
        Intent result = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RatingResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(List.of(0, 1, 2, 3, 0, 1, 2, 3, 0, 1), result.getIntegerArrayListExtra("answers"));
        assertEquals(extra, result.getStringArrayListExtra("extraAnswers"));

        assertFalse(activity.isFinishing());
        // RESULT_CANCELED from the result screen finishes the rating screen as well.
        shadowOf(activity).receiveResult(result, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
