/*
 * A Volley string request that decodes every response body as UTF-8, whatever charset the headers
 * name. It still builds the cache entry from the response headers.
 */
package com.alsara.defusing.apputils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * A StringRequest that decodes the body as UTF-8 whatever charset the response names.
 */
public class Utf8StringRequest extends StringRequest {

    public Utf8StringRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley's default decoding uses the header charset and falls back to ISO-8859-1 when none
        // is named, which would garble accented text.
        String text = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }
}
