/*
 * Shows a long toast with the given text in the context passed at construction; each message
 * creates a new toast.
 */
package com.lanmebex.itbullsjava.services;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows messages to the user as toasts.
 */
public class ToastNotifierService {
    private Context context;

    public ToastNotifierService(Context context) {
        this.context = context;
    }

    public void notifyUserWithMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
