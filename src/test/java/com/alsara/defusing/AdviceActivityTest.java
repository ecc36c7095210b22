/*
 * Tests the advice screen in two modes. In the default mode it loads resources, shows them grouped
 * under header rows and opens each row's target. In fromRating mode it shows only the stored pills
 * and reports a tap as an event.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsara.defusing.activities.AdviceActivity;
import com.alsara.defusing.activities.PdfActivity;
import com.alsara.defusing.handlers.PreferencesHandler;
import com.alsara.defusing.model.DefusingResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdviceActivityTest extends StubServerTest {

    /**
     * Flattens the adapter into "TYPE title" strings, so one assertion checks grouping, order and
     * header placement. Every item, header rows included, is cast to DefusingResource.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            DefusingResource r = (DefusingResource) adapter.getItem(i);
            rows.add(r.getResourceType() + " " + r.getTitle());
        }
        return rows;
    }

    /**
     * Builds the row view and clicks it, with position used as both position and id. It returns
     * the next activity the shadow recorded, or null when the tap started none.
     */
    private static Intent tap(AdviceActivity activity, ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsGroupedResourcesAndOpensThem() {
        AdviceActivity activity = Robolectric.setupActivity(AdviceActivity.class);
        View loading = activity.findViewById(R.id.loadingIndicator);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The indicator is visible right after setup, and the list is read only after it turns
        // GONE.
        waitFor(() -> loading.getVisibility() == View.GONE);

        ListView list = activity.findViewById(R.id.pillsLV);
        // A HEADER row precedes each group: documents, then pills, then videos. No PHONE row is
        // listed.
        assertEquals(List.of("HEADER Documentos", "DOC Guide for professionals",
                "HEADER Píldoras psicológicas", "PILL Managing stress", "PILL Take a breath",
                "HEADER Vídeos", "VIDEO Relaxation exercise"), rows(list));
        // Row 5 is the video header: it shows the wifi advice and hides the name text, while the
        // pills header at row 2 keeps the advice hidden.
        View videoHeader = list.getAdapter().getView(5, null, list);
        assertEquals(View.VISIBLE, videoHeader.findViewById(R.id.wifiAdvice).getVisibility());
        assertEquals(View.GONE, videoHeader.findViewById(R.id.nameTV).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.wifiAdvice).getVisibility());

        // DOC and PILL rows start PdfActivity with the row's info as filePath; a header row starts
        // nothing.
        Intent pdf = tap(activity, list, 1);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("guide.pdf", pdf.getStringExtra("filePath"));
        assertEquals("pill_stress.pdf", tap(activity, list, 3).getStringExtra("filePath"));
        assertEquals(null, tap(activity, list, 0));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://videos.example/relaxation"));
        // Registers an activity that handles ACTION_VIEW on http, so the video tap can resolve;
        // the started intent must carry the video URL as its data.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("player", "player.Play"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("player", "player.Play"),
                new android.content.IntentFilter(Intent.ACTION_VIEW) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); }});
        Intent video = tap(activity, list, 6);
        assertEquals(view.getAction(), video.getAction());
        assertEquals(view.getData(), video.getData());
        // Taps in this mode post no events, unlike the fromRating tap in the next test.
        assertEquals(0, server.events().size());
    }

    @Test
    public void fromRatingListsPillsOnlyAndReportsTheTap() {
        // The stored list mixes types, and its pills come in the reverse of the expected row
        // order, so the screen must both filter and reorder them.
        ArrayList<DefusingResource> stored = new ArrayList<>();
        stored.add(new DefusingResource("DOC", "Guide", "guide.pdf", "2020-04-01"));
        stored.add(new DefusingResource("PILL", "Take a breath", "pill_respiro.pdf", "2020-04-01"));
        stored.add(new DefusingResource("VIDEO", "Relaxation", "http://videos.example/relaxation", "2020-04-01"));
        stored.add(new DefusingResource("PILL", "Managing stress", "pill_stress.pdf", "2020-04-01"));
        Context context = RuntimeEnvironment.getApplication();
        PreferencesHandler.saveResources(context, stored);

        Intent intent = new Intent(context, AdviceActivity.class).putExtra("fromRating", true);
        // With fromRating, the screen uses the stored resources and the loading indicator is
        // already GONE after setup, with no waiting.
        AdviceActivity activity = Robolectric.buildActivity(AdviceActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.pillsLV);
        assertEquals(List.of("PILL Managing stress", "PILL Take a breath"), rows(list));
        // fromRating also switches the list background and the page title.
        assertEquals(R.drawable.border_rectangle_filled_cyan, shadowOf(list.getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.AdviceFromRatingPageTitle),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingIndicator).getVisibility());

        // Row 1 is "Take a breath": the tap opens its PDF and posts one event named after the pill
        // title, carrying the user id, device type and app version.
        assertEquals("pill_respiro.pdf", tap(activity, list, 1).getStringExtra("filePath"));
        waitFor(() -> server.events().size() == 1);
        Map<String, String> event = server.events().get(0);
        assertEquals("Ev -> Pill: Take a breath", event.get("eventType"));
        assertEquals(PreferencesHandler.getUserId(context), event.get("phoneId"));
        assertEquals("android", event.get("deviceType"));
        assertEquals("1.0", event.get("appVersion"));
    }
}
