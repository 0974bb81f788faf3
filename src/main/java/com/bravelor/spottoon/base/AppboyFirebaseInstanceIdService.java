package com.bravelor.spottoon.base;

import android.util.Log;

import com.appboy.Appboy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * If you're using Firebase Cloud Messaging (and not Google Cloud Messaging), onTokenRefresh
 * will be called whenever Firebase generates a new token. You should register this token
 * with Appboy so that Appboy can send you push notifications.
 */
public class AppboyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "AppBoy";

    /**
     * Runs whenever Firebase issues a new token. The token is registered with Appboy again so that
     * pushes keep reaching this device.
     */
    @Override
    public void onTokenRefresh() {
        try {
            // Register the new token with Appboy
            String token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
            Appboy.getInstance(getApplicationContext()).registerAppboyPushMessages(token);
            // Kept for sign-in, which sends it as the device token
            BaseActivity.savePreferencesPushToken(token);
        } catch (Exception e) {
            // Failures are only logged; registration is retried at the next token refresh.
            Log.e(TAG, "Exception while automatically registering Firebase token with Appboy.", e);
        }
    }
}
