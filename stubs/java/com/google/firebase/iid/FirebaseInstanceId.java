package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, written for this project: no server is asked. getToken makes
 * one random token and keeps it; once a FirebaseInstanceIdService has been created it is stored in
 * the app's preferences ("firebase_iid"), so it lasts as long as the install.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private SharedPreferences mPreferences = null;
    private String mToken = null;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    synchronized void attach(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (mToken == null) {
            mToken = mPreferences.getString("token", null);
        } else {
            mPreferences.edit().putString("token", mToken).apply();
        }
    }

    public synchronized String getToken(String authorizedEntity, String scope) {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
            if (mPreferences != null) {
                mPreferences.edit().putString("token", mToken).apply();
            }
        }
        return mToken;
    }
}
