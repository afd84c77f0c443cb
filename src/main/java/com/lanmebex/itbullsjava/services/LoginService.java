/*
 * Logs a user in against a remote endpoint and stores the session locally. Both
 * checkUserExistsInRemoteStorage overloads post a JSON body with Volley; the second adds profile
 * fields from a social sign-in. Each request rewrites known plain-text server replies into JSON
 * before onResponse sees them. onResponse maps an empty object to an invalid-login toast and a
 * blocked marker to a blocked toast; otherwise it saves the user and credentials to two preference
 * files and calls LoginActivity.loginUser. dialog and userPassword are held in fields between a
 * request and its callback.
 */
package com.lanmebex.itbullsjava.services;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.LoginActivity;
import com.lanmebex.itbullsjava.dao.UserDao;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

    private static final String USER_LOGIN_ATTR = "userLogin";
    private static final String USER_FACEBOOK_ID_ATTR = "userFacebookId";
    public static final String USER_PASSWORD_ATTR = "USER_PASSWORD";
    public static final String ENABLED_ATTR = "enabled";
    public static final String CURRENT_USER_KEY = "currentUser";
    public static final String IS_ACCOUNT_BLOCKED = "isAccountBlocked";
    public static final String ACCOUNT_IS_BLOCKED = "Account is blocked";
    public static final int UNAUTHORIZED_STATUS_CODE = 401;
    public static final String USER_IS_SUCCESSFULLY_CREATED = "User is successfully created";
    private LoginActivity context;
    private ToastNotifierService toastNotifierService;
    private Resources resources;
    private View pBar;

    private String userPassword;
    private UserDao userDao;
    private Dialog dialog;

    private UserData loggedInUser;
    private SharedPreferences sharedPreferences;
    private SharedPreferences appSharedPreferences;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Leaves every instance field unset. The request methods and callbacks depend on the fields
     * the other constructor fills.
     */
    public LoginService() {

    }

    public LoginService(LoginActivity context, View pBar) {
        this.context = context;
        this.toastNotifierService = new ToastNotifierService(context);
        this.resources = context.getResources();
        this.pBar = pBar;
        // sdf is static and shared by all instances, so every construction resets its time zone to
        // the device default.
        sdf.setTimeZone(TimeZone.getDefault());
        // userPrefs holds the current user JSON under CURRENT_USER_KEY. loginPreferencesKey holds
        // the saved credentials and the fingerprint-login account.
        this.sharedPreferences = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        this.appSharedPreferences = context.getSharedPreferences("loginPreferencesKey", Context.MODE_PRIVATE);
        this.userDao = UserDao.getInstance();
    }

    public void checkUserExistsInRemoteStorage(String userEmail, String userPassword, Dialog dialog) {
        this.dialog = dialog;
        this.userPassword = userPassword;
        // If either the email or the password is null or empty, nothing is sent and no callback
        // runs. dialog and userPassword have already been overwritten by then.
        if(userEmail != null && !userEmail.isEmpty() && userPassword != null && !userPassword.isEmpty()) {
            RequestQueue queue = Volley.newRequestQueue(context);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("email", userEmail);
                jsonBody.put("password", userPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/learn-it/server/restapi/login.php", jsonBody,
                    this::onResponse, this::onErrorResponse) {
                // The server may answer in plain text, so the raw body is matched first. An
                // incorrect-credentials message becomes an empty object, and a blocked-account
                // message becomes an object with the isAccountBlocked key; onResponse tells these
                // apart. Any other body must be valid JSON, or the JSONException is rethrown as a
                // RuntimeException.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String resObj = new String(response.data);
                        if(resObj.contains("Email or Password incorrect")) {
                            return Response.success(new JSONObject("{}"), HttpHeaderParser.parseCacheHeaders(response));
                        } else if(resObj.contains(ACCOUNT_IS_BLOCKED)) {
                            return Response.success(new JSONObject("{" + IS_ACCOUNT_BLOCKED + ": true}"),HttpHeaderParser.parseCacheHeaders(response));
                        }
                        return Response.success(new JSONObject(resObj), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            };
            VolleyUtils.sendRequest(request, queue, context, pBar);
        }
    }

    // in case when persist user to remote db thru facebook happens
    public void checkUserExistsInRemoteStorage(String userEmail, String userPassword, String facebookUserLink,
                                               String birthday, String firstName, String lastName, Dialog dialog) {
        this.dialog = dialog;
        this.userPassword = userPassword;
        if(userEmail != null && !userEmail.isEmpty() && userPassword != null && !userPassword.isEmpty()) {
            RequestQueue queue = Volley.newRequestQueue(context);
            JSONObject jsonBody = new JSONObject();
            // birthday must not be null, or split throws. A month/day/year value with two slashes
            // gives three parts, sent as month, day and year in that order. Any other count of
            // parts leaves all three birthday fields out.
            String[] splitBirthday = birthday.split("/");
            try {
                jsonBody.put("email", userEmail);
                jsonBody.put("password", userPassword);
                jsonBody.put("facebookUserLink", facebookUserLink);
                if(splitBirthday.length == 3) {
                    jsonBody.put("birthdayMonth", splitBirthday[0]);
                    jsonBody.put("birthdayDay", splitBirthday[1]);
                    jsonBody.put("birthdayYear", splitBirthday[2]);
                }
                jsonBody.put("firstName", firstName);
                jsonBody.put("lastName", lastName);
                // registerDate is sent as epoch milliseconds in string form.
                jsonBody.put("registerDate", Long.toString(System.currentTimeMillis()));
                // The same userPassword value is sent both as the password and as the social user
                // id.
                jsonBody.put("facebookUserId", userPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/learn-it/server/restapi/login.php", jsonBody,
                    this::onResponse, this::onErrorResponse) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String resObj = new String(response.data);
                        if(resObj.contains("Email or Password incorrect")) {
                            return Response.success(new JSONObject("{}"), HttpHeaderParser.parseCacheHeaders(response));
                        } else if(resObj.contains(ACCOUNT_IS_BLOCKED)) {
                            return Response.success(new JSONObject("{" + IS_ACCOUNT_BLOCKED + ": true}"),HttpHeaderParser.parseCacheHeaders(response));
                        }
                        // When an account is created, the reply carries this message alongside the
                        // user JSON. Removing the message leaves a body JSONObject can parse.
                        if(resObj.contains(USER_IS_SUCCESSFULLY_CREATED)) {
                            resObj = resObj.replace(USER_IS_SUCCESSFULLY_CREATED, "");
                        }
                        return Response.success(new JSONObject(resObj), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            };
            VolleyUtils.sendRequest(request, queue, context, pBar);
        }
    }


    public void onResponse(JSONObject response) {
        // length() counts keys, so the empty object built for wrong credentials lands here.
        if (response.length() == 0) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.invalid_login_password_msg));
            pBar.setVisibility(View.GONE);
            if(dialog != null) {
                dialog.dismiss();
            }
        } else if(response.has(IS_ACCOUNT_BLOCKED)) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.account_is_blocked));
            pBar.setVisibility(View.GONE);
            if(dialog != null) {
                dialog.dismiss();
            }
        } else {
            loggedInUser = GsonUtils.getUserFromJson(response.toString());
            // A user whose isLocalDateManipulation equals 1 is treated like a blocked account:
            // nothing is written to preferences and loginUser is not called.
            if(loggedInUser.getIsLocalDateManipulation() == 1){
                toastNotifierService.notifyUserWithMessage(resources.getString(R.string.account_is_blocked));
                pBar.setVisibility(View.GONE);
                if(dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            // The raw response JSON, not a re-serialized UserData, is stored as the current user.
            sharedPreferences.edit().putString(CURRENT_USER_KEY, response.toString()).commit();
            appSharedPreferences.edit().putString(LoginService.USER_PASSWORD_ATTR, userPassword).commit();
            appSharedPreferences.edit().putString(USER_LOGIN_ATTR, loggedInUser.getEmail()).commit();
            appSharedPreferences.edit().putString(USER_FACEBOOK_ID_ATTR, loggedInUser.getFacebookUserId()).commit();

            // The fingerprint-login account is rewritten only when none is stored or when its
            // email or password differs from the user just logged in.
            UserData storedUser = GsonUtils.getUserFromJson(appSharedPreferences.getString("fingerPrintLoginAccount", ""));
            if(storedUser == null
                    || !loggedInUser.getEmail().equals(storedUser.getEmail())
                    || !loggedInUser.getPassword().equals(storedUser.getPassword())) {
                appSharedPreferences.edit().putString("fingerPrintLoginAccount", GsonUtils.getJsonFromUser(loggedInUser)).commit();
            }
            // loginUser runs only after every commit has completed, so the next screen reads the
            // saved session.
            context.loginUser();
        }
    }

    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // networkResponse is null when no HTTP reply arrived, which selects the server-unavailable
        // message. A 401 status means rejected credentials. Unlike onResponse, none of these
        // branches dismisses the dialog.
        if (response != null && response.statusCode == UNAUTHORIZED_STATUS_CODE) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.invalid_login_password_msg));
            pBar.setVisibility(View.GONE);
        } else if(response != null) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.error_msg));
            pBar.setVisibility(View.GONE);
        } else {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.server_unavailable_msg));
            pBar.setVisibility(View.GONE);
        }
    }

}
