/*
 * Keeps one lazily created wrapper around ConnectivityManager and reports whether the active
 * network is connected; VolleyUtils asks it before it queues any request.
 */
package com.lanmebex.itbullsjava.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkService {
    private static NetworkService instance;

    private ConnectivityManager connectivityManager;

    private NetworkService(Context context) {
        // Using the application context means the singleton holds no reference to the activity
        // that first asked for it.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkService getInstance(Context context) {
        // The check is not synchronized; the first call creates the instance, and any context
        // passed later is ignored.
        if (instance == null) {
            instance = new NetworkService(context);
        }
        return instance;
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
