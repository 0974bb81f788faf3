package com.facebook.login;

/**
 * Stand-in for the Facebook SDK, written for this project: a successful login. Its token is the
 * current AccessToken by the time onSuccess hears of it.
 */
public class LoginResult {

    /**
     * Holds no token or granted permissions, unlike the SDK's result.
     */
    LoginResult() {
    }
}
