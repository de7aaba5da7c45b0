package com.dravotro.inspectionmanager.customvolley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

/**
 * A POST of a ready-made body (a multipart form) under the given mime type. The JSON reply is
 * read by Gson into the given class. Null headers send Volley's defaults.
 */
public class CustomMultipartRequest<T> extends CustomGsonRequest<T> {

    private final String mimeType;
    private final byte[] body;

    public CustomMultipartRequest(String url, Class<T> clazz, Map<String, String> headers, String mimeType,
                                  byte[] body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, clazz, headers, listener, errorListener);
        this.mimeType = mimeType;
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return mimeType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body;
    }
}
