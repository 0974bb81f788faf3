package com.facebook;

/**
 * Stand-in for the Facebook SDK, written for this project: a signed-in user's token. There is none
 * until a login succeeds (see LoginManager.setTestAccount); changing the current token tells every
 * AccessTokenTracker.
 */
public class AccessToken {

    /**
     * Kept only in memory; the SDK also saves the token and restores it on the next launch.
     */
    private static AccessToken sCurrent = null;

    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = sCurrent;
        sCurrent = token;
        if (old != token) {
            AccessTokenTracker.notifyChanged(old, token);
        }
    }

    public String getUserId() {
        return mUserId;
    }
}
