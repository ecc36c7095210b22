/*
 * Sends HTTP requests through one shared Volley queue: form POSTs, GET string requests, and binary
 * downloads saved to app-private files. Callers receive the results through Volley listeners or,
 * for downloads, through an AppAsyncListener.
 */
package com.alsara.defusing.handlers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alsara.defusing.apputils.Utf8StringRequest;
import com.alsara.defusing.listeners.AppAsyncListener;

import java.io.FileOutputStream;
import java.util.Map;

public class ServerHandler {

    /**
     * Created lazily by getRequestQueue and kept for the life of the process.
     */
    private static RequestQueue mRequestQueue;

    /**
     * One queue serves every call. The application context is used so the queue does not hold on
     * to an activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        return mRequestQueue;
    }

    /**
     * Params are sent as the POST form body.
     */
    public static void postDataToServer(Context context, String url,
                                        final Map<String, String> params,
                                        Response.Listener<String> listener,
                                        Response.ErrorListener errorListener) {
        getRequestQueue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    public static void getDataFromServer(Context context, String url,
                                         final Map<String, String> params,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) {
        getRequestQueue(context).add(new Utf8StringRequest(Request.Method.GET, url, listener, errorListener){
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });

    }


    /**
     * Fetches downloadUrl as bytes, writes them to the app-private file called name (replacing any
     * file with that name), then passes name to success. A write error and a request error both go
     * to failure with the exception message.
     */
    public static void downloadFileFromServer(final Context context,
                                       String downloadUrl,
                                       final String name, final AppAsyncListener listener) {
        InputStreamVolleyRequest downloadRequest = new InputStreamVolleyRequest(Request.Method.GET, downloadUrl,
            // writes the downloaded bytes to a private file with the given name
            new Response.Listener<byte[]>() {
                public void onResponse(byte[] response) {
                    try {
                        if (response!=null) {
                            // try-with-resources closes the stream before success is reported, so
                            // the file is complete when callers read it.
                            try (FileOutputStream outputStream = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                                outputStream.write(response);
                            }
                            listener.success(name);
                        }

                    } catch (Exception e) {
                        listener.failure("Download failed: " + e.getMessage());
                    }
                }
            } ,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    listener.failure("Download failed: " + e.getMessage());
                }
            }, null);

        // The request is only queued here, so this method returns before the download completes.
        getRequestQueue(context).add(downloadRequest);


    }

}
