/*
 * Runs the sign-in screen. It sends a first launch to the intro, sends an already logged-in user
 * straight on, and otherwise offers password, Facebook and fingerprint sign-in. Each sign-in path
 * ends in one of two LoginService calls, which also receive the fingerprint dialog field. Two
 * preference files are used: one holds the first-launch flag and the saved fingerprint account,
 * the other holds the logged-in flag. onCreate must assign appSharedPreferences before
 * initElements, because the fingerprint setup reads it. startMainActivity and loginUser are public
 * ways to move on to the main screen.
 */
package com.lanmebex.itbullsjava.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LoginService;
import com.lanmebex.itbullsjava.services.NetworkService;
import com.lanmebex.itbullsjava.services.ServerAppInfoService;
import com.lanmebex.itbullsjava.services.ToastNotifierService;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoginActivity extends Activity implements FingerPrintAuthCallback {

    public static final String ADD_MOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static final String ADD_MOB_VIDEO_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static final String ADD_MOB_INTER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/ZZZZZZZZZZ";

    /**
     * Name of the preference file that holds the first-launch flag and the fingerprint account
     * JSON.
     */
    public static final String LOGIN_PREFERENCES_KEY = "loginPreferencesKey";
    /**
     * This class reads this flag from the "userPrefs" file, not from the file named by
     * LOGIN_PREFERENCES_KEY.
     */
    public static final String IS_LOGGED_IN_KEY = "isLoggedIn";
    /**
     * Stored as true once the intro has been launched. An absent value reads as false and means
     * the intro has not run yet.
     */
    public static final String FIRST_LAUNCH = "firstLaunch";

    private TextView resetPassword;
    private Button loginButton, createAccount;
    private EditText loginTextArea, passwordTextArea;
    private ImageView showPassIcon, fingeprintIcon;
    private View facebookLoginButton, pBar;
    /**
     * Set to true in onCreate and to false in startMainActivity just before the screen finishes;
     * isActive and setActive expose it to other code.
     */
    private boolean isActive;

    private Resources resources;

    private Intent mainActivityIntent;
    private LoginService loginService;
    private NetworkService networkService;
    private ToastNotifierService toastNotifierService;
    private FingerPrintAuthHelper fingerPrintAuthHelper;
    private SharedPreferences appSharedPreferences;
    private Dialog fingerPrintDialog;
    /**
     * Parsed from saved JSON in configureFingerPrintBehavior and null when nothing parses. Its
     * email and password are sent again after a successful fingerprint scan.
     */
    private UserData userForFingerprintLogin;
    private SharedPreferences sp;
    // Facebook login stuff
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This two rows are some SharedPrefs stuff
        appSharedPreferences = getSharedPreferences(LOGIN_PREFERENCES_KEY,
                Context.MODE_PRIVATE);

        // The default of false makes a fresh install read as a first launch.
        boolean firstExecFlag = appSharedPreferences.getBoolean(FIRST_LAUNCH,
                                false);

        // On first launch the flag is saved before leaving, so the next start skips the intro.
        // finish does not stop onCreate, so the rest of this method still runs on this instance.
        if (! firstExecFlag) {
            SharedPreferences.Editor editor = appSharedPreferences.edit();
            editor.putBoolean(FIRST_LAUNCH, true);
            editor.apply();
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }

        // This too is some Prefs stuff
        sp = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_login);
        /**
         * This will load Views 1st time
         */
        initElements();

        isActive = true;

        // Subscribes to two messaging topics each time this screen is created.
        FirebaseMessaging.getInstance().subscribeToTopic("learnit-all-free");
        FirebaseMessaging.getInstance().subscribeToTopic("learnit-java-free");
        // Let's see if user is already logged in
        navigateToMainPageIfLoggedIn();
    }

    private void navigateToMainPageIfLoggedIn() {
        // This is the way to check the login status of our fb(c) user
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Both branches below start the main screen, so the outcome depends only on this flag; a
        // valid Facebook token on its own does not navigate.
        boolean isLoggedIn = sp.getBoolean(IS_LOGGED_IN_KEY, false);

        if (accessToken != null && !accessToken.isExpired() && isLoggedIn)  {
            startMainActivity();
        } else if (isLoggedIn) {
            // fallback
            /**
             * No valid Facebook token, but he is logged in our App,
             * navigate him further anyway
             */
            startMainActivity();
        }
    }

    private void initElements() {
        // The progress view starts hidden and is raised above its siblings so it draws over the
        // form when shown.
        pBar = findViewById(R.id.pBar);
        pBar.setVisibility(View.GONE);
        pBar.bringToFront();
        loginButton = findViewById(R.id.loginButton);
        createAccount = findViewById(R.id.createAccount);
        resetPassword = findViewById(R.id.forgotPassword);
        loginTextArea = findViewById(R.id.login);
        passwordTextArea = findViewById(R.id.password);
        showPassIcon = findViewById(R.id.showPassIcon);
        fingeprintIcon = findViewById(R.id.fingeprintIcon);
        facebookLoginButton = findViewById(R.id.facebookLoginButton);

        loginButton.setOnClickListener(this::onClickLoginButton);
        createAccount.setOnClickListener(this::onClickCreateAccount);
        resetPassword.setOnClickListener(this::onClickResetPassword);
        showPassIcon.setOnClickListener(this::onShowPassClicked);
        fingeprintIcon.setOnClickListener(this::onFingerPrintIconClicked);
        facebookLoginButton.setOnClickListener(this::onFacebookLoginClicked);

        // Runs before the services below are created. It reads appSharedPreferences, which
        // onCreate has already set, and may hide the fingerprint icon.
        configureFingerPrintBehavior();

        resources = getResources();

        networkService = NetworkService.getInstance(this);
        loginService = new LoginService(this, pBar);
        toastNotifierService = new ToastNotifierService(this);
        // Passing this activity as the callback routes scan results to onAuthSuccess and
        // onAuthFailed.
        fingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

    }

    private void onClickCreateAccount(View view) {
        startActivity(new Intent(this, SignUpActivity.class));
        // finish removes the login screen, so Back from sign-up does not return here.
        finish();
    }

    private void onFacebookLoginClicked(View view) {
        // The offline check already shows a message and hides the progress view, so returning is
        // enough.
        if (!isInternetConnectionAbailable()) return;

        pBar.setVisibility(View.VISIBLE);

        // Each tap creates a new CallbackManager, replacing the one that onActivityResult forwards
        // to. The callback is registered before logInWithReadPermissions starts the flow.
        callbackManager = CallbackManager.Factory.create();
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Fetches the signed-in profile with the new token; the lambda runs when that
                // request completes.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            try {
                                String facebookId = object.getString("id");
                                String firstName = object.getString("first_name");
                                String lastName = object.getString("last_name");
                                String email = object.has("email") ? object.getString("email") :
                                        firstName + "." + lastName + "." + System.currentTimeMillis() + "@noemail.com";
                                String facebookLink = object.has("link") ? object.getString("link") : "";
                                String birthDate = object.has("birthday") ? object.getString("birthday") : "";

                                // The Facebook id is passed in the password position, so it acts
                                // as the credential for this account.
                                checkUserInRemoteStorageAndLoginWhenSucceed(email,
                                        facebookId,
                                        pBar,
                                        facebookLink,
                                        birthDate,
                                        firstName,
                                        lastName);
                            } catch (JSONException e) {
                                // org.json getString throws when id, first_name or last_name is
                                // missing. The progress view is then hidden and no message is
                                // shown.
                                e.printStackTrace();
                                pBar.setVisibility(View.GONE);
                            }
                        });

                Bundle parameters = new Bundle();
                // Fields requested from the profile; the has checks above decide whether email,
                // link and birthday are read.
                parameters.putString("fields", "id,name,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                pBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(getApplicationContext(), R.string.error_login_facebook, Toast.LENGTH_SHORT).show();
                pBar.setVisibility(View.GONE);
            }
        });
        // This one is for Facebook
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        // Starts the Facebook sign-in flow. Its result comes back through onActivityResult to
        // callbackManager.
        manager.logInWithReadPermissions(this, permissions);
    }

    private void configureFingerPrintBehavior() {
        // The icon is made visible only on API 23 or higher, with a FingerprintManager, detected
        // hardware, an enrolled fingerprint, and a saved account with fingerprint login turned on.
        // Every other case hides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (fingerprintManager == null) {
                hideFingerPrintIcon();
                return;
            }
            if (!fingerprintManager.isHardwareDetected()) {
                hideFingerPrintIcon();
                return;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                hideFingerPrintIcon();
                return;
            }

            String userJson = appSharedPreferences.
                    getString("fingerPrintLoginAccount", "");
            userForFingerprintLogin = GsonUtils.getUserFromJson(userJson);

            if (userForFingerprintLogin == null) {
                hideFingerPrintIcon();
                return;
            }
            if (!userForFingerprintLogin.isFingerprintLoginTurnedOn()) {
                hideFingerPrintIcon();
                return;
            } else {
                fingeprintIcon.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            hideFingerPrintIcon();
        }
    }

    public  void hideFingerPrintIcon() {
        /**
         * As this element is not needed we must hide it and move
         * remaining ImageView to an appropriate position
         */
        ConstraintLayout constraintLayout = findViewById(R.id.constraintLayoutLogin);
        fingeprintIcon.setVisibility(View.GONE);
        // now adjust other elements
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current constraints, so only the fingerprint icon's right edge is
        // rewired to the parent's right edge before the set is applied.
        constraintSet.clone(constraintLayout);
        constraintSet.connect(R.id.fingeprintIcon, ConstraintSet.RIGHT,
                constraintLayout.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.applyTo(constraintLayout);
    }

    private void onFingerPrintIconClicked(View view) {
        // A new dialog is built on each tap and stored in the field that the later LoginService
        // calls receive.
        fingerPrintDialog = new Dialog(this);
        fingerPrintDialog.setContentView(R.layout.dialog_for_fingerprintscan);
        fingerPrintDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        fingerPrintDialog.show();

        // Dismissing the dialog stops the scan, so the sensor is not left listening after the user
        // closes it.
        fingerPrintDialog.setOnDismissListener(dialog -> {
            fingerPrintAuthHelper.stopAuth();
        });

        // Scanning starts after the dialog is shown; results arrive in onAuthSuccess or
        // onAuthFailed.
        fingerPrintAuthHelper.startAuth();

    }

    private void onShowPassClicked(View view) {
        // InputType.TYPE_CLASS_TEXT with no variation is the visible state; any other type
        // switches to visible text.
        if (passwordTextArea.getInputType() == InputType.TYPE_CLASS_TEXT) {
            passwordTextArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Puts the cursor back at the end of the text after the input type changes.
            passwordTextArea.setSelection(passwordTextArea.getText().length());
        } else {
            passwordTextArea.setInputType(InputType.TYPE_CLASS_TEXT); // to normal text
            passwordTextArea.setSelection(passwordTextArea.getText().length());
        }
    }

    private void onClickResetPassword(View view) {
        // Start reset password new activity
        startActivity(new Intent(this, ResetPasswordActivity.class));
        finish();
    }

    private void onClickLoginButton(View view) {
        // When offline this returns before the progress view is shown.
        if (! isInternetConnectionAbailable()) return;

        // Shown before validation; each failed check below hides it again.
        pBar.setVisibility(View.VISIBLE);

        String login = loginTextArea.getText().toString();
        String password = passwordTextArea.getText().toString();

        if (login == null || login.isEmpty()) {
            toastNotifierService.notifyUserWithMessage(
                    getString(R.string.use_email_or_nickname_for_login));
            pBar.setVisibility(View.GONE);
            return;
        }
        if (password == null || password.isEmpty()) {
            toastNotifierService.notifyUserWithMessage(
                    getString(R.string.use_password_for_login));
            pBar.setVisibility(View.GONE);
            return;
        }
        // Both fields are non-empty here, so the overload's own check passes and the remote lookup
        // runs.
        checkUserInRemoteStorageAndLoginWhenSucceed(login, password, pBar);
    }

    /**
     * For now just print this message - no Internet access is available
     */
    private boolean isInternetConnectionAbailable() {
        // With no connection this shows a message and hides the progress view, so callers only
        // need to return on false.
        if (! networkService.isOnline()) {
            toastNotifierService.notifyUserWithMessage(
                    resources.getString(R.string.no_internet_connection_msg));
            pBar.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Public entry point that only forwards to startMainActivity.
     */
    public void loginUser() {
        /**
         * Upon successful login we open MainActivity for further navigation
         */
        startMainActivity();
    }
    // This method is for regular registered user
    private void checkUserInRemoteStorageAndLoginWhenSucceed(String name,
                                                             String password,
                                                             View pBar) {
        // A null or empty name or password shows the invalid-credentials message and hides the
        // view passed in.
        if (name != null && !name.equals("")
                && password != null && !password.equals("")){
            // The fingerprint dialog is null unless the fingerprint icon has been tapped.
            loginService.checkUserExistsInRemoteStorage(name, password, fingerPrintDialog);
        } else {
            toastNotifierService.
                    notifyUserWithMessage(resources.getString(R.string.invalid_login_password_msg));
            pBar.setVisibility(View.GONE);
        }
    }
    // This method is for facebook user
    private void checkUserInRemoteStorageAndLoginWhenSucceed(String email,
                                                             String password,
                                                             View view,
                                                             String facebookLink,
                                                             String birthDate,
                                                             String firstName,
                                                             String lastName) {
        if (email != null && !email.equals("")
                && password != null && !password.equals("")) {
            // Profile details go along with the email and the id used as the password.
            loginService.checkUserExistsInRemoteStorage(email,
                    password,
                    facebookLink,
                    birthDate,
                    firstName,
                    lastName,
                    fingerPrintDialog);
        } else {
            toastNotifierService.
                    notifyUserWithMessage(resources.getString(R.string.invalid_login_password_msg));
            view.setVisibility(View.GONE);
        }
    }

    public void startMainActivity() {
        mainActivityIntent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(mainActivityIntent);
        // Marked inactive before finish, so code that checks isActive sees this screen as leaving.
        isActive = false;
        finish();
        pBar.setVisibility(View.GONE);
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean manualActive) {
        isActive = manualActive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests server app info each time the screen comes to the foreground, including right
        // after onCreate.
        ServerAppInfoService.getInstance(this).getServerAppInfo();
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // method is not used
    }

    @Override
    public void onNoFingerPrintRegistered() {
        // method is not used
    }

    @Override
    public void onBelowMarshmallow() {
        // method is not used
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Shown first, then hidden again on either error branch; the success branch leaves it to
        // the remote check.
        pBar.setVisibility(View.VISIBLE);
        // A missing saved account, or an empty saved email or password, shows a generic error
        // instead of attempting a login.
        if (userForFingerprintLogin == null) {
            toastNotifierService.notifyUserWithMessage(getString(R.string.error_msg));
            pBar.setVisibility(View.GONE);
        } else if (userForFingerprintLogin.getEmail().isEmpty()
                || userForFingerprintLogin.getPassword().isEmpty()) {
            toastNotifierService.notifyUserWithMessage(getString(R.string.error_msg));
            pBar.setVisibility(View.GONE);
        } else {
            // Sends the saved email and password through the regular-user path.
            checkUserInRemoteStorageAndLoginWhenSucceed(userForFingerprintLogin.getEmail(),
                    userForFingerprintLogin.getPassword(), pBar);
        }

    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // Shows the library's message and leaves the dialog open.
        toastNotifierService.notifyUserWithMessage(errorMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook callback registered in onFacebookLoginClicked can
        // run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
