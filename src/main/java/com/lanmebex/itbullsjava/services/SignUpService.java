/*
 * Posts a new user's profile as a form to the server's sign-up endpoint and handles the text
 * reply. Both callbacks first hide the progress bar and re-enable the sign-up button that the
 * screen passed in, then show the outcome in a toast. Only a reply that parses as a user closes
 * this screen and opens the login screen.
 */
package com.lanmebex.itbullsjava.services;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.LoginActivity;
import com.lanmebex.itbullsjava.activities.MyAccountActivity;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a new user on the server and opens the login screen once it is done.
 */
public class SignUpService {
    /**
     * Matched as a substring of the raw reply, before any JSON parsing.
     */
    private static final String EMAIL_EXISTS_MSG = "user with such email already exists";

    private Activity context;
    private ToastNotifierService toastNotifierService;
    private Resources resources;
    private View pgsBar;
    private Button signUpButton;

    public SignUpService(Activity context, View pgsBar, Button signUpButton) {
        this.context = context;
        this.toastNotifierService = new ToastNotifierService(context);
        this.resources = context.getResources();
        this.pgsBar = pgsBar;
        this.signUpButton = signUpButton;
    }

    /**
     * The server receives exactly these keys; registerDate is sent as a decimal string and every
     * other value as it is stored on the user.
     */
    public void signUpUser(UserData user) {
        Map<String, String> params = new HashMap<>();
        params.put("email", user.getEmail());
        params.put("password", user.getPassword());
        params.put("nickname", user.getNickname());
        params.put("firstName", user.getFirstName());
        params.put("lastName", user.getLastName());
        params.put("country", user.getCountry());
        params.put("registerDate", Long.toString(user.getRegisterDate()));
        params.put("refererId", user.getRefererId());
        VolleyUtils.postForm(context, "signUp.php", params,
                this::onSignUpResponse, this::onErrorResponse, pgsBar);
    }

    private void onSignUpResponse(String response) {
        pgsBar.setVisibility(View.GONE);
        signUpButton.setEnabled(true);
        // The two known refusal texts are checked before parsing: neither is user JSON, so without
        // these checks both would only produce the generic error.
        if (response.contains(EMAIL_EXISTS_MSG)) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.email_exists_msg));
        } else if (response.contains(MyAccountActivity.USER_EXISTS_RESPONSE_MSG)) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.such_nickname_exists));
        } else if (GsonUtils.getUserFromJson(response) == null) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.error_msg));
        } else {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.sign_up_success_msg));
            // Finishing removes the sign-up screen, so back does not return to it.
            context.startActivity(new Intent(context, LoginActivity.class));
            context.finish();
        }
    }

    private void onErrorResponse(VolleyError error) {
        pgsBar.setVisibility(View.GONE);
        signUpButton.setEnabled(true);
        // A networkResponse means the server answered with an error status; without one there was
        // no answer at all, as with a timeout or the NoConnectionError that VolleyUtils delivers
        // when offline.
        toastNotifierService.notifyUserWithMessage(resources.getString(error.networkResponse != null
                ? R.string.error_msg : R.string.server_unavailable_msg));
    }
}
