/*
 * Presents the sign-up screen, with routes to email sign-up, password recovery, Facebook sign-up
 * and back to sign-in. Email sign-up runs in SignUpUserInfoActivity, started for a result; when it
 * returns RESULT_OK or code 1, that result is passed to this screen's caller and the screen
 * closes. Facebook sign-up creates its CallbackManager and AccessTokenTracker on the first tap,
 * resets a stored flag, then starts the SDK login. onActivityResult forwards results to the
 * CallbackManager so the login can finish. The resulting token change starts a Graph "me" request,
 * whose profile is posted as a sign-up, after which MainActivity replaces the task.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.ViewUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
	//edittext
	EditText txt_email = null;
	EditText txt_password = null;

	/**
	 * Created on the first Facebook tap; any later change of the current token calls
	 * fetchUserInfo, which returns without a request when the new token is null.
	 */
	public AccessTokenTracker accessTokenTracker;
	/**
	 * Created on the first Facebook tap and registered with LoginManager there; onActivityResult
	 * forwards results to it only once it exists.
	 */
	public CallbackManager callbackManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        setTitle(getString(R.string.str_title_sign_up), true, false);

		txt_email = (EditText)findViewById(R.id.txt_email);
		txt_password = (EditText)findViewById(R.id.txt_password);

		Button btn_sign_up = (Button)findViewById(R.id.btn_sign_up);
		btn_sign_up.setOnClickListener(this);

		Button btn_forget_password = (Button)findViewById(R.id.btn_forget_password);
		btn_forget_password.setOnClickListener(this);

		Button btn_sign_up_with_facebook = (Button)findViewById(R.id.btn_sign_up_with_facebook);
		btn_sign_up_with_facebook.setOnClickListener(this);

		LinearLayout btn_already_a_member = (LinearLayout)findViewById(R.id.btn_already_a_member);
		btn_already_a_member.setOnClickListener(this);

		//강제로 폰트를 bold로 바꿈.

		TextView txt_sign_in = (TextView)findViewById(R.id.txt_sign_in);
		SRFontUtils.setFontBold(getApplicationContext(), txt_sign_in);
	}

	@Override
	protected void onDestroy() {
		callbackManager = null;
		accessTokenTracker  = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
        switch (v.getId()) {
			case R.id.btn_forget_password:{
				intent = new Intent(this, ForgotPasswordActivity.class);
				startActivity(intent);
			}break;
			case R.id.btn_sign_up:{
				intent = new Intent(this, SignUpUserInfoActivity.class);
				// Request code 9999 is the only code onActivityResult checks when passing results
				// on to this screen's caller.
				startActivityForResult(intent, 9999);
			}break;
			//Facebook LogIn Start
			case R.id.btn_sign_up_with_facebook:{
				// Both null checks mean repeated taps register the LoginManager callback once and
				// create one tracker, while each tap still restarts the login.
				if(callbackManager == null) {
					callbackManager = CallbackManager.Factory.create();
					setFacebookLoginManager();
				}
				if(accessTokenTracker == null) {
					// A Facebook SDK AccessTokenTracker begins tracking when it is constructed, so
					// no separate start call is made here.
					accessTokenTracker = new AccessTokenTracker() {
						@Override
						protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
							fetchUserInfo();
						}
					};
				}
				FaceBookSignUp();
			}break;

			//Facebook LogIn End
			case R.id.btn_already_a_member:{
				finish();
			}break;
			default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if(callbackManager != null) {
			// onSuccess is empty, so sign-up goes on only through the token change that the SDK
			// makes while handling this forwarded result.
			callbackManager.onActivityResult(requestCode, resultCode, intent); // 페이스북 api 인증과정 처리
		}

		// Only RESULT_OK and 1 close this screen and are passed on; any other code, such as a
		// cancel, leaves the sign-up screen open.
		if(requestCode == 9999) {
			switch (resultCode) {
				case RESULT_OK:{
					setResult(RESULT_OK);
					finish();
				}break;
				case 1:{
					setResult(1);
					finish();
				}break;
				default: break;
			}
		}
	}

    //Facebook LogIn Start
    /**
     * 페이스북 인증 시 콜백 처리할 클래스를 설정해줌
     */
    public void setFacebookLoginManager() {


		LoginManager.getInstance().registerCallback(
				callbackManager,
				new FacebookCallback<LoginResult>() {

					// Left empty because the tracker's token-change callback, not this result,
					// starts the profile fetch.
					@Override
					public void onSuccess(LoginResult loginResult) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {

						Log.e("KMI", exception.toString());
                        /**
                         * 페이스북 인증 에러 발생했을 때 처리하는 곳
                         */
						if(AccessToken.getCurrentAccessToken() != null) {
							LoginManager.getInstance().logOut();
						}
						Toast toast = Toast.makeText(getApplicationContext(), "FaceBook Log In Error", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				});
	}

	public void FaceBookSignUp() {
        // Clearing the flag first means the next profile that fetchUserInfo receives after this
        // login sends a sign-up request.
        savePreferencesFacebookSignUp(false);
        /**
         * 페이스북 인증 요청
         */
        requestFacebookLogIn();
	}

	/**
	 * 페이스북 인증 요청 함수
	 */
	public void requestFacebookLogIn() {
		// NATIVE_WITH_FALLBACK logs in through the installed Facebook app when it can and uses a
		// web dialog otherwise.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		LoginManager.getInstance().logInWithReadPermissions(SignUpActivity.this, Arrays.asList("user_about_me", "email"));
	}

	/**
	 * 페이스북 유저 정보 가져오는 부분
	 */
	public void fetchUserInfo() {
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if(accessToken != null) {
			GraphRequest request = GraphRequest.newMeRequest(
					accessToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(
								JSONObject object,
								GraphResponse response) {

							// The stored flag lets only the first token change after a Facebook
							// tap send a sign-up request. Later token changes or repeated Graph
							// responses then skip it until FaceBookSignUp clears the flag again. A
							// failed profile request (null object) sends nothing.
							boolean facebookSignUp = getPreferencesFacebookSignUp();
							if(!facebookSignUp && object != null) {
                                /**
                                 * 페이스북에서 가져온 유저 정보 들고서 회원가입 요청
                                 */
                                savePreferencesFacebookSignUp(true);
                                requestSignUp(object);
                            }
						}
					});
			Bundle parameters = new Bundle();
			// Joins to "id,name,email,gender,birthday,picture"; requestSignUp reads all of these
			// keys except picture.
			String sFields = TextUtils.join(",", new String[] {"id", "name", "email", "gender", "birthday", "picture"});
			parameters.putString("fields", sFields);
			request.setParameters(parameters);
			// The request runs off the main thread, and onCompleted runs when the response
			// arrives.
			GraphRequest.executeBatchAsync(request);
		}
	}

	/**
	 * 페이스북 유저 정보 가져온 후 회원가입 요청하는 부분
	 * @param object
	 */
	private void requestSignUp(JSONObject object) {

		try {
			// getString throws JSONException when a key is absent, for example when email
			// permission was refused; the catch below then sends no request, while the flag stays
			// set until the next tap clears it.
			String sUserEmail = object.getString("email");
			String sUserPassword = "";

			String sUserNickName = object.getString("name");

			String sUserBirthDay = object.getString("birthday");

			sUserBirthDay = ViewUtils.formattedFacebook(sUserBirthDay);

			String sUserGender = object.getString("gender");

			String sFaceBookUID = object.getString("id");

			// The image path is built from the Facebook id, not from the fetched picture field.
			String sImageProfilePath = "http://graph.facebook.com/"+sFaceBookUID+"/picture";

			RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
			requester.RequestSignUpFacebook(new RSRequestResultListener() {
				@Override
				public void onResult(JSONObject jsonObject) {
					// NEW_TASK with CLEAR_TASK makes MainActivity the only activity in the task,
					// so Back cannot return to the sign-up screens.
					Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}

				@Override
				public void onError(JSONObject jsonObject) {

				}
			}, sUserEmail, sUserPassword, sUserNickName, sUserBirthDay, sUserGender, sImageProfilePath, sFaceBookUID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    //Facebook LogIn End
}
