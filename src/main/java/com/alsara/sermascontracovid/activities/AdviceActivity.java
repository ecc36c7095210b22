/*
 * Shows the stored help resources in one list grouped under header rows, after first asking
 * AppResourceUpdate to refresh them. Both the success and failure callbacks hide the spinner and
 * then call getLists followed by fillLists, so whatever PreferencesHandler holds is shown even
 * when the update fails. getLists builds the mixedResources field, which fillLists hands to the
 * adapter and also reads on clicks, so list positions and that field must stay the same list.
 * Tapping a row opens a video through its info URI, or opens a document or pill as a PDF from app
 * storage.
 */
package com.alsara.sermascontracovid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alsara.sermascontracovid.R;
import com.alsara.sermascontracovid.adapters.AppResourceAdapter;
import com.alsara.sermascontracovid.apputils.AppResourceUpdate;
import com.alsara.sermascontracovid.handlers.PreferencesHandler;
import com.alsara.sermascontracovid.listeners.AppAsyncListener;
import com.alsara.sermascontracovid.model.DefusingResource;

import java.io.File;
import java.util.ArrayList;

public class AdviceActivity extends AppCompatActivity {

    private static final int TYPE_DOC = 0;
    private static final int TYPE_PILL = 1;
    private static final int TYPE_VIDEO = 2;

    private ProgressBar loadingIndicator;
    private ListView pillsLV;
    private AppResourceAdapter resourceAdapter;
    private ArrayList<DefusingResource> pills;
    private ArrayList<DefusingResource> docs;
    private ArrayList<DefusingResource> videos;
    private ArrayList<DefusingResource> mixedResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);

        // make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // get references to views
        pillsLV = findViewById(R.id.pillsLV);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        // The spinner stays visible until one of the listener callbacks below hides it.
        loadingIndicator.setVisibility(View.VISIBLE);

        // load data from server
        AppAsyncListener serverListener = new AppAsyncListener() {
            @Override
            public void success(Object data) {
                // get data
                Log.d("SERVER", "Resources updated correctly");
                loadingIndicator.setVisibility(View.GONE);
                // getLists must run before fillLists, which reads the mixedResources it builds.
                getLists();
                fillLists();
            }

            @Override
            public void failure(String error) {
                Log.d("SERVER", "Error updating resources");
                loadingIndicator.setVisibility(View.GONE);
                // Same path as success: the list is built from whatever resources were already
                // stored.
                getLists();
                fillLists();
            }
        };

        AppResourceUpdate appResourceUpdate = new AppResourceUpdate(this, serverListener);
        appResourceUpdate.run();
    }

    /**
     * Rebuilds all four lists from scratch on every call, so a second call replaces rather than
     * appends. Type matching ignores case, and a resource whose type is not PILL, DOC or VIDEO is
     * dropped and never shown.
     */
    private void getLists() {
        ArrayList<DefusingResource> allResources = PreferencesHandler.getResources(this);

        // sort out data into mixed list and separated lists
        pills = new ArrayList<>();
        docs = new ArrayList<>();
        videos = new ArrayList<>();
        mixedResources = new ArrayList<>();
        for (DefusingResource resource : allResources) {
            if (resource.getResourceType().equalsIgnoreCase("PILL")) {
                pills.add(resource);
            } else if (resource.getResourceType().equalsIgnoreCase("DOC")) {
                docs.add(resource);
            } else if (resource.getResourceType().equalsIgnoreCase("VIDEO")) {
                videos.add(resource);
            }
        }

        // A section and its header row are added only when the section has items, in the order
        // documents, pills, videos. For example 2 docs, 0 pills and 1 video give 5 rows: header,
        // doc, doc, header, video.
        if (docs.size() > 0) {
            // Header rows are DefusingResource objects typed HEADER, and the click handler relies
            // on that type to ignore them.
            mixedResources.add(new DefusingResource("HEADER", "Documentos", "", ""));
            mixedResources.addAll(docs);
        }

        if (pills.size() > 0) {
            mixedResources.add(new DefusingResource("HEADER", "Píldoras psicológicas", "", ""));
            mixedResources.addAll(pills);
        }

        if (videos.size() > 0) {
            mixedResources.add(new DefusingResource("HEADER", "Vídeos", "", ""));
            mixedResources.addAll(videos);
        }
    }

    private void fillLists() {
        // set adapter
        resourceAdapter = new AppResourceAdapter(this, mixedResources);
        pillsLV.setAdapter(resourceAdapter);
        pillsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mixedResources directly because the adapter was built from that
                // same list.
                DefusingResource resource = mixedResources.get(position);
                if (!resource.getResourceType().equalsIgnoreCase("HEADER")) showResource(resource);
            }
        });
    }

    /**
     * For VIDEO, info is treated as a URI for any app that handles ACTION_VIEW; every other type
     * is treated as a file name inside getFilesDir and served as a PDF.
     */
    private void showResource(DefusingResource resource) {
        if (resource.getResourceType().equalsIgnoreCase("VIDEO")) {
            Uri uri = Uri.parse( resource.getInfo() );
            Intent videoIntent = new Intent( Intent.ACTION_VIEW, uri );
            // If no installed app resolves the intent, the tap does nothing instead of
            // startActivity throwing.
            if (videoIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(videoIntent);
            }
        } else {
            File file = new File(getFilesDir(), resource.getInfo());
            // The authority string must match a FileProvider the app declares, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(this, "com.alsara.sermascontracovid.fileprovider", file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // set flag to give temporary permission to external app to use your FileProvider.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

}
