/*
 * Checks the typed email and password locally and hands them to requestSignIn with type "EMAIL".
 * The Facebook button sets up the SDK callback manager and a token tracker on first tap, then
 * starts the Facebook login; a token change makes the tracker fetch the profile. Sign-up opens for
 * a result that the base class handles, and the forgotten-password screen opens plainly.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.utils.ViewUtils;

/**
 * Sign-in screen: email and password, or a Facebook account. It also leads to sign-up and to the
 * forgotten-password screen. SigninBaseActivity sends the request and stores the account.
 */
public class SignInActivity extends SigninBaseActivity implements View.OnClickListener {
	// Set when BaseBroadcastReceiver opened this screen after the server ended the session (E012).
	private boolean isSignOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_in);
		setTitle(getString(R.string.str_title_sign_in), true, false);

		// Ordinary opens carry no extra, so the default false keeps onDestroy from touching the
		// shared flag.
		isSignOut = getIntent().getBooleanExtra("SIGN_OUT", false);

		// Assigned to fields inherited from SigninBaseActivity.
		txt_email = (EditText)findViewById(R.id.txt_email);
		txt_password = (EditText)findViewById(R.id.txt_password);

		Button btn_sign_in = (Button)findViewById(R.id.btn_sign_in);
		btn_sign_in.setOnClickListener(this);

		Button btn_forget_password = (Button)findViewById(R.id.btn_forget_password);
		btn_forget_password.setOnClickListener(this);

		Button btn_sign_in_with_facebook = (Button)findViewById(R.id.btn_sign_in_with_facebook);
		btn_sign_in_with_facebook.setOnClickListener(this);

		LinearLayout btn_not_a_member = (LinearLayout)findViewById(R.id.btn_not_a_member);
		btn_not_a_member.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// BaseBroadcastReceiver opens no other sign-in screen while "sign_in_activity_show" is
		// true. A successful sign-in clears it, and so does leaving this screen without one.
		if (isSignOut && isFinishing()) {
			SignInData.savePreferences("sign_in_activity_show", false);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sign_in:{
				String email = txt_email.getText().toString().trim();
				// Trimmed too, so a password of only spaces counts as empty.
				String password = txt_password.getText().toString().trim();
				if (!ViewUtils.isEmailValid(email)) {
					showAlertDialog(null, getString(R.string.str_please_enter_a_valid_email), getString(R.string.str_ok), null);
					break;
				}
				if (password.length() == 0) {
					showAlertDialog(null, getString(R.string.str_sign_in_enter_password), getString(R.string.str_ok), null);
					break;
				}
				requestSignIn(email, password, "EMAIL", false);
			}break;
			case R.id.btn_forget_password:{
				// Started without waiting for a result; this screen stays under it.
				startActivity(new Intent(this, ForgotPasswordActivity.class));
			}break;
			// 9999 is the request code SigninBaseActivity.onActivityResult waits for.
			case R.id.btn_not_a_member:{
				startActivityForResult(new Intent(this, SignUpActivity.class), 9999);
			}break;
			case R.id.btn_sign_in_with_facebook:{
				// Created once per activity, so repeated taps do not stack callbacks.
				if(callbackManager == null) {
					callbackManager = CallbackManager.Factory.create();
					// Called only together with creating the manager, so this setup runs once per
					// activity.
					setFacebookLoginManager();
				}
				// A new access token fetches the profile, whose email signs in.
				if(accessTokenTracker == null) {
					// An AccessTokenTracker starts tracking when constructed, so it reacts to any
					// later token change, not only ones from this button.
					accessTokenTracker = new AccessTokenTracker() {
						@Override
						protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
							fetchUserInfo();
						}
					};
				}
				FaceBookLogIn();
			}break;
			default:break;
		}
	}
}
