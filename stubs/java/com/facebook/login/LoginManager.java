package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in for the Facebook login SDK, written for this project: no network and no other screen.
 * It holds no Facebook account until a test gives it one with the hook
 *     LoginManager.setTestAccount(String userId, JSONObject profile)
 * (setTestAccount(null, null) takes it away). logInWithReadPermissions answers on the main looper
 * through the CallbackManager last passed to registerCallback, under LOGIN_REQUEST_CODE. With an
 * account, the current AccessToken becomes a new one for that user (AccessTokenTracker subclasses
 * hear of it), then the callback gets onSuccess; without one it gets onCancel.
 * GraphRequest.newMeRequest answers with the account's profile. logOut clears the current token.
 */
public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 7001;

    private static LoginManager sInstance = null;
    private static String sTestUserId = null;
    private static JSONObject sTestProfile = null;

    private CallbackManager mCallbackManager = null;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public static synchronized void setTestAccount(String userId, JSONObject profile) {
        sTestUserId = userId;
        sTestProfile = profile;
    }

    /** The test account's profile when userId is its user, else null. */
    public static synchronized JSONObject getTestProfile(String userId) {
        return userId != null && userId.equals(sTestUserId) ? sTestProfile : null;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        // The stand-in shows no login screen, so how one would be shown changes nothing.
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                // The token holds only the user id, not the SDK's token string, app id,
                // permissions or expiry.
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("user_id")));
                callback.onSuccess(new LoginResult());
            }
        });
    }

    /**
     * The activity and permissions are ignored: no screen opens and the new token grants none,
     * where the SDK asks the user for each permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager callbackManager = mCallbackManager;
        final String userId;
        synchronized (LoginManager.class) {
            userId = sTestUserId;
        }
        final Intent data = new Intent();
        data.putExtra("user_id", userId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    int resultCode = userId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                    callbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
                }
            }
        });
    }

    /**
     * Clears only the token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
