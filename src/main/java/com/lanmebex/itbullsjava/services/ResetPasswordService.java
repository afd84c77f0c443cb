/*
 * Requests a password reset for a given email and drives the screen around the request.
 * resetPasswordUser disables the button and posts the email as a form field. An unknown-email
 * reply or any Volley error shows a toast, hides the progress view and re-enables the button so
 * the user can retry. Any other reply counts as success: it shows a confirmation and replaces the
 * current activity with LoginActivity.
 */
package com.lanmebex.itbullsjava.services;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.LoginActivity;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordService {

    private final static String EMAIL_NOT_EXIST_MSG = "Email does not exist";
    private Activity context;
    private ToastNotifierService toastNotifierService;
    private Resources resources;
    private View pgsBar;
    private Button passwordButton;

    public ResetPasswordService(Activity context, View pgsBar, Button passwordButton) {
        this.context = context;
        this.toastNotifierService = new ToastNotifierService(context);
        this.resources = context.getResources();
        this.pgsBar = pgsBar;
        this.passwordButton = passwordButton;
    }

    public void resetPasswordUser(String email) {

        RequestQueue queue = Volley.newRequestQueue(context);

        // Disabling the button before sending stops repeated taps from queuing duplicate requests
        // until a callback re-enables it.
        passwordButton.setEnabled(false);

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/learn-it/server/restapi/resetPassword.php",
                this::redirectToResetOnSuccess, this::onErrorResponse) {
            // Volley URL-encodes this map into the POST body, which matches the form-encoded
            // Content-Type set in getHeaders.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        VolleyUtils.sendRequest(request, queue, context, pgsBar);
    }

    private void onErrorResponse(VolleyError error) {
        // A non-null networkResponse means the server replied with an error status. Null means no
        // reply arrived, which is shown as server unavailable.
        if(error.networkResponse != null) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.error_msg));
            pgsBar.setVisibility(View.GONE);
        } else {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.server_unavailable_msg));
            pgsBar.setVisibility(View.GONE);
        }
        passwordButton.setEnabled(true);
    }

    private void redirectToResetOnSuccess(String response) {
        // Failure is detected from the reply text, not the status code, so a successful HTTP reply
        // containing the unknown-email message still counts as failure.
        if(response.contains(EMAIL_NOT_EXIST_MSG)) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.email_not_exist));
            pgsBar.setVisibility(View.GONE);
            passwordButton.setEnabled(true);
        } else {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.reset_password_success_message));
            Intent i = new Intent(this.context, LoginActivity.class);
            context.startActivity(i);
            // finish() removes this screen so back navigation does not return to the reset form.
            context.finish();
            pgsBar.setVisibility(View.GONE);
        }
    }
}
