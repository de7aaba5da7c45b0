/*
 * Volley request that decodes the reply bytes with the charset from the response headers, parses
 * the text with Gson into clazz and delivers the result to the listener. The protected constructor
 * lets subclasses choose the HTTP method and reuse this parsing.
 */
package com.dravotro.inspectionmanager.customvolley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A GET whose JSON reply is read by Gson into the given class. Null headers send Volley's
 * defaults.
 */
public class CustomGsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public CustomGsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The public constructor always issues a GET.
        this(Method.GET, url, clazz, headers, listener, errorListener);
    }

    protected CustomGsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Given headers replace Volley's defaults wholesale; they are not merged.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this after a successful parse, on its delivery thread.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to Volley's default charset when the reply names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the reply let Volley's cache store and reuse the parsed result.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Failures become a ParseError, which Volley hands to the error listener instead of
            // the listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
