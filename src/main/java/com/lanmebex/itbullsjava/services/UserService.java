/*
 * Loads the signed-in user from the backend, applies the daily bonus and shows the result on the
 * main screen, and separately submits promo codes. getUserFromStorageById posts the credentials to
 * the login endpoint, parseNetworkResponse turns the reply into JSON, and onResponseCurrentUser
 * checks it. The user then goes to UserDao.updateBonusForUser, whose string result lands in
 * onSuccess. onSuccess caches the user in the "userPrefs" preferences, fills the counters and the
 * pie chart, and compares popularity with the value saved before the update to choose a bonus
 * message. Failures along the chain end in onErrorResponse or logoutUser.
 */
package com.lanmebex.itbullsjava.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.PieChart;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.dao.UserDao;
import com.lanmebex.itbullsjava.fragments.MainFragment;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login flow reads pBar, sp, context, fragment, pieChart and the four text views, which only
 * the eight-argument constructor sets. checkPromoCodeForUser takes its own view and context and
 * reads no fields.
 */
public class UserService {
    /**
     * Shared instance handed out by getInstance, built with the no-argument constructor.
     */
    private static UserService instance;

    private ToastNotifierService toastNotifierService;
    private Context context;
    private Resources resources;
    /**
     * Starts as the JSON cached under "currentUser" and is replaced by each successful bonus
     * update in onSuccess.
     */
    private UserData loggedInUser;
    private String userEmail;
    private String userPassword;
    private View pBar;
    private UserDao userDao;
    private TextView passedContent;
    private TextView failedContent;
    private TextView popularityContent;
    private TextView coinsContent;
    private SharedPreferences sp;
    private Fragment fragment;
    private PieChart pieChart;

    /**
     * Preferences key for the popularity recorded just before the bonus update, read back later to
     * compute how much was added.
     */
    public static final String POPULARITY_BEFORE_UPDATE = "popularityBeforeUpdate";
    public static final CharSequence SUCCESSFULLY_REMOVED = "User successfully deleted" ;

    public UserService() {}

    /**
     * Creates the instance on first call; because it comes from the empty constructor, its view
     * and preference fields are null.
     */
    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    @Deprecated
    public UserService(Context context, View pBar, TextView passedContent, TextView failedContent, TextView popularityContent, TextView coinsContent, Fragment fragment, PieChart pieChart) {
        this.sp = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        // When GsonUtils yields null here, userEmail and userPassword stay unset.
        loggedInUser = GsonUtils.getUserFromJson(this.sp.getString("currentUser", ""));
        if (loggedInUser != null) {
            userEmail = loggedInUser.getEmail();
            userPassword = loggedInUser.getPassword();
        }
        this.context = context;
        this.toastNotifierService = new ToastNotifierService(context);
        this.resources = context.getResources();
        this.pBar = pBar;
        this.userDao = UserDao.getInstance();
        this.passedContent = passedContent;
        this.popularityContent = popularityContent;
        this.failedContent = failedContent;
        this.coinsContent = coinsContent;
        this.fragment = fragment;
        this.pieChart = pieChart;
    }

    public void getUserFromStorageById(String userEmail, String userPassword, Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        // Made visible here and hidden again by whichever callback finishes the chain.
        pBar.setVisibility(ProgressBar.VISIBLE);
        JSONObject params = new JSONObject();
        try {
            params.put("email", userEmail);
            params.put("password", userPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyUtils.sendRequest(new JsonObjectRequest(Request.Method.POST, "https://server.example/learn-it/server/restapi/login.php", params, this::onResponseCurrentUser, this::onErrorResponse) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data);
                    // These replies are matched as text before any JSON parsing, because they are
                    // not a user object. A wrong login becomes an empty object, which
                    // onResponseCurrentUser rejects through its length-0 check.
                    if (jsonString.contains("Email or Password incorrect")) {
                        // username or password was incorrect
                        return Response.success(new JSONObject("{}"), HttpHeaderParser.parseCacheHeaders(response));
                    } else if(jsonString.contains("Account is blocked")) {
                        // Only the presence of this key matters; onResponseCurrentUser tests it
                        // with has() and logs the user out.
                        return Response.success(new JSONObject("{isAccountBlocked: true}"),
                                HttpHeaderParser.parseCacheHeaders(response));
                    }

                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is neither a known message nor valid JSON logs the user out
                    // before the exception is rethrown.
                    logoutUser();
                    throw new RuntimeException(e);
                }
            }
        }, queue, context, pBar);
    }

    private void onErrorResponse(VolleyError e) {
        pBar.setVisibility(ProgressBar.GONE);
        // A null networkResponse means no HTTP reply arrived, so the device's online state decides
        // between the server-unavailable and no-connection messages.
        if (e.networkResponse == null) {
            if (NetworkService.getInstance(context).isOnline()) {
                toastNotifierService.notifyUserWithMessage(resources.getString(R.string.server_unavailable_msg));
            } else {
                toastNotifierService.notifyUserWithMessage(resources.getString(R.string.no_internet_connection_msg));
            }
            pBar.setVisibility(ProgressBar.GONE);
            configureLevelIndicatorOnMainFragment();
            return;
        }

        toastNotifierService.notifyUserWithMessage(resources.getString(R.string.error_msg));
        pBar.setVisibility(ProgressBar.GONE);
        configureLevelIndicatorOnMainFragment();
    }

    private void configureLevelIndicatorOnMainFragment() {
        // Only a MainFragment has a level indicator. For one, this relies on loggedInUser being
        // set, since it reads the passed and failed totals from it.
        if (fragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) fragment;
            pieChart.setVisibility(View.VISIBLE);
            mainFragment.configLevelIndicator(loggedInUser.getTotalTestsPassed(),
                    loggedInUser.getTotalTestsFailed());
        }
    }

    private void onResponseCurrentUser(JSONObject response) {
        pBar.setVisibility(ProgressBar.GONE);
        // Checked before parsing, since the blocked marker object carries no user fields.
        if (response.has("isAccountBlocked")) {
            logoutUser();
            return;
        }
        UserData user = GsonUtils.getUserFromJson(response.toString());
        // An empty object, the wrong-credentials case from parseNetworkResponse, ends here with a
        // message and a logout.
        if (user == null || response.length() == 0) {
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.server_unavailable_msg));
            logoutUser();
            return;
        }
        if (user.getIsLocalDateManipulation() == 1) {
            logoutUser();
            return;
        }
        // commit() writes synchronously, so the baseline is stored before the bonus request
        // starts. notifyUserRegardingDailyBonusUpdate reads it once the update returns.
        sp.edit().putInt(POPULARITY_BEFORE_UPDATE, user.getPopularity()).commit();
        // The updated user comes back as a string to onSuccess. Failures reuse onErrorResponse.
        userDao.updateBonusForUser(context, user, this::onSuccess, this::onErrorResponse, pBar);
    }

    private void logoutUser() {
        toastNotifierService.notifyUserWithMessage(resources.getString(R.string.account_is_blocked));
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.onLogoutAction();
        }
    }

    private void onSuccess(String s) {
        pBar.setVisibility(View.GONE);
        loggedInUser = GsonUtils.getUserFromJson(s);
        // Either server flag set to 1 forces a logout before anything is cached or shown.
        if (loggedInUser != null && loggedInUser.getIsSuspiciosReferals() == 1) {
            logoutUser();
            return;
        }
        if (loggedInUser != null && loggedInUser.getIsLocalDateManipulation() == 1) {
            logoutUser();
            return;
        }
        // An unparseable reply falls back to the cached user, so the level indicator can still be
        // drawn from the last known totals.
        if (loggedInUser == null) {
            loggedInUser = GsonUtils.getUserFromJson(sp.getString("currentUser", ""));
            toastNotifierService.notifyUserWithMessage(resources.getString(R.string.error_msg));
            if (loggedInUser != null) {
                configureLevelIndicatorOnMainFragment();
            }
            return;
        }
        // Overwrites the cache, so the next constructor call starts from these values.
        sp.edit().putString("currentUser", GsonUtils.getJsonFromUser(loggedInUser)).commit();
        passedContent.setText(String.valueOf(loggedInUser.getTotalTestsPassed()));
        failedContent.setText(String.valueOf(loggedInUser.getTotalTestsFailed()));
        popularityContent.setText(String.valueOf(loggedInUser.getPopularity()));
        coinsContent.setText(String.valueOf(loggedInUser.getCoins()));
        configureLevelIndicatorOnMainFragment();
        // Runs last, after loggedInUser holds the updated popularity.
        notifyUserRegardingDailyBonusUpdate();
    }

    private void notifyUserRegardingDailyBonusUpdate() {
        if (loggedInUser == null) {
            return;
        }
        // If no baseline was stored, the default 0 makes the difference equal the whole
        // popularity.
        int backupPopularityBeforeUpdate = sp.getInt(POPULARITY_BEFORE_UPDATE, 0);
        int diff = loggedInUser.getPopularity() - backupPopularityBeforeUpdate;
        // Only exact steps of 10 up to 40 get a message. For example, a baseline of 120 and a new
        // value of 140 give 20 and login_bonus2. A difference of 15, 0 or a negative value shows
        // nothing.
        switch (diff) {
            case 10:
                toastNotifierService.notifyUserWithMessage(context.getString(R.string.login_bonus1));
                break;
            case 20:
                toastNotifierService.notifyUserWithMessage(context.getString(R.string.login_bonus2));
                break;
            case 30:
                toastNotifierService.notifyUserWithMessage(context.getString(R.string.login_bonus3));
                break;
            case 40:
                toastNotifierService.notifyUserWithMessage(context.getString(R.string.login_bonus4));
                break;
        }
        // Any difference of 50 or more, such as 55, shows the largest bonus message.
        if (diff >= 50) {
            toastNotifierService.notifyUserWithMessage(context.getString(R.string.login_bonus5));
        }
    }

    public void checkPromoCodeForUser(UserData userData, View pBar, Context context, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        pBar.setVisibility(ProgressBar.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(context);
        // Sent as form fields. The outcome, including failures, goes straight to the caller's
        // listeners.
        StringRequest request = new StringRequest(Request.Method.POST, "https://server.example/learn-it/server/restapi/checkPromoCodeForUser.php", responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", Integer.toString(userData.getId()));
                params.put("password", userData.getPassword());
                params.put("promoCode", userData.getPromoCode());

                return params;
            }
        };
        // The caller's progress view is passed along with the request. This method only makes it
        // visible and never hides it.
        VolleyUtils.sendRequest(request, queue, context, pBar);
    }
}
