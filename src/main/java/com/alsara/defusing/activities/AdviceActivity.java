/*
 * Shows a list of advice resources and opens them. In normal mode it first runs AppResourceUpdate.
 * Once that reports back, whether it succeeded or failed, it reads the resources stored by
 * PreferencesHandler, groups them under headers and passes the combined list to
 * AppResourceAdapter. With the fromRating extra it skips the update, lists only pills with no
 * header, and reports each opened pill to the server. Tapping a video opens its link in another
 * app; tapping any other non-header row opens PdfActivity with the item's info as the file name.
 */
package com.alsara.defusing.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsara.defusing.R;
import com.alsara.defusing.adapters.AppResourceAdapter;
import com.alsara.defusing.apputils.AppResourceUpdate;
import com.alsara.defusing.apputils.Utils;
import com.alsara.defusing.handlers.PreferencesHandler;
import com.alsara.defusing.handlers.ServerHandler;
import com.alsara.defusing.listeners.AppAsyncListener;
import com.alsara.defusing.model.Constants;
import com.alsara.defusing.model.DefusingResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdviceActivity extends AppCompatActivity {

    private static final int TYPE_DOC = 0;
    private static final int TYPE_PILL = 1;
    private static final int TYPE_VIDEO = 2;

    private ListView pillsLV;
    private TextView titleTV;
    private ProgressBar loadingIndicator;

    private AppResourceAdapter resourceAdapter;
    private ArrayList<DefusingResource> pills, videos, docs, mixedResources;

    /**
     * Set once in onCreate from the intent extra; the styling, getLists and showResource all
     * branch on it.
     */
    private boolean fromRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleTV = findViewById(R.id.titleTV);
        pillsLV = findViewById(R.id.pillsLV);
        loadingIndicator = findViewById(R.id.loadingIndicator);

        fromRating = getIntent().getBooleanExtra("fromRating", false);
        if (fromRating){
            pillsLV.setBackgroundResource(R.drawable.border_rectangle_filled_cyan);
            titleTV.setText(R.string.AdviceFromRatingPageTitle);
        }

        // In rating mode the list is built straight from stored resources, so the loading
        // indicator is never shown.
        if (fromRating){
            getLists();
            fillLists();
        }
        else
            checkForChangesInResources();
    }

    private void checkForChangesInResources() {
        loadingIndicator.setVisibility(View.VISIBLE);

        // Both callbacks do the same thing, so when the update fails the list is still built from
        // whatever resources are already stored.
        AppAsyncListener listener = new AppAsyncListener() {
            @Override
            public void success(Object object) {
                Log.d("SERVER", "Resources updated correctly");
                loadingIndicator.setVisibility(View.GONE);
                getLists();
                fillLists();
            }

            @Override
            public void failure(String msg) {
                Log.d("SERVER", "Error updating resources");
                loadingIndicator.setVisibility(View.GONE);
                getLists();
                fillLists();
            }
        };
        new AppResourceUpdate(this, listener).run();
    }

    /**
     * Rebuilds all four lists from scratch on each call, so calling it again does not duplicate
     * entries.
     */
    private void getLists() {
        ArrayList<DefusingResource> allResources = PreferencesHandler.getResources(this);

        pills = new ArrayList<>();
        docs = new ArrayList<>();
        videos = new ArrayList<>();
        mixedResources = new ArrayList<>();

        // Type matching ignores case. Resources of any other type are dropped, and in rating mode
        // DOC and VIDEO items are dropped too.
        for (DefusingResource resource : allResources) {
            if (resource.getResourceType().equalsIgnoreCase("PILL"))
                pills.add(resource);
            else if (resource.getResourceType().equalsIgnoreCase("DOC") && !fromRating)
                docs.add(resource);
            else if (resource.getResourceType().equalsIgnoreCase("VIDEO") && !fromRating)
                videos.add(resource);

        }

        // Groups come out as documents, pills, then videos, and each gets a header only when it
        // has items. For example, 2 docs, no pills and 1 video give [docs header, d1, d2, videos
        // header, v1], five rows in all.
        if (docs.size() > 0) {
            mixedResources.add(new DefusingResource("HEADER", getResources().getString(R.string.AdviceHeaderDocuments), "", ""));
            mixedResources.addAll(docs);
        }
        if (pills.size() > 0) {
            // The pills header is left out in rating mode, where pills are the only group.
            if (!fromRating)
                mixedResources.add(new DefusingResource("HEADER", getResources().getString(R.string.AdviceHeaderPills), "", ""));
            mixedResources.addAll(pills);
        }
        if (videos.size() > 0) {
            mixedResources.add(new DefusingResource("HEADER", getResources().getString(R.string.AdviceHeaderVideos), "", ""));
            mixedResources.addAll(videos);
        }
    }

    private void fillLists() {
        resourceAdapter = new AppResourceAdapter(this, mixedResources);
        pillsLV.setAdapter(resourceAdapter);
        pillsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Positions index mixedResources, the same list handed to the adapter; header rows
                // are recognised by type and ignore taps.
                DefusingResource resource = mixedResources.get(pos);
                if (!resource.getResourceType().equalsIgnoreCase("HEADER"))
                    showResource(resource);
            }
        });
    }

    private void showResource(DefusingResource resource) {
        if (resource.getResourceType().equalsIgnoreCase("VIDEO")){
            Uri webpage = Uri.parse(resource.getInfo());
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // If no app can open the link, the tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        else {
            // In rating mode each opened pill is reported, named by its title.
            if (fromRating)
                sendEventToServer("Ev -> Pill: " + resource.getTitle());

            Intent intent = new Intent(this, PdfActivity.class);
            // For non-video resources, info holds a file name that PdfActivity resolves inside
            // app-private storage.
            intent.putExtra("filePath", resource.getInfo());
            startActivity(intent);
        }

    }

    /**
     * The listener only logs, so a failed post is neither retried nor shown to the user.
     */
    private void sendEventToServer(String eventType) {
        String currentVersion = Utils.getCurrentVersion(this);
        Map<String, String> params = new HashMap<>();
        params.put("phoneId", PreferencesHandler.getUserId(this));
        params.put("deviceType", "android");
        params.put("eventType", eventType);
        params.put("appVersion", currentVersion);
        SendAnswersToServerListener listener = new SendAnswersToServerListener();
        ServerHandler.postDataToServer(this, Constants.surveyUrl, params, listener, listener);
    }

    /**
     * One object serves as both the success listener and the error listener for the Volley
     * request.
     */
    public class SendAnswersToServerListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            Log.d("ACME_SERVER", "Data sent ok, received: " + response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("ACME_SERVER", "Failed to send data, error: " + error.getMessage());
        }
    }

}
