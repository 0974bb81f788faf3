package com.appboy;

import android.content.Context;

/**
 * Stand-in for the Appboy (Braze) SDK, written for this project: nothing is sent anywhere. It keeps
 * the push token registered and the user id changed to, readable by getPushToken() and getUserId().
 */
public class Appboy {

    private static Appboy sInstance = null;

    private String mPushToken = null;
    private String mUserId = null;

    /**
     * The context is ignored here; the real getInstance uses it to set up the SDK.
     */
    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public synchronized void registerAppboyPushMessages(String token) {
        mPushToken = token;
    }

    public synchronized void changeUser(String userId) {
        mUserId = userId;
    }

    public synchronized String getPushToken() {
        return mPushToken;
    }

    public synchronized String getUserId() {
        return mUserId;
    }
}
