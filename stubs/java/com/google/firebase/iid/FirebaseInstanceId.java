package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, written for this project: no server is asked. getToken makes
 * one random token and keeps it for the life of the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private String mToken = null;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Both arguments are ignored, so every entity and scope gets the same token.
     */
    public synchronized String getToken(String authorizedEntity, String scope) {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
