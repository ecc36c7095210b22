/*
 * Robolectric tests for WebActivity. Each test starts the activity with an optional "url" extra
 * and reads the loaded URL from the shadow WebView, which records URLs instead of fetching them.
 * The first test checks that a notice dialog shows the redirect message while the given URL loads.
 * It also checks that back steps through WebView history before finishing. The second test checks
 * that an empty or absent extra loads the English resources page.
 */
package com.alsara.defusing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsara.defusing.activities.WebActivity;
import com.alsara.defusing.model.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        // setup() runs the lifecycle through resume, so the dialog and the first loadUrl have
        // already happened when the caller asserts.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlAfterTheRedirectNoticeAndBackStepsBack() {
        WebActivity activity = open(Constants.webNewsUrlSpanish);
        // getLatestDialog gives the most recently shown dialog, so this check only targets the
        // notice if nothing else opened a dialog during startup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.WebRedirectingMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(Constants.webNewsUrlSpanish, shadowOf(webView).getLastLoadedUrl());


        // A link followed inside the view
        shadowOf(webView).pushEntryToHistory(Constants.webNewsUrlSpanish);
        // With two entries the shadow reports that it can go back, so the first press must call
        // goBack once and leave the activity running. The second press must then finish the
        // activity.
        shadowOf(webView).pushEntryToHistory(Constants.webResource14UrlSpanish);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrMissingUrlFallsBackToTheLocalePage() {
        WebActivity activity = open("");
        // English is expected because Robolectric's default locale is en-US, and the empty string
        // is treated like no URL.
        assertEquals(Constants.webResourcesUrlEnglish, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // This intent has no extra at all, so it covers the null case separately from the empty
        // string above.
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        activity = Robolectric.buildActivity(WebActivity.class, noUrl).setup().get();
        assertEquals(Constants.webResourcesUrlEnglish, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
