/*
 * Collects the sign-up details (email, password, nickname, birth date and gender), checks with the
 * server that the email and nickname are free, and then sends the sign-up request. The selected
 * state of the two check buttons is the record that the current email or nickname passed the
 * server check. Text watchers clear it on every edit, so a changed value has to be checked again.
 * finishSignUp checks the fields in a fixed order and stops at the first failure with a dialog.
 * Only when all pass does request send the data, and on success the activity finishes with
 * RESULT_OK.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.dialog.DatePickerDialogTheme4;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.myaccount.termsandprivacy.TermsAndPrivacyActivity;
import com.bravelor.spottoon.utils.ByteLengthFilter;
import com.bravelor.spottoon.utils.NickNameInputFilter;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on this screen itself through onClick, dispatching on the view id.
 */
public class SignUpUserInfoActivity extends BaseActivity implements OnClickListener {

	private EditText txt_email = null;
	private EditText txt_password = null;
	private EditText txt_reenter_password = null;
	private EditText txt_enter_nickname = null;

	/**
	 * A selected check button means the server accepted the text currently in its field;
	 * finishSignUp refuses to continue while either one is unselected.
	 */
	private ImageButton btn_email_check = null;
	private ImageButton btn_nickname_check = null;

	private Button btn_year = null;
	private Button btn_month = null;
	private Button btn_day = null;

	/**
	 * Static, so these birth-date fields are shared by every instance of the activity; only the
	 * date picker callback writes them, and finishSignUp reads them back as strings.
	 */
	public static EditText txt_year = null;
	public static EditText txt_month = null;
	public static EditText txt_day = null;


	private LinearLayout layout_gender_male = null;
	private LinearLayout layout_gender_female = null;
	private LinearLayout layout_prefer_not_to_say = null;

	/**
	 * onClick keeps at most one of these three selected; none is selected at start, which
	 * finishSignUp treats as no gender chosen.
	 */
	private ImageButton btn_gender_male = null;
	private ImageButton btn_gender_female = null;
	private ImageButton btn_prefer_not_to_say = null;

	private TextView txt_terms_policy = null;

	private Button btn_finish_sign_up = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_user_info);
        attachKeyboardListeners();
		setTitle(getString(R.string.str_title_sign_up), true, false);
		txt_email = (EditText) findViewById(R.id.txt_email);
		// The Done key on the keyboard runs the same email check as the check button; returning
		// false leaves the action unconsumed, so the default IME handling still runs.
		txt_email.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					checkEmail();
					break;
				}
				return false;
			}
		});

		// Any edit, even a single character, drops the verified state, so an email changed after a
		// passing check must be checked again before sign-up.
		txt_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (btn_email_check.isSelected()) {
					btn_email_check.setSelected(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		txt_password = (EditText) findViewById(R.id.txt_password);
		txt_reenter_password = (EditText) findViewById(R.id.txt_reenter_password);
		txt_enter_nickname = (EditText) findViewById(R.id.txt_enter_nickname);
		txt_enter_nickname.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					checkNickName();
					break;
				}
				return false;
			}
		});

        // setFilters replaces any filters already on the field, including a length limit set in
        // the layout, so the byte-length limit and the nickname filter here are the only input
        // limits on the nickname.
        InputFilter[] filters = new InputFilter[2];          // 필터 배열 생성
        filters[0] = new ByteLengthFilter();
        filters[1] = new NickNameInputFilter(getApplicationContext());
        txt_enter_nickname.setFilters(filters);

		// Same rule as for email: editing the nickname clears its verified state.
		txt_enter_nickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (btn_nickname_check.isSelected()) {
					btn_nickname_check.setSelected(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		btn_email_check = (ImageButton) findViewById(R.id.btn_email_check);
		btn_email_check.setOnClickListener(this);
		btn_nickname_check = (ImageButton) findViewById(R.id.btn_nickname_check);
		btn_nickname_check.setOnClickListener(this);

		btn_year = (Button) findViewById(R.id.btn_year);
		btn_month = (Button) findViewById(R.id.btn_month);
		btn_day = (Button) findViewById(R.id.btn_day);
		btn_year.setOnClickListener(this);
		btn_month.setOnClickListener(this);
		btn_day.setOnClickListener(this);

		txt_year = (EditText) findViewById(R.id.txt_year);
		txt_month = (EditText) findViewById(R.id.txt_month);
		txt_day = (EditText) findViewById(R.id.txt_day);

		layout_gender_male = (LinearLayout) findViewById(R.id.layout_gender_male);
		layout_gender_female = (LinearLayout) findViewById(R.id.layout_gender_female);
		layout_prefer_not_to_say = (LinearLayout) findViewById(R.id.layout_prefer_not_to_say);
		layout_gender_male.setOnClickListener(this);
		layout_gender_female.setOnClickListener(this);
		layout_prefer_not_to_say.setOnClickListener(this);

		btn_gender_male = (ImageButton) findViewById(R.id.btn_gender_male);
		btn_gender_female = (ImageButton) findViewById(R.id.btn_gender_female);
		btn_prefer_not_to_say = (ImageButton) findViewById(R.id.btn_prefer_not_to_say);
		btn_gender_male.setOnClickListener(this);
		btn_gender_female.setOnClickListener(this);
		btn_prefer_not_to_say.setOnClickListener(this);

		txt_terms_policy = (TextView) findViewById(R.id.txt_terms_policy);
		String terms_policy = getString(R.string.str_sign_up_terms_policy_msg);
		int color = Color.parseColor("#2abaf1");
		SpannableStringBuilder spannable = new SpannableStringBuilder(terms_policy);
		// The colored ranges are fixed character offsets into the string resource, so the text
		// must be at least 59 characters long or setSpan throws; rewording or translating the
		// string moves which words get colored.
		spannable.setSpan(new ForegroundColorSpan(color), 37, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(color), 59, terms_policy.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txt_terms_policy.setText(spannable);
		// The whole text view is one click target that opens the terms screen; the colored parts
		// are not separate links.
		txt_terms_policy.setOnClickListener(this);

		btn_finish_sign_up = (Button) findViewById(R.id.btn_finish_sign_up);
		btn_finish_sign_up.setOnClickListener(this);

		SRFontUtils.setFontBold(getApplicationContext(), findViewById(R.id.txt_title_email));
		SRFontUtils.setFontBold(getApplicationContext(), findViewById(R.id.txt_title_password));
		SRFontUtils.setFontBold(getApplicationContext(), findViewById(R.id.txt_title_nickname));
		SRFontUtils.setFontBold(getApplicationContext(), findViewById(R.id.txt_title_date_of_birth));
		SRFontUtils.setFontBold(getApplicationContext(), findViewById(R.id.txt_title_gender));
		SRFontUtils.setFontBold(getApplicationContext(), btn_finish_sign_up);

	}

	@Override
	protected void onShowKeyboard(int keyboardHeight) {
        btn_finish_sign_up.setVisibility(View.GONE);
	}

	@Override
	protected void onHideKeyboard() {
        btn_finish_sign_up.setVisibility(View.VISIBLE);
	}

	/**
	 * The picker's month is treated as zero-based: 1 is added before the age check and before
	 * display, so onResult(2000, 0, 15) writes 2000, 1 and 15. A date that fails validateAge
	 * leaves the fields untouched and reopens the picker when the dialog is dismissed with OK.
	 */
	private void showDatePicker() {
		DatePickerDialogTheme4 dialogFragment = DatePickerDialogTheme4.newInstance();
		dialogFragment.setDatePickerDialogTheme4Listener(new DatePickerDialogTheme4.DatePickerDialogTheme4Listener() {
			@Override
			public void onResult(int year, int month, int day) {
                if (!ViewUtils.validateAge(year, month+1, day)) {
                    String title = null;
                    String msg = getString(R.string.str_sign_up_popup_birth_error);
                    String btn_left = getString(R.string.str_ok);
                    showAlertDialog(title, msg, btn_left, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showDatePicker();
                        }
                    });
                }
                else {
					txt_year.setText(String.valueOf(year));
					txt_month.setText(String.valueOf(month + 1));
					txt_day.setText(String.valueOf(day));
				}
			}
		});
		// The fragment is shown through the platform fragment manager with "Theme 4" as its tag.
		dialogFragment.show(this.getFragmentManager(), "Theme 4");
	}

    /**
     * Sends the trimmed email only after isValidEmail passes, so an invalid email shows its dialog
     * and no progress indicator. Every response path dismisses the progress: the finally block,
     * the branch without "isUse", and onError.
     */
    private void checkEmail() {
        if (isValidEmail()) {
            String email = txt_email.getText().toString().trim();
			showProgress();
            RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
            requester.RequestEmailCheck(new RSRequestResultListener() {
                @Override
                public void onResult(JSONObject jsonObject) {
					if (jsonObject.has("isUse")) {
						try {
							Boolean isUse = jsonObject.getBoolean("isUse");
							// isUse false means the email is taken. After the dialog the activity
							// ends with result code 1 instead of RESULT_OK, which tells the caller
							// the account already exists.
							if (!isUse) {
								showAlertDialog(getString(R.string.str_already_spottoon_account_title)
										, getString(R.string.str_already_spottoon_account_message)
										, getString(R.string.str_ok)
										, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												setResult(1);
												finish();
											}
										});
							}
							else {
								btn_email_check.setSelected(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dismissProgress();
						}
					}
					else {
						dismissProgress();
					}
                }

                @Override
                public void onError(JSONObject jsonObject) {
					dismissProgress();
                }
            }, email);
        }
    }

    /**
     * Works like checkEmail, but a taken nickname only shows a dialog with no click handler, and
     * the user stays on the screen to choose another.
     */
    private void checkNickName() {
        if (isValidNickName()) {
            String nickname = txt_enter_nickname.getText().toString().trim();
			showProgress();
            RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
            requester.RequestNickNameCheck(new RSRequestResultListener() {
                @Override
                public void onResult(JSONObject jsonObject) {
					if (jsonObject.has("isUse")) {
						try {
							Boolean isUse = jsonObject.getBoolean("isUse");
							if (!isUse) {
								showAlertDialog(null
										, getString(R.string.str_sign_up_popup_nickname_exist)
										, getString(R.string.str_ok)
										, null);
							} else {
								btn_nickname_check.setSelected(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dismissProgress();
						}
					}
					else {
						dismissProgress();
					}
                }

                @Override
                public void onError(JSONObject jsonObject) {
					dismissProgress();
                }
            }, nickname);
        }
    }

    /**
     * All three date buttons open the same picker, and each gender row shares a case with its
     * icon, so tapping either one selects that gender and clears the other two.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_nickname_check: {
                checkNickName();
			}
			break;
			case R.id.btn_email_check: {
                checkEmail();
			}
			break;
			case R.id.btn_year: {
				showDatePicker();
			}
			break;
			case R.id.btn_month: {
				showDatePicker();
			}
			break;
			case R.id.btn_day: {
				showDatePicker();
			}
			break;
			case R.id.layout_gender_male:
			case R.id.btn_gender_male: {
				btn_gender_male.setSelected(true);
				btn_gender_female.setSelected(false);
				btn_prefer_not_to_say.setSelected(false);
			}
			break;
			case R.id.layout_gender_female:
			case R.id.btn_gender_female: {
				btn_gender_male.setSelected(false);
				btn_gender_female.setSelected(true);
				btn_prefer_not_to_say.setSelected(false);
			}
			break;
			case R.id.layout_prefer_not_to_say:
			case R.id.btn_prefer_not_to_say: {
				btn_gender_male.setSelected(false);
				btn_gender_female.setSelected(false);
				btn_prefer_not_to_say.setSelected(true);
			}
			break;

			case R.id.txt_terms_policy: {
				Intent intent = new Intent(SignUpUserInfoActivity.this, TermsAndPrivacyActivity.class);
				startActivity(intent);
			}
			break;

			case R.id.btn_finish_sign_up: {
				finishSignUp();
			}
			break;
		}
	}
	
	/**
	 * Focus is requested first so the keyboard types into this field. toggleSoftInput toggles
	 * visibility, so if the keyboard is already showing this call can hide it.
	 */
	private void showKeyboard(EditText view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		return;
	}

    /**
     * Shows its own error dialog before returning false, so callers should not show another.
     * Pressing OK returns focus and the keyboard to the email field. Both checkEmail and
     * finishSignUp depend on this dialog.
     */
    private boolean isValidEmail() {
        String email = txt_email.getText().toString().trim();
        if (email == null || email.length() == 0 || ViewUtils.isEmailValid(email) == false) {
            String title = null;
            String message = getString(R.string.str_please_enter_a_valid_email);
            String btn_left = getString(R.string.str_ok);
            showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showKeyboard(txt_email);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Only rejects an empty or all-space nickname; any other format limit comes from the input
     * filters set in onCreate.
     */
    private boolean isValidNickName() {
        String enter_nickname = txt_enter_nickname.getText().toString().trim();
        if (enter_nickname == null || enter_nickname.length() == 0) {
            String title = null;
            String message = getString(R.string.str_sign_up_popup_nickname_format);
            String btn_left = getString(R.string.str_ok);
            showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showKeyboard(txt_enter_nickname);
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Checks run in this order: email format, email checked, password rule, password match,
     * nickname not empty, nickname checked, birth date set, gender chosen. The first failure shows
     * one dialog, usually focusing the bad field, and returns without any request.
     */
    private void finishSignUp()
	{
        if (isValidEmail()) {
            // email
            String email = txt_email.getText().toString().trim();

            if (btn_email_check.isSelected() == false) {
                String title = null;
                String message = getString(R.string.str_sign_up_popup_email_check);
                String btn_left = getString(R.string.str_ok);
                showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showKeyboard(txt_email);
                    }
                });
                return;
            }

            // password
            String password = txt_password.getText().toString().trim();
            if (password == null || password.length() == 0 || ViewUtils.validatePassword(password) == false) {
                String title = null;
                String message = getString(R.string.str_sign_up_popup_password);
                String btn_left = getString(R.string.str_ok);
                showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showKeyboard(txt_password);
                    }
                });
                return;
            }

            String reenter_password = txt_reenter_password.getText().toString().trim();
            // Both passwords are trimmed before comparing, so "abc " and "abc" count as a match,
            // and the trimmed value is what is sent.
            if (password.equals(reenter_password) == false)
            {
                String title = null;
                String message = getString(R.string.str_sign_up_popup_password_not_match);
                String btn_left = getString(R.string.str_ok);
                showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showKeyboard(txt_reenter_password);
                    }
                });
                return;
            }


            if (isValidNickName() == false) {
                return;
            }
            String enter_nickname = txt_enter_nickname.getText().toString().trim();

            if (btn_nickname_check.isSelected() == false) {
                String title = null;
                String message = getString(R.string.str_sign_up_popup_nickname_check);
                String btn_left = getString(R.string.str_ok);
                showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showKeyboard(txt_enter_nickname);
                    }
                });
                return;
            }

            // These are not trimmed or checked here. Their only writer in this class is the date
            // picker, which writes a plain integer string or nothing.
            String year = txt_year.getText().toString();
            String month = txt_month.getText().toString();
            String day = txt_day.getText().toString();

            if (year.length() == 0 || month.length() == 0 || day.length() == 0) {
                String title = null;
                String message = getString(R.string.str_sign_up_popup_select_birth);
                String btn_left = getString(R.string.str_ok);
                showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDatePicker();
                    }
                });
                return;
            }
            // Month and day are zero-padded to two digits and joined onto the year, so "1995", "3"
            // and "7" become "19950307".
            String paddedMonth = String.format("%02d", Integer.parseInt(month));
            String paddedDay = String.format("%02d", Integer.parseInt(day));

            String birth_day = year + paddedMonth + paddedDay;

            if (btn_gender_male.isSelected() == false && btn_gender_female.isSelected() == false && btn_prefer_not_to_say.isSelected() == false) {
                String title = null;
                String message = getString(R.string.str_sign_up_popup_select_gender);
                String btn_left = getString(R.string.str_ok);
                showAlertDialog(title, message, btn_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                return;
            }

            // "MALE" is the fallback, but the check above already ensures one button is selected,
            // and onClick selects exactly one. So the value always follows the selected button,
            // with "CUSTOM" meaning prefer not to say.
            String gender = "MALE";
            if (btn_gender_female.isSelected()) {
                gender = "FEMALE";
            } else if (btn_prefer_not_to_say.isSelected()) {
                gender = "CUSTOM";
            }

            request(email, password, enter_nickname, birth_day, gender);
        }
	}

	/**
	 * On success the response's "rows" object and the entered password go into SignInData, and the
	 * activity finishes with RESULT_OK even if "rows" cannot be read. On error it only dismisses
	 * the progress, showing no message, and stays on the screen so the user can tap finish again.
	 */
	private void request(String email, String password, String enter_nickname, String birth_day, String gender) {
        showProgress();
		RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
		requester.RequestSignUp(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObject) {
				dismissProgress();
				// The new account is signed in on this device, so the welcome screen can ask for
				// its invite link.
				try {
					new SignInData(getApplicationContext(), jsonObject.getJSONObject("rows"), password);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}
		}, email, password, enter_nickname, birth_day, gender);
	}

}
