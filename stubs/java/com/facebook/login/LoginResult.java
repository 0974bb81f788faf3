package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK, written for this project: a successful login's token, which is
 * the current AccessToken by the time onSuccess hears of it.
 */
public class LoginResult {

    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
