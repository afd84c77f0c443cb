/*
 * Collects an email address on a fullscreen, portrait-locked screen and passes it to
 * ResetPasswordService once the device is online and the field is not empty. initComponents wires
 * the button to onClickConfirmEmail and gives the service the same progress bar and button this
 * activity uses, so both are shared with it. The progress bar stays hidden until a request is
 * sent. Pressing back opens the login screen and finishes this one.
 */
package com.lanmebex.itbullsjava.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.services.NetworkService;
import com.lanmebex.itbullsjava.services.ResetPasswordService;
import com.lanmebex.itbullsjava.services.ToastNotifierService;

/**
 * Responsible for resetting user's password
 *
 **/

public class ResetPasswordActivity extends Activity {

    private Button resetPasswordButton;
    private View pgsResetPasswordBar;
    private EditText resetPasswordEmail;
    private Resources resources;
    private NetworkService networkService;
    private ToastNotifierService toastNotifierService;
    private ResetPasswordService resetPasswordService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws when the
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_newpassword_email);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initComponents();
    }

    private void initComponents() {
        resetPasswordEmail = findViewById(R.id.confirm_email_numbers);
        resetPasswordButton = findViewById(R.id.confirm_newpassword_email_button);
        resetPasswordButton.setOnClickListener(this::onClickConfirmEmail);
        pgsResetPasswordBar = findViewById(R.id.pBarConfirmEmail);
        // Hidden at start and shown only when a reset request goes out; bringToFront keeps it
        // drawn above its sibling views.
        pgsResetPasswordBar.setVisibility(View.GONE);
        pgsResetPasswordBar.bringToFront();

        resources = getResources();
        networkService = NetworkService.getInstance(this);
        toastNotifierService = new ToastNotifierService(this);

        // The service gets this activity's own progress bar and button instances rather than
        // copies.
        resetPasswordService = new ResetPasswordService(this, pgsResetPasswordBar, resetPasswordButton);
    }

    /**
     * Responsible for pressing to reset password button:
     * <p>1. Check if user is connected to a network</p>
     * <p>2. Check if email box not empty</p>
     * <p>
     * After this it requests the password reset
     * </p>
     *
     * @param v main activity's view
     **/
    private void onClickConfirmEmail(View v) {
        // The network check comes first, so an offline user sees only the no-connection message,
        // even when the field is empty.
        if (!networkService.isOnline()) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.sign_up_confirm_no_internet_connection_msg));
            return;
        }

        String email = resetPasswordEmail.getText().toString();
        // Only an exactly empty string is rejected; the text is not trimmed, so "  " still reaches
        // the service.
        if (!email.equals("")) {
            pgsResetPasswordBar.setVisibility(View.VISIBLE);
            resetPasswordService.resetPasswordUser(email);
        } else {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.sign_up_confirm_empty_error_occured));
        }
    }

    /**
     * Navigates to the LoginActivity if back button pressed
     */
    @Override
    public void onBackPressed() {
        // Back always starts a new LoginActivity and finishes this screen, instead of returning to
        // whatever was below it in the stack.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

}
