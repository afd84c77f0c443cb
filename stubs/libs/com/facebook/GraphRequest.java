// Stand-in for the Facebook SDK's GraphRequest (sign-in service, not available here): a "me"
// request answered, on the main looper, with the token's own profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A request for the signed-in user's profile.
 */
public class GraphRequest {

    /** Receives the profile of a "me" request. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** Does nothing; the whole profile is returned whatever fields are asked for. */
    public void setParameters(Bundle parameters) {
    }

    /** Posts the callback on the main looper with the token's profile (null without a token). */
    public void executeAsync() {
        JSONObject profile = accessToken == null ? null : accessToken.getProfile();
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onCompleted(profile, new GraphResponse()));
    }
}
