// Stand-in for the Facebook SDK's LoginManager (sign-in service, not available here): "signs in"
// with the current AccessToken, if a test or run has set one, and reports on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Signs the user in and out. The last registered callback gets the sign-in result.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Posts the result on the main looper: success with the current token, or an error when
     * there is none.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null) {
                target.onError(new FacebookException("No Facebook account is signed in"));
            } else {
                target.onSuccess(new LoginResult(token));
            }
        });
    }

    /** Clears the current token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
