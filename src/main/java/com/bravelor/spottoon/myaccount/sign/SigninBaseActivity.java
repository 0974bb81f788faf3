/*
 * Shared sign-in logic: it sends email/password or Facebook sign-in requests to the app's server
 * and reacts to the reply. Facebook results reach callbackManager through onActivityResult, and
 * fetchUserInfo reads the current token's profile email and passes it to requestSignIn with the
 * FACEBOOK channel. A device-limit reply opens a dialog listing the account's devices, and its
 * sign-in action repeats requestSignIn with the same arguments. A stored Facebook-login flag is
 * cleared by FaceBookLogIn and set by fetchUserInfo, so the Facebook path sends at most one
 * sign-in per reset.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseApplication;
import com.bravelor.spottoon.dialog.DeviceLimitDialog;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.myaccount.device.DeviceData;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninBaseActivity extends BaseActivity {
    /**
     * Public and never created in this class; onActivityResult forwards results to it only while
     * it is non-null, and onDestroy clears it.
     */
    public CallbackManager callbackManager;
    public AccessTokenTracker accessTokenTracker;
    /**
     * Not assigned in this class, yet requestSignIn reads its text whenever a sign-in succeeds, on
     * both the email and Facebook paths.
     */
    EditText txt_email = null;
    EditText txt_password = null;

    @Override
    protected void onDestroy() {
        callbackManager = null;
        accessTokenTracker = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK's login result arrives here, so this forwarding is what lets the
        // callback registered in setFacebookLoginManager run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // A result for request code 9999 opens WelcomeToSpottonActivity only on RESULT_OK. Any
        // other result code is ignored.
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, WelcomeToSpottonActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Lists the account's devices. Once one is removed, sign-in is sent again with the same
     * values; this device's row signs it out instead.
     */
    private void onDialogDeviceLimit(ArrayList<DeviceData> items, final String email, final String password, final String joinChannel, final boolean isFb) {
        DeviceLimitDialog dialog = new DeviceLimitDialog(this);
        dialog.setmItems(items);
        dialog.setDeviceLimitDialogListener(new DeviceLimitDialog.DeviceLimitDialogListener() {
            @Override
            public void onDismiss() {
                // Cancel only closes the dialog; this screen stays for another sign-in.
            }

            @Override
            public void onSignIn() {
                requestSignIn(email, password, joinChannel, isFb);
            }
        });
        dialog.show();
    }

    /**
     * The progress indicator is shown only for email sign-in (isFb false), and both callbacks hide
     * it under the same test, so a Facebook request never touches it. The device name and stored
     * push token go with every request.
     */
    public void requestSignIn(final String email, final String password, final String joinChannel, final boolean isFb) {
        if (!isFb)
            showProgress();

        new RSHttpRequeter(getApplicationContext()).RequestSignIn(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (!isFb)
                    dismissProgress();
                try {
                    // getBoolean throws when the key is missing, which lands in the catch and
                    // leaves the screen unchanged.
                    Boolean isDeviceLimit = jsonObject.getBoolean("isDeviceLimit");
                    if (isDeviceLimit) {
                        JSONArray device = jsonObject.getJSONArray("device");
                        ArrayList<DeviceData> deviceItems = new ArrayList<DeviceData>();
                        // Each array element becomes one DeviceData; an empty array still opens
                        // the dialog, with no rows.
                        for (int i = 0; i < device.length(); i++) {
                            DeviceData data = new DeviceData(device.getJSONObject(i));
                            deviceItems.add(data);
                        }
                        onDialogDeviceLimit(deviceItems, email, password, joinChannel, isFb);

                    } else {
                        // A successful sign-in clears the flag stored under sign_in_activity_show
                        // before the reply's rows are read.
                        SignInData.savePreferences("sign_in_activity_show", false);

                        JSONObject rows = jsonObject.getJSONObject("rows");
                        // The password handed on is the text of txt_password, not the password
                        // argument, so on the Facebook path (password null) it is whatever that
                        // field holds.
                        SignInData data = new SignInData(getApplicationContext(), rows, txt_password.getText().toString());


                        // The screen closes only when SignInData reports that this is not a first
                        // login; a first login leaves it open.
                        if (!data.isFirstLogin) {
                            if (BaseApplication.getInstance().isSplashActivity) {
                                finish();
                            } else {
                                finish();
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; progress was already dismissed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // Errors only hide the progress; no message is shown and the screen stays.
                if (!isFb)
                    dismissProgress();
            }
        }, email, password, getPhoneName(), joinChannel, getPreferencesPushToken());
    }

    /**
     * Registers on callbackManager; success and cancel do nothing here, and only the error path
     * reacts.
     */
    public void setFacebookLoginManager() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Log.e("KMI", e.toString());
                // Logging out any current token means the next attempt starts without one.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                Toast toast = Toast.makeText(getApplicationContext(), "FaceBook Log In Error", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Clearing the flag first lets fetchUserInfo send one sign-in afterwards; FaceBookSignUp skips
     * this step and leaves the flag as it is.
     */
    public void FaceBookLogIn() {
        savePreferencesFacebookLogin(false);
        requestFacebookLogIn();
    }

    public void FaceBookSignUp() {
        requestFacebookLogIn();
    }

    public void requestFacebookLogIn() {

        // Uses the installed Facebook app when present and falls back otherwise; the result comes
        // back through onActivityResult.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_about_me", "email"));
    }

    //email, gender, birthday, name
    public void fetchUserInfo() {
        // With no current token, no profile request is made and nothing is sent.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject me, GraphResponse response) {
                    // The flag is set to true before the request is sent, so at most one sign-in
                    // goes out per flag reset. A failed profile request (null me) sends none and
                    // leaves the flag as it was.
                    boolean facebookLogin = getPreferencesFacebookLogin();
                    if (!facebookLogin && me != null) {
                        savePreferencesFacebookLogin(true);
                        try {
                            // The profile's email is the only account value sent; a profile
                            // without email throws here and is only logged, after the flag has
                            // already been set.
                            String email = me.getString("email");

                            requestSignIn(email, null, "FACEBOOK", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            Bundle parameters = new Bundle();
            // Requests id, name, email, gender, birthday and picture, though the callback reads
            // only email.
            String request_fields = TextUtils.join(",", new String[]{"id", "name", "email", "gender", "birthday", "picture"});
            parameters.putString("fields", request_fields);
            request.setParameters(parameters);
            // Runs asynchronously; onCompleted fires later with the profile, or with a null me on
            // failure.
            GraphRequest.executeBatchAsync(request);
        }
    }

}
