/*
 * Checks how the result screen turns ten answers into a score. The sum picks one of four rank
 * messages and a set of buttons, and is shown out of 30. Each opening posts a survey event with
 * every answer and extra answer. Each button opens its target and posts its own event with the
 * same fields.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsara.defusing.activities.AdviceActivity;
import com.alsara.defusing.activities.PdfActivity;
import com.alsara.defusing.activities.RatingResultActivity;
import com.alsara.defusing.activities.WebActivity;
import com.alsara.defusing.handlers.PreferencesHandler;
import com.alsara.defusing.model.Constants;
import com.alsara.defusing.model.DefusingResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RatingResultActivityTest extends StubServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<String> extra = new ArrayList<>(List.of("Hospital staff study", "Nurse", "Hospital", "xxx", "xxx", "xxx"));

    /** Ten answers of 0 to 3 that add up to mark. */
    private RatingResultActivity open(int mark) {
        // Greedy fill: 15 gives five 3s and five 0s, and 12 gives four 3s and six 0s; any mark
        // from 0 to 30 can be reached.
        ArrayList<Integer> answers = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            int answer = Math.min(3, mark);
            answers.add(answer);
            mark -= answer;
        }
        Intent intent = new Intent(context, RatingResultActivity.class)
                .putIntegerArrayListExtra("answers", answers)
                .putStringArrayListExtra("extraAnswers", extra);
        return Robolectric.buildActivity(RatingResultActivity.class, intent).setup().get();
    }

    /**
     * Joins the rank message with the names of the visible buttons in a fixed order, so one string
     * captures a band's whole layout.
     */
    private static String shown(RatingResultActivity activity) {
        StringBuilder shown = new StringBuilder(((TextView) activity.findViewById(R.id.message)).getText());
        int[] ids = {R.id.newsButton, R.id.breathButton, R.id.pillsButton, R.id.resourcesButton, R.id.phonesMessage};
        String[] names = {" news", " breath", " pills", " resources", " phones"};
        for (int i = 0; i < ids.length; i++) {
            if (activity.findViewById(ids[i]).getVisibility() == View.VISIBLE) shown.append(names[i]);
        }
        return shown.toString();
    }

    @Test
    public void markBandsChooseMessageAndButtons() {
        String[] rank = {context.getString(R.string.RatingResultRank_0), context.getString(R.string.RatingResultRank_1),
                context.getString(R.string.RatingResultRank_2), context.getString(R.string.RatingResultRank_3)};
        // Band edges: 12 gives rank 0 with no buttons; 13 and 19 give rank 1 with news and breath;
        // 20 and 25 give rank 2 with pills and phones; 26 gives rank 3 with resources and phones.
        assertEquals(rank[0], shown(open(12)));
        assertEquals(rank[1] + " news breath", shown(open(13)));
        assertEquals(rank[1] + " news breath", shown(open(19)));
        assertEquals(rank[2] + " pills phones", shown(open(20)));
        assertEquals(rank[2] + " pills phones", shown(open(25)));
        RatingResultActivity top = open(26);
        assertEquals(rank[3] + " resources phones", shown(top));
        // The maximum is 30, ten answers of at most 3.
        assertEquals("Has obtenido una puntuación de 26 sobre un nivel máximo de 30",
                ((TextView) top.findViewById(R.id.result)).getText().toString());
        // Each of the six openings posts one survey event, so the test waits for all six.
        waitFor(() -> server.events().size() == 6);
    }

    @Test
    public void surveyAndEachButtonReachTheServer() {
        // Both pills are stored because the breath button must find pill_respiro.pdf among the
        // stored resources.
        ArrayList<DefusingResource> stored = new ArrayList<>();
        stored.add(new DefusingResource("PILL", "Managing stress", "pill_stress.pdf", "2020-04-01"));
        stored.add(new DefusingResource("PILL", "Take a breath", "pill_respiro.pdf", "2020-04-01"));
        PreferencesHandler.saveResources(context, stored);
        RatingResultActivity activity = open(15);
        waitFor(() -> server.events().size() == 1);
        Map<String, String> survey = server.events().get(0);
        assertEquals("survey", survey.get("eventType"));
        assertEquals("android", survey.get("deviceType"));
        assertEquals("1.0", survey.get("appVersion"));
        assertEquals(PreferencesHandler.getUserId(context), survey.get("phoneId"));
        // Answers go as p01 to p10, one-based, and extra answers as ExtraAnswer_0 to
        // ExtraAnswer_5. With the event type, device type, app version and phone id, that makes 4
        // + 10 + 6 fields.
        assertEquals("3", survey.get("p01"));
        assertEquals("3", survey.get("p05"));
        assertEquals("0", survey.get("p06"));
        assertEquals("0", survey.get("p10"));
        assertEquals("Hospital staff study", survey.get("ExtraAnswer_0"));
        assertEquals("Hospital", survey.get("ExtraAnswer_2"));
        assertEquals("xxx", survey.get("ExtraAnswer_5"));
        assertEquals(4 + 10 + 6, survey.size());

        activity.findViewById(R.id.newsButton).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(Constants.webNewsUrlSpanish, news.getStringExtra("url"));
        activity.findViewById(R.id.breathButton).performClick();
        Intent breath = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), breath.getComponent().getClassName());
        assertEquals("pill_respiro.pdf", breath.getStringExtra("filePath"));
        activity.findViewById(R.id.resourcesButton).performClick();
        assertEquals(Constants.webResource14UrlEnglish, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.findViewById(R.id.pillsButton).performClick();
        Intent pills = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdviceActivity.class.getName(), pills.getComponent().getClassName());
        // The pills button opens the advice screen in fromRating mode.
        assertTrue(pills.getBooleanExtra("fromRating", false));

        // One survey event plus four button events, each button event repeating the survey's phone
        // id and answer fields.
        waitFor(() -> server.events().size() == 5);
        List<String> events = new ArrayList<>();
        for (Map<String, String> event : server.events()) {
            assertEquals(survey.get("phoneId"), event.get("phoneId"));
            assertEquals("3", event.get("p01"));
            assertEquals("xxx", event.get("ExtraAnswer_5"));
            events.add(event.get("eventType"));
        }
        // Each post has its own queue, so they may arrive in any order
        Collections.sort(events);
        assertEquals(List.of("Ev -> Noticias", "Ev -> Pildoras", "Ev -> Recursos", "Ev -> Respiro", "survey"), events);
    }
}
