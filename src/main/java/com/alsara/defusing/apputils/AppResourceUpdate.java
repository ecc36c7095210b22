/*
 * Refreshes the locally stored study list and resource catalogue from the server, then brings the
 * downloaded resource files in line with it. The work runs as a chain of callbacks: run fetches
 * the study list; its success handler saves the list and fetches the resource list; that handler
 * compares it with the stored list, deletes stale files and downloads new ones one at a time;
 * finally duplicate titles are dropped and success is reported to the AppAsyncListener. A failure
 * fetching either list ends the chain with failure, but a failed single file download is only
 * logged and the chain moves on. All stored state lives in PreferencesHandler, which each step
 * rereads and rewrites.
 */
package com.alsara.defusing.apputils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsara.defusing.handlers.PreferencesHandler;
import com.alsara.defusing.handlers.ServerHandler;
import com.alsara.defusing.listeners.AppAsyncListener;
import com.alsara.defusing.model.Constants;
import com.alsara.defusing.model.DefusingResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppResourceUpdate implements Runnable {

    private Context context;
    private AppAsyncListener appListener;

    public AppResourceUpdate(Context context, AppAsyncListener appListener) {
        this.context = context;
        this.appListener = appListener;
    }

    public void run() {
        // Lowers the priority of the calling thread before the chain starts; everything after this
        // point is driven by request callbacks.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        downloadListOfStudies(this.context, this.appListener);
    }

    private static void downloadListOfStudies(Context context, AppAsyncListener appListener) {
        String urlStr = Constants.studiesUrlEnglish;
        // Only a Spanish locale (language code "es", in any case) selects the Spanish list; every
        // other language falls back to English.
        String langISO = Utils.getCurrentLocale().getLanguage();
        if (langISO.equalsIgnoreCase("ES")) {
            urlStr = Constants.studiesUrlSpanish;
        }
        Map<String, String> params = new HashMap<String, String>();
        GetStudiesListener gsl = new GetStudiesListener(context, appListener);
        // The params map is empty, and the same listener object handles both the success and the
        // error reply.
        ServerHandler.getDataFromServer(context, urlStr, params, gsl, gsl);
    }

    private static void downloadListOfResources(Context context, AppAsyncListener appListener) {
        String urlStr = Constants.resourcesUrlEnglish;
        String langISO = Utils.getCurrentLocale().getLanguage();
        // Uses the same locale rule as the study list, so both lists come in one language.
        if (langISO.equalsIgnoreCase("ES")) {
            urlStr = Constants.resourcesUrlSpanish;
        }
        Map<String, String> params = new HashMap<String, String>();
        GetResourcesListener grl = new GetResourcesListener(context, appListener);
        ServerHandler.getDataFromServer(context, urlStr, params, grl, grl);
    }

    /**
     * Handles the study list reply. On success the raw text is stored unchanged and only then is
     * the resource list requested, which keeps the two requests in sequence.
     */
    public static class GetStudiesListener implements Response.Listener<String>, Response.ErrorListener {

        private Context context;
        private static AppAsyncListener appListener;

        public GetStudiesListener(Context context, AppAsyncListener appListener) {
            this.context = context;
            this.appListener = appListener;
        }

        public void onResponse(String response) {
            Log.d("SERVER", "Data sent ok, received:\n" + response);
            saveQuestionList(context, response);
            downloadListOfResources(context, appListener);
        }

        public void onErrorResponse(VolleyError error) {
            Log.d("SERVER", "Failed to send data, error: " + error.getMessage());
            appListener.failure("Cannot read list of updated studies");
        }
    }


    private static void saveQuestionList(Context context, String studies) {

        PreferencesHandler.saveStudies(context, studies);
    }

    /**
     * Handles the resource list reply by passing the raw text to the comparison step; on error the
     * chain ends with failure and no stored resource is touched.
     */
    public static class GetResourcesListener implements Response.Listener<String>, Response.ErrorListener {

        private Context context;
        private static AppAsyncListener appListener;

        public GetResourcesListener(Context context, AppAsyncListener appListener) {
            this.context = context;
            this.appListener = appListener;
        }


        public void onResponse(String response) {
            Log.d("SERVER", "Data sent ok, received:\n" + response);
            prepareListOfItemsToDownload(context, response, appListener);
        }

        public void onErrorResponse(VolleyError error) {
            Log.d("SERVER", "Failed to send data, error: " + error.getMessage());
            appListener.failure("Cannot read list of updated resources");
        }
    }

    /**
     * Compares server entries with the stored list, matching them by info (ignoring case). A
     * server entry with no match is queued for download. A match whose stored date compares lower
     * than the server date is queued for deletion and for download again. Any other match only has
     * its title refreshed. Stored entries that are absent from the server are deleted as well.
     */
    private static void prepareListOfItemsToDownload(Context context, String serverData, AppAsyncListener appListener) {
        ArrayList<DefusingResource> downloadResources = new ArrayList<DefusingResource>();
        ArrayList<DefusingResource> deletedResources = new ArrayList<DefusingResource>();

        ArrayList<DefusingResource> internalResources = PreferencesHandler.getResources(context);
        ArrayList<DefusingResource> serverResources = extractServerResources(serverData);
        for (DefusingResource dr : serverResources) {
            DefusingResource internalDr = findResource(dr, internalResources);
            if (internalDr == null) { // new resource
                downloadResources.add(dr);
            } else { // same resource
                // Dates are compared with String.compareTo, so a stored "B" against a server "C"
                // gives a negative result and the resource is replaced; an equal or greater stored
                // date keeps the local copy.
                if (internalDr.getDate().compareTo(dr.getDate()) < 0) { //newer
                    deletedResources.add(internalDr);
                    downloadResources.add(dr);
                } else {
                    // Changes the stored object in place; the change is persisted when
                    // internalResources is saved below.
                    internalDr.setTitle(dr.getTitle()); // if title has changed...
                }
            }
        }

        // add resources to delete
        for (DefusingResource idr : internalResources) {
            DefusingResource sdr = findResource(idr, serverResources);
            if (sdr == null) {
                deletedResources.add(idr);
            }
        }

        // delete local resources...
        for (DefusingResource ddr : deletedResources) {
            // PHONE and VIDEO entries are never downloaded by downloadResource, so for them only
            // the list entry is removed.
            if (!ddr.getResourceType().equalsIgnoreCase("PHONE") &&
                    !ddr.getResourceType().equalsIgnoreCase("VIDEO")) {
                File file = new File(context.getFilesDir(), ddr.getInfo());
                // The file is deleted only when its canonical path stays under the app files
                // directory, so an info value such as "../x" cannot remove a file elsewhere.
                if (isInsideDir(context.getFilesDir(), file)) {
                    Log.d("SERVER", "Resultado del borrado del fichero: %d" + file.delete());
                }
            }
            // remove finds the entry because every deleted entry was taken from internalResources
            // itself.
            internalResources.remove(ddr);
        }

        // save new resource list
        PreferencesHandler.saveResources(context, internalResources);

        // File downloading...
        downloadResource(context, downloadResources, 0, appListener);


    }

    /**
     * Walks newResources one index at a time, and each step starts the next only from its own
     * callback, so downloads run one after another. PHONE and VIDEO entries are stored without any
     * download. A file entry is stored only after its download succeeds. On failure it is skipped,
     * and because it is missing from the stored list it counts as new on the next run. When idx
     * reaches the size, duplicates are pruned and success is reported.
     */
    private static void downloadResource(Context context, ArrayList<DefusingResource> newResources, int idx, AppAsyncListener appListener) {
        if (idx < newResources.size()) {
            Log.d("SERVER", "Actualizando recurso " + (idx + 1) + " de " + newResources.size() + ": " +
                    newResources.get(idx).getInfo() + " tipo: " + newResources.get(idx).getResourceType());
            DefusingResource resource = newResources.get(idx);
            if (resource.getResourceType().equalsIgnoreCase("PHONE") ||
                    resource.getResourceType().equalsIgnoreCase("VIDEO")) {
                addResourceToPreferences(context, resource);
                downloadResource(context, newResources, idx + 1, appListener);
            } else {
                Log.d("SERVER", "Descargando: " + resource.getInfo());
                // The remote path is the resources directory constant followed by info, and info
                // is also used as the local file name.
                ServerHandler.downloadFileFromServer(context, Constants.resourcesDir +
                        resource.getInfo(), resource.getInfo(), new AppAsyncListener() {
                    @Override
                    public void success(Object object) {
                        Log.d("SERVER", "Download OK: " + resource.getInfo());
                        addResourceToPreferences(context, resource);
                        downloadResource(context, newResources, idx + 1, appListener);
                    }

                    @Override
                    public void failure(String message) {
                        Log.d("SERVER", "Download failed: " + message);
                        downloadResource(context, newResources, idx + 1, appListener);
                    }
                });
            }
        } else {
            deleteDuplicatedResources(context, appListener);
        }
    }

    /**
     * Keeps the first entry for each title (ignoring case) in the title-sorted list and removes
     * the later ones. For titles [A, a, B], index 1 is marked and the list becomes [A, B]. The
     * contains check stops an index from being added twice when several earlier entries share its
     * title.
     */
    private static void deleteDuplicatedResources(Context context, AppAsyncListener appListener) {
        ArrayList<Integer> iToDelete = new ArrayList<Integer>();
        ArrayList<DefusingResource> resourceList = PreferencesHandler.getResources(context);
        int idx = 0;
        while (idx < resourceList.size()) {
            DefusingResource dr = resourceList.get(idx++);
            for (int i = idx; i < resourceList.size(); i++) {
                DefusingResource aux = resourceList.get(i);
                if (dr.getTitle().equalsIgnoreCase(aux.getTitle()) && !iToDelete.contains(i)) {
                    iToDelete.add(i);
                }
            }
        }

        if (iToDelete.size() > 0) {
            // Removing from the highest index down keeps the remaining marked indices valid;
            // removing in ascending order would shift them.
            Collections.sort(iToDelete, Collections.reverseOrder());
            for (Integer i : iToDelete) {
                resourceList.remove(i.intValue());
            }
            PreferencesHandler.saveResources(context, resourceList);
        }

        // Success is reported with a null result even when some downloads failed.
        appListener.success(null);
    }

    /**
     * Rereads, appends to and rewrites the whole stored list for each resource, so every completed
     * download is persisted at once.
     */
    private static void addResourceToPreferences(Context context, DefusingResource downloadResource) {
        ArrayList<DefusingResource> resources = PreferencesHandler.getResources(context);
        resources.add(downloadResource);
        PreferencesHandler.saveResources(context, resources);
    }

    /**
     * Parses the resource list text as one resource per line, with fields separated by ";;" in the
     * order type, title, info, date. Lines with fewer than four fields, including blank ones, are
     * logged and skipped, and any fields after the fourth are ignored.
     */
    private static ArrayList<DefusingResource> extractServerResources(String resources) {
        ArrayList<DefusingResource> resList = new ArrayList<>();

        String[] tokens = resources.split("\n");
        for (String token : tokens) {
            String arr[] = token.split(";;");
            if (arr.length > 3) {
                String type = arr[0];
                String title = arr[1];
                String info = arr[2];
                String date = arr[3];
                resList.add(new DefusingResource(type, title, info, date));
                Log.d("SERVER", String.format("Tipo: %s, T\u00edtulo: %s, info: %s, fecha; %s:",
                        type, title, info, date));
            } else {
                Log.d("SERVER", String.format("Datos incompletos: %s", token));
            }
        }
        return resList;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling directory whose path merely begins with this
            // directory's path from counting as inside it.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the first entry whose info equals that of re, ignoring case, or null if there is
     * none; info serves as the identity key for resources.
     */
    private static DefusingResource findResource(DefusingResource re, ArrayList<DefusingResource> reList) {
        for (DefusingResource dr : reList) {
            if (dr.getInfo().equalsIgnoreCase(re.getInfo())) {
                return dr;
            }
        }
        return null;
    }


}
