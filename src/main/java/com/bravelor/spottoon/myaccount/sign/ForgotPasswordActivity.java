/*
 * Validates the typed email, then sends it through RSHttpRequeter while a progress dialog shows.
 * On success the server's message, or a default notice, appears in an alert whose button closes
 * the screen; on error only the progress dialog goes away.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to mail a new password to the account's email, and shows its answer.
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
	EditText txt_email = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setTitle(getString(R.string.str_title_forgot_password), true, false);

		txt_email = (EditText)findViewById(R.id.txt_email);

		Button btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:{
				// Trimmed first, so surrounding spaces neither fail validation nor reach the
				// server.
				String email = txt_email.getText().toString().trim();
				if (!ViewUtils.isEmailValid(email)) {
					// An invalid address stops here: no request is sent and the field keeps its
					// text.
					showAlertDialog(null, getString(R.string.str_please_enter_a_valid_email), getString(R.string.str_ok), null);
					break;
				}
				request(email);
			}break;
			default:break;
		}
	}

	private void request(String email) {
		// Shown before the call and dismissed first thing in both callbacks.
		showProgress();
		new RSHttpRequeter(getApplicationContext()).RequestForgotPassword(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObject) {
				dismissProgress();
				// The server's "message" says where the password went. Without one a plain notice
				// is shown. The screen closes when it is confirmed.
				String message = getString(R.string.str_forgot_password_sent);
				try {
					// isNull is true for a missing key and for a JSON null, so both keep the
					// default text.
					if (!jsonObject.isNull("message")) {
						message = jsonObject.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showAlertDialog(null, message, getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish runs only from this button, as the alert cannot be cancelled any
						// other way.
						dialog.dismiss();
						finish();
					}
				});
			}

			@Override
			public void onError(JSONObject jsonObject) {
				// RSHttpRequeter has already shown the server's message; the screen stays for
				// another try.
				dismissProgress();
			}
		}, email);
	}
}
