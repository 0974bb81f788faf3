/*
 * Sends a trimmed help message typed by the user to the server. A send tap with an empty or
 * whitespace-only message does nothing.
 */
package com.bravelor.spottoon.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;

import org.json.JSONObject;

public class NeedMoreHelpActivity extends BaseActivity {

	EditText txt_message = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_more_help);

		setTitle(getString(R.string.str_title_need_more_help), true, false);

		txt_message = (EditText) findViewById(R.id.txt_message);
		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strMsg = txt_message.getText().toString().trim();
				// Trimmed length must be positive, so a message of only spaces never reaches
				// request.
				if (strMsg.length() > 0) {
					request();
				}
			}
		});
	}

	private void request() {
		showProgress();

		// The text is read again rather than passed in, so it is whatever the field holds when
		// request runs.
		final String counselContents = txt_message.getText().toString().trim();

		RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
		// Both callbacks only dismiss the progress indicator; the response body is not read and
		// the message field is left as typed.
		requester.RequestNeedMoreHelp(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObj) {
				dismissProgress();
			}

			@Override
			public void onError(JSONObject jsonObj) {
				dismissProgress();
			}
		}, counselContents);
	}
}
