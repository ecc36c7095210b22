/*
 * A Volley request whose result is the raw body bytes. parseNetworkResponse passes response.data
 * on with cache headers, and deliverResponse hands it to the listener. The params map given to the
 * constructor is returned to Volley as the request's form parameters.
 */
package com.alsara.defusing.handlers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A request that delivers the raw body bytes of the response, as for a file download.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final Map<String, String> params;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // No charset decoding happens, so binary files such as PDFs reach the listener as they
        // were received.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
