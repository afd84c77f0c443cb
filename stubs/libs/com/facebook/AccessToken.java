// Stand-in for the Facebook SDK's AccessToken (sign-in service, not available here): a token
// that carries the signed-in user's profile; the current token is set only by a test or a run.
package com.facebook;

import org.json.JSONObject;

/**
 * A never-expiring sign-in token holding the user's profile, e.g.
 * {"id", "first_name", "last_name", "email"}. There is no current token until
 * {@link #setCurrentAccessToken(AccessToken)} is called.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    /** Returns the signed-in token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Test hook: sets (or with null clears) the signed-in token. */
    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }

    public boolean isExpired() {
        return false;
    }

    /** Returns the profile the Graph "me" request answers with. */
    public JSONObject getProfile() {
        return profile;
    }
}
