package com.dravotro.inspectionmanager.customvolley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app. The queue is made on the application context on
 * first use.
 */
public final class CustomNetworkManager {

    private static CustomNetworkManager instance;
    private final RequestQueue requestQueue;

    private CustomNetworkManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized CustomNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new CustomNetworkManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
