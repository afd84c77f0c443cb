// Stand-in for the Facebook SDK's LoginResult (sign-in service, not available here): the token of
// a successful sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful sign-in.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
