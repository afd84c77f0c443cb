package com.lanmebex.itbullsjava.services;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows messages to the user as snackbars at the bottom of a screen.
 */
public class SnackBarService {
    private static SnackBarService instance;

    private SnackBarService() {
    }

    public static SnackBarService getInstance() {
        if (instance == null) {
            instance = new SnackBarService();
        }
        return instance;
    }

    public void showSnackBarWithMessage(View view, int messageId) {
        Snackbar.make(view, messageId, Snackbar.LENGTH_LONG).show();
    }
}
