/*
 * Brings the locally stored resource list into line with the list the server publishes. run
 * fetches the list through ServerHandler, and GetResourcesListener passes the reply to
 * prepareListOfItemsToDownload. That method matches entries by their info field, deletes local
 * files that are gone or outdated, saves the reduced list and hands the new or newer entries to
 * downloadResource, which walks them one index at a time, each step starting only after the
 * previous download has reported back. The caller's listener gets failure only when the list
 * itself cannot be fetched; when the walk ends it gets success(null), even if some downloads
 * failed.
 */
package com.alsara.sermascontracovid.apputils;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsara.sermascontracovid.handlers.PreferencesHandler;
import com.alsara.sermascontracovid.handlers.ServerHandler;
import com.alsara.sermascontracovid.listeners.AppAsyncListener;
import com.alsara.sermascontracovid.model.Constants;
import com.alsara.sermascontracovid.model.DefusingResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

 /**
 * Class to update the app resources from the server
 * */
public class AppResourceUpdate implements Runnable {
    private Context context;
    private AppAsyncListener appListener;

    public AppResourceUpdate(Context ctx, AppAsyncListener listener) {
        context = ctx;
        appListener = listener;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        HashMap<String, String> params = new HashMap<>();

        AppResourceUpdate.GetResourcesListener listener = new AppResourceUpdate.GetResourcesListener(context, appListener);
        ServerHandler.getDataFromServer(context, Constants.resourcesUrl, params, listener, listener);
    }

    /**
     * Listener for asynchronous actions from server request
     */
    public static class GetResourcesListener implements Response.Listener<String>, Response.ErrorListener {
        private Context context;
        private static AppAsyncListener appListener;

        public GetResourcesListener(Context ctx, AppAsyncListener listener) {
            context = ctx;
            appListener = listener;
        }

        @Override
        public void onResponse(String response) {
            Log.d("SERVER", "Data sent ok, received:\n" + response);
            prepareListOfItemsToDownload(context, response, appListener);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SERVER", "Failed to send data, error: " + error.getMessage());
            // The caller receives only this fixed message; the Volley error itself is only logged.
            appListener.failure("Cannot read list of updated resources");
        }
    }

    /**
     * Prepare the list of resources that have to be updated
     */
    private static void prepareListOfItemsToDownload(Context context, String serverData, AppAsyncListener appListener) {
        ArrayList<DefusingResource> resourcesToDownload = new ArrayList<>();
        ArrayList<DefusingResource> resourcesToRemove = new ArrayList<>();

        ArrayList<DefusingResource> allResources = PreferencesHandler.getResources(context);

        ArrayList<DefusingResource> serverResources = extractServerResources(serverData);
        // A server entry with no local match is new; a local match with an earlier date is
        // replaced by removing the old entry and downloading the new one; otherwise only its title
        // is refreshed, which reaches storage through the saveResources call below.
        for (DefusingResource resource : serverResources) {
            DefusingResource existingResource = findResource(resource, allResources);
            if (existingResource == null) {
                resourcesToDownload.add(resource);
            }
            else if (existingResource.getDate().compareTo(resource.getDate()) < 0) {
                resourcesToRemove.add(existingResource);
                resourcesToDownload.add(resource);
            }
            else {
                existingResource.setTitle(resource.getTitle());
            }
        }
        // Local entries whose info no longer appears on the server are dropped; they cannot
        // already be in resourcesToRemove, which so far holds only entries the server still lists.
        for (DefusingResource resource : allResources) {
            DefusingResource serverResource = findResource(resource, serverResources);
            if (serverResource == null) {
                resourcesToRemove.add(resource);
            }
        }
        for (DefusingResource resource : resourcesToRemove) {
            // PHONE and VIDEO entries have no local file, so only their stored entry is removed;
            // for other types the info field is a file name inside the app files directory.
            if (!resource.getResourceType().equalsIgnoreCase("PHONE") && !resource.getResourceType().equalsIgnoreCase("VIDEO")) {
                if (isInFilesDir(context, resource.getInfo())) {
                    File dir = context.getFilesDir();
                    File file = new File(dir, resource.getInfo());
                    boolean deleted = file.delete();
                    Log.d("SERVER", "Resultado del borrado del fichero: %d" + deleted);
                }
                else {
                    Log.d("SERVER", "Nombre de fichero no válido: " + resource.getInfo());
                }
            }
            // Every entry here was taken from allResources itself, so each one matches an element
            // of that list.
            allResources.remove(resource);
        }

        // The list is saved without the new downloads; each one is added by
        // addResourceToPreferences only once it is in place, so a failed download leaves the item
        // absent and the next update treats it as new.
        PreferencesHandler.saveResources(context, allResources);

        downloadResource(context, resourcesToDownload, 0, appListener);
    }

    /**
     * Handles the item at idResource, then calls itself with idResource + 1, directly for items
     * that need no download or from the download listener once it reports back. Example with three
     * items where the second download fails: item 0 is stored, item 1 is logged and skipped, item
     * 2 is stored, then index 3 equals the size and the caller's listener gets success. An empty
     * list reaches success at once.
     */
    private static void downloadResource(Context context, ArrayList<DefusingResource> resourcesToDownload, int idResource, AppAsyncListener appListener) {
        if (idResource < resourcesToDownload.size()) {
            Log.d("SERVER", "Actualizando recurso " + (idResource + 1) + " de " + resourcesToDownload.size() + ": " + resourcesToDownload.get(idResource).getInfo() + " tipo: " + resourcesToDownload.get(idResource).getResourceType());
            final DefusingResource resource = resourcesToDownload.get(idResource);

            if (resource.getResourceType().equalsIgnoreCase("PHONE") || resource.getResourceType().equalsIgnoreCase("VIDEO")) {
                addResourceToPreferences(context, resource);
                downloadResource(context, resourcesToDownload, idResource + 1, appListener);
            }
            else if (!isInFilesDir(context, resource.getInfo())) {
                Log.d("SERVER", "Nombre de fichero no válido: " + resource.getInfo());
                downloadResource(context, resourcesToDownload, idResource + 1, appListener);
            }
            else {
                Log.d("SERVER", "Descargando: " + resource.getInfo());

                // The remote path is the resources directory constant followed by the info name,
                // which also serves as the local file name.
                ServerHandler.downloadFileFromServer(context, Constants.resourcesDir + resource.getInfo(), resource.getInfo(),new AppAsyncListener() {
                    @Override
                    public void success(Object o) {
                        Log.d("SERVER", "Download OK: " + resource.getInfo());
                        addResourceToPreferences(context, resource);
                        downloadResource(context, resourcesToDownload, idResource + 1, appListener);
                    }

                    @Override
                    public void failure(String message) {
                        Log.d("SERVER", "Download failed: " + message);
                        downloadResource(context, resourcesToDownload, idResource + 1, appListener);
                    }
                });
            }
        }
        else {
            appListener.success(null);
        }
    }

    /**
     * Both paths are made canonical, so "." and ".." segments and links are resolved before the
     * prefix test, and appending the separator requires the file to lie strictly inside the
     * directory. Example: "guide.pdf" passes, "../x" resolves to the parent and fails; a null or
     * empty name fails at once, as does any IOException.
     */
    private static boolean isInFilesDir(Context context, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            File dir = context.getFilesDir().getCanonicalFile();
            File file = new File(dir, name).getCanonicalFile();
            return file.getPath().startsWith(dir.getPath() + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }

    private static void addResourceToPreferences(Context context, DefusingResource resource) {
        // Reads the saved list afresh on each call, so every successful download is appended to
        // what the previous one saved.
        ArrayList<DefusingResource> resources = PreferencesHandler.getResources(context);
        resources.add(resource);
        PreferencesHandler.saveResources(context, resources);
    }

    private static ArrayList<DefusingResource> extractServerResources(String serverData) {
        ArrayList<DefusingResource> resources = new ArrayList<>();
        // One resource per line, with four fields separated by ";;": type, title, info, date.
        // Example: "PILL;;Hand washing;;wash.pdf;;x" gives four tokens; fields past the fourth are
        // ignored. A line with fewer, including an empty line or one whose date is empty (split
        // drops trailing empty strings), is only logged.
        String[] items = serverData.split("\n");
        for (String item : items) {
            String[] tokens = item.split(";;");
            if (tokens.length > 3) {
                String type = tokens[0];
                String name = tokens[1];
                String info = tokens[2];
                String date = tokens[3];
                resources.add(new DefusingResource(type, name, info, date));

                Log.d("SERVER", String.format("Tipo: %s, Título: %s, info: %s, fecha; %s:", type, name, info, date));
            }
            else {
                Log.d("SERVER", String.format("Datos incompletos: %s", item));
            }
        }
        return resources;
    }

    /**
     * Matching ignores case in the info field, so "Guide.PDF" and "guide.pdf" count as the same
     * resource; the first match wins, and null means none.
     */
    private static DefusingResource findResource(DefusingResource defusingResource, ArrayList<DefusingResource> resources) {
        for (DefusingResource resource : resources) {
            if (resource.getInfo().equalsIgnoreCase(defusingResource.getInfo()))
                return resource;
        }
        return null;
    }
}
