package com.lanmebex.itbullsjava.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.NetworkService;
import com.lanmebex.itbullsjava.services.SignUpService;
import com.lanmebex.itbullsjava.services.ToastNotifierService;
import com.lanmebex.itbullsjava.validators.UserValidator;
import com.lanmebex.itbullsjava.validators.impl.DefaultUserValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Allows user to sign up.
 *
 **/
public class SignUpActivity extends Activity {

    private Button signUpButton;
    private EditText password;
    private EditText userName;
    private EditText userLastName;
    private EditText userEmail;
    private EditText nickname;
    private TextView policyLabel;
    private View pgsBar;
    private Resources resources;
    private NetworkService networkService;
    private SignUpService signUpService;
    private ToastNotifierService toastNotifierService;
    private Spinner countriesDropDown;

    private UserValidator userValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initComponents();
    }

    private void initComponents() {
        pgsBar = findViewById(R.id.pBarSignUp);
        pgsBar.setVisibility(View.GONE);
        pgsBar.bringToFront();
        userName = findViewById(R.id.signUpName);
        userLastName = findViewById(R.id.signUpLastName);
        nickname = findViewById(R.id.nickName);
        userEmail = findViewById(R.id.signUpEmail);
        password = findViewById(R.id.signUpPassword);
        signUpButton = findViewById(R.id.signUpButton);
        countriesDropDown = findViewById(R.id.spinner1);

        policyLabel = findViewById(R.id.policyLabel);
        setLocalCountryDropDown();

        // The click listener is attached only if the button is enabled when the layout is first
        // set up.
        if (signUpButton.isEnabled())
            signUpButton.setOnClickListener(this::onSignUpButton);

        resources = getResources();
        userValidator = new DefaultUserValidator(this);
        networkService = NetworkService.getInstance(this);
        toastNotifierService = new ToastNotifierService(this);

        signUpService = new SignUpService(this, pgsBar, signUpButton);
        // makes policyLabel clickable
        policyLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets phone's local country
     */
    private void setLocalCountryDropDown() {
        // The device's country is rendered in English and matched by exact string against
        // countries_array. With no exact match, indexOf gives -1.
        Locale locale = Locale.ENGLISH;
        // device country name in English
        String deviceLanguage =  getApplicationContext().getResources()
                .getConfiguration().locale.getDisplayCountry(locale);

        // put all countries to the array
        String[] stringArray = getResources().getStringArray(R.array.countries_array);

        // put the array to the List
        List<String> stringList = new ArrayList<>(Arrays.asList(stringArray));
        // get local country by comparing
        int localCountry = stringList.indexOf(deviceLanguage);
        // set selection of the country
        countriesDropDown.setSelection(localCountry);
    }

    /**
     * Responsible for pressing to sign up button:
     * <p>1. Check if user is connected to a network</p>
     * <p>2. Create user which wants to sign up.</p>
     * <p>3. Send user for signing up</p>
     * <p>Fields validation is also done in this method</p>
     *
     * @param v main activity's view
     **/
    private void onSignUpButton(View v) {
        // disable button after first press
        signUpButton.setEnabled(false);

        if (!networkService.isOnline()) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.sign_up_no_internet_connection_msg));
            signUpButton.setEnabled(true);
            return;
        }

        UserData user = createUser();
        List<String> validationErrors = userValidator.validate(user);
        // Only the first validation error is shown; the user fixes the errors one at a time.
        if (validationErrors.size() == 0) {
            pgsBar.setVisibility(View.VISIBLE);
            signUpService.signUpUser(user);
        } else {
            toastNotifierService.notifyUserWithMessage(validationErrors.get(0));
            // enable button again to try next time after invalid input
            signUpButton.setEnabled(true);
        }
    }

    /**
     * Creates user from signing up form fields
     *
     * @return {@link UserData} to be registered
     */
    private UserData createUser() {
        UserData userData = new UserData();
        userData.setFirstName(userName.getText().toString().trim());
        userData.setLastName(userLastName.getText().toString().trim());
        userData.setEmail(userEmail.getText().toString().trim());
        // The password is not trimmed, so leading and trailing spaces count as part of it.
        userData.setPassword(password.getText().toString());
        // The registration date is stored as milliseconds since the epoch, taken on the device
        // clock.
        userData.setRegisterDate(new Date().getTime());
        // replace whitespace in nickname with "_" and change all letters to lower case
        userData.setNickname(nickname.getText().toString().trim().toLowerCase().replaceAll("\\s", "_"));
        userData.setRefererId("");
        userData.setCountry(countriesDropDown.getSelectedItem().toString());
        return userData;
    }

    /**
     * Navigates to the LoginActivity if back button pressed
     */
    @Override
    public void onBackPressed() {
        // Back always opens a new LoginActivity and finishes this one, whatever screen came
        // before.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

}
