package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK, written for this project. A "me" request answers, on the main
 * looper, with the profile of the token's test account (LoginManager.setTestAccount), with "id"
 * set to the user id when the profile has none. A "fields" parameter ("id,name,email") keeps only
 * the fields listed. Without such an account the callback gets a null object.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            // Each request is posted on its own, where the SDK sends them together as one batch
            // call.
            request.executeAsync();
        }
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                mCallback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        JSONObject profile = mAccessToken == null ? null : LoginManager.getTestProfile(mAccessToken.getUserId());
        if (profile == null) {
            return null;
        }
        try {
            JSONObject all = new JSONObject(profile.toString());
            if (!all.has("id")) {
                all.put("id", mAccessToken.getUserId());
            }
            String fields = mParameters.getString("fields");
            if (fields == null) {
                // With no fields, the whole stored profile comes back, where the Graph API answers
                // with only its default fields, id and name.
                return all;
            }
            JSONObject me = new JSONObject();
            for (String field : fields.split(",")) {
                if (all.has(field)) {
                    me.put(field, all.get(field));
                }
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
