package com.lanmebex.itbullsjava.dao;

import android.content.Context;
import android.view.View;

import com.android.volley.Response;
import com.lanmebex.itbullsjava.activities.MyAccountActivity;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.UserService;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the logged-in user's data on the server. Each call answers the updated user as JSON, or
 * a message the caller looks for.
 */
public class UserDao {

    private static UserDao instance;

    private UserDao() {
    }

    public static UserDao getInstance() {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /**
     * Asks the server for the daily login bonus; it adds it at most once a day.
     */
    public void updateBonusForUser(Context context, UserData user, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, View pBar) {
        VolleyUtils.postForm(context, "updateBonusForUser.php", credentials(user), listener, errorListener, pBar);
    }

    /**
     * Tells the server that the user has watched a rewarded video.
     */
    public void updateWatchedVideosInDb(Context context, UserData user, Response.Listener<String> listener,
                                        Response.ErrorListener errorListener, View pBar) {
        VolleyUtils.postForm(context, "updateWatchedVideos.php", credentials(user), listener, errorListener, pBar);
    }

    public void updatePasswordInDb(UserData user, String newPassword, Context context,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener,
                                   View pBar) {
        Map<String, String> params = credentials(user);
        params.put("newPassword", newPassword);
        VolleyUtils.postForm(context, "updatePassword.php", params, listener, errorListener, pBar);
    }

    public void updateNicknameInDb(UserData user, String nickname, Context context,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener,
                                   View pBar) {
        Map<String, String> params = credentials(user);
        params.put("nickname", nickname);
        VolleyUtils.postForm(context, "updateNickname.php", params, listener, errorListener, pBar);
    }

    /**
     * Saves the promo code once the server has accepted it for this user; a refused code is
     * answered with {@link MyAccountActivity#INCORRECT_PROMO_CODE_FOR_USER}.
     */
    public void updatePromoCodeInDb(UserData user, String promoCode, Context context,
                                    Response.Listener<String> listener, Response.ErrorListener errorListener,
                                    View pBar) {
        // The check reads the code from the user it is given, so it gets a copy with the new code.
        UserData userWithCode = GsonUtils.getUserFromJson(GsonUtils.getJsonFromUser(user));
        userWithCode.setPromoCode(promoCode);
        Map<String, String> params = credentials(user);
        params.put("promoCode", promoCode);
        UserService.getInstance().checkPromoCodeForUser(userWithCode, pBar, context, response -> {
            if (response.contains(MyAccountActivity.INCORRECT_PROMO_CODE_FOR_USER)) {
                listener.onResponse(response);
            } else {
                VolleyUtils.postForm(context, "updatePromoCode.php", params, listener, errorListener, pBar);
            }
        }, errorListener);
    }

    /**
     * The params that identify the user to the server.
     */
    public static Map<String, String> credentials(UserData user) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(user.getId()));
        params.put("password", user.getPassword());
        return params;
    }
}
