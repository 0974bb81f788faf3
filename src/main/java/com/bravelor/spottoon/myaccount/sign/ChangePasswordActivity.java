/*
 * Lets the user change their password. The change button checks the typed current password against
 * the one from SignInData, then validates the new password and its confirmation, and only then
 * calls request(). request() sends the old and new passwords through RSHttpRequeter. On success
 * the new password is saved to preferences and the screen closes; on error only the progress
 * indicator is dismissed, so the user can try again. The cancel button asks for confirmation
 * before closing.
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

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Bound once in onCreate and read again on every click; all reads trim the text, so leading or
	 * trailing spaces never count.
	 */
	EditText txt_current_password = null;
	EditText txt_enter_new_password = null;
	EditText txt_confirm_new_password = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setTitle(getString(R.string.str_title_change_password), true, false);
		
		txt_current_password = (EditText)this.findViewById(R.id.txt_current_password);
		txt_enter_new_password = (EditText)this.findViewById(R.id.txt_enter_new_password);
		txt_confirm_new_password = (EditText)this.findViewById(R.id.txt_confirm_new_password);
		
		Button btn_change_password = (Button)this.findViewById(R.id.btn_change_password);
		btn_change_password.setOnClickListener(this);
		Button btn_cancel = (Button)this.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}
	
	/**
	 * Reads the fields again rather than taking arguments, so it sends the same trimmed text
	 * onClick just checked; each showProgress here is matched by dismissProgress in both
	 * callbacks.
	 */
	private void request(){
		final String oldPw = txt_current_password.getText().toString().trim();
		final String newPw = txt_enter_new_password.getText().toString().trim();

		showProgress();
		RSHttpRequeter requester = new RSHttpRequeter(this.getApplicationContext());
		requester.RequestChangePassword(new RSRequestResultListener() {
	
			@Override
			public void onResult(JSONObject jsonObject) {
				// Runs only after the server accepts the change, and stores the password it accepted.
				SignInData.savePreferences("password", newPw);
				
				dismissProgress();
				finish();
			}
	
			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}
	    }, oldPw, newPw);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_change_password:
			{
				// The entered current password must match the stored one
				String savedPw = SignInData.getPassword(this.getApplicationContext());
				String currentPw = txt_current_password.getText().toString().trim();
				// Rejects when either value is empty, so a missing stored password always blocks
				// the change; only the typed value is trimmed, e.g. typed " abc " matches stored
				// "abc".
				if(savedPw.length() == 0 || currentPw.length() == 0 || !savedPw.equals(currentPw)){
					showAlertDialog(null, this.getString(R.string.str_change_passwd_current), this.getString(R.string.str_ok), null);
					break;
				}
				
				
				String newPw = txt_enter_new_password.getText().toString().trim();
				String confirmPw = txt_confirm_new_password.getText().toString().trim();
				
				// The new password must pass ViewUtils.validatePassword; this alert's button only
				// dismisses the dialog, keeping the typed text for editing.
				if(newPw == null || newPw.length() == 0 || !ViewUtils.validatePassword(newPw)){
					showAlertDialog(null, this.getString(R.string.str_sign_up_popup_password), this.getString(R.string.str_ok), new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					});
					break;
				}
				else if(newPw.length() == 0 || confirmPw.length() == 0 || !newPw.equals(confirmPw)){
					showAlertDialog(null, this.getString(R.string.str_change_passwd_match), this.getString(R.string.str_ok), null);
					break;
				}
				
				request();

		    }
			break;
		case R.id.btn_cancel:
			{
				// Cancelling discards the typed passwords: the non-null listener finishes the
				// activity, and the dialog's other button has a null listener.
				showAlertDialog(null, this.getString(R.string.str_change_passwd_cancel), this.getString(R.string.str_no), this.getString(R.string.str_yes), null, new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				
				});
			
			}
			break;
		default:
			break;
		}
	}
}
