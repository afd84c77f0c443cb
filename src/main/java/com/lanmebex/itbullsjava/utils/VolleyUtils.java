package com.lanmebex.itbullsjava.utils;

import android.content.Context;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanmebex.itbullsjava.services.NetworkService;

import java.util.Map;

/**
 * Sends the app's requests to the server.
 */
public class VolleyUtils {
    public static final String REST_API_URL = "https://api.example/learn-it/server/restapi/";
    public static final int TIMEOUT_MS = 15000;

    private VolleyUtils() {
    }

    /**
     * Queues the request. Offline, nothing is sent: the progress bar is hidden and the request's
     * error listener gets a {@link NoConnectionError}.
     */
    public static void sendRequest(Request<?> request, RequestQueue queue, Context context, View pBar) {
        if (!NetworkService.getInstance(context).isOnline()) {
            pBar.setVisibility(View.GONE);
            request.deliverError(new NoConnectionError());
            return;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Shows the progress bar and posts the params as a form to the server's endpoint (such as
     * "signUp.php"); the answer is text.
     */
    public static void postForm(Context context, String endpoint, Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener, View pBar) {
        pBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, REST_API_URL + endpoint, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        sendRequest(request, Volley.newRequestQueue(context), context, pBar);
    }
}
