/*
 * Walks sign-up from the sign-in screen through the not-a-member screen to the details form, and
 * checks what the server stores once the form is sent. Results travel back from the form to
 * sign-up to sign-in through returnResults. Only a successful sign-up leads sign-in to open the
 * welcome screen with the invite link. Facebook sign-up and sign-in run through LoginManager's
 * test account.
 */
package com.bravelor.spottoon.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.myaccount.sign.SignUpActivity;
import com.bravelor.spottoon.myaccount.sign.SignUpUserInfoActivity;
import com.bravelor.spottoon.myaccount.sign.WelcomeToSpottonActivity;
import com.facebook.login.LoginManager;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends AccountBase {
	/**
	 * Runs both before and after each test, so a test account set in one test never reaches the
	 * next, and the log-out drops any session left by a Facebook sign-in.
	 */
	@Before
	@After
	public void noFacebookAccount() {
		LoginManager.setTestAccount(null, null);
		LoginManager.getInstance().logOut();
	}

	/**
	 * Goes through the not-a-member button, so sign-in starts the sign-up screen and is where its
	 * result is later delivered.
	 */
	private SignUpActivity signUp(SignInActivity signIn) {
		click(signIn, R.id.btn_not_a_member);
		return next(signIn, SignUpActivity.class);
	}

	private SignUpUserInfoActivity form(SignUpActivity signUp) {
		click(signUp, R.id.btn_sign_up);
		return next(signUp, SignUpUserInfoActivity.class);
	}

	/** Both screens hand their result back, as Android does when they finish. */
	private void returnResults(SignUpUserInfoActivity form, SignUpActivity signUp, SignInActivity signIn) {
		assertTrue(form.isFinishing());
		shadowOf(signUp).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
		settle();
		assertTrue(signUp.isFinishing());
		shadowOf(signIn).receiveResult(signUp.getIntent(), shadowOf(signUp).getResultCode(), null);
		settle();
	}

	/**
	 * The picker is a dialog fragment tagged "Theme 4" in the platform fragment manager. The form
	 * must already have opened it, either by the year button or by a finish without a date. month
	 * counts from 0, as in Calendar.
	 */
	private void pickBirthDate(Activity form, int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("Theme 4")).getDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void emailSignUpSignsInAndWelcomesWithTheInviteLink() throws Exception {
		MainActivity main = main();
		SignInActivity signIn = openRow(main, 0, SignInActivity.class);
		SignUpActivity signUp = signUp(signIn);
		SignUpUserInfoActivity form = form(signUp);
		type(form, R.id.txt_email, "newbie@example.com");
		click(form, R.id.btn_email_check);
		// A free email leaves the check button selected, which the form later requires before
		// sending.
		assertTrue(form.findViewById(R.id.btn_email_check).isSelected());
		type(form, R.id.txt_password, "secret12");
		type(form, R.id.txt_reenter_password, "secret12");
		type(form, R.id.txt_enter_nickname, "inkwell");
		click(form, R.id.btn_nickname_check);
		// "inkwell" is taken, so the nickname check is refused and its button stays unselected.
		assertEquals(form.getString(R.string.str_sign_up_popup_nickname_exist), dialogTexts().get(0));
		ok();
		assertFalse(form.findViewById(R.id.btn_nickname_check).isSelected());
		type(form, R.id.txt_enter_nickname, "newbie");
		click(form, R.id.btn_nickname_check);
		assertTrue(form.findViewById(R.id.btn_nickname_check).isSelected());

		click(form, R.id.btn_year);
		Calendar now = Calendar.getInstance();
		// A birth date exactly twelve years back is refused with the birth error, and the year
		// field stays empty.
		pickBirthDate(form, now.get(Calendar.YEAR) - 12, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		assertEquals(form.getString(R.string.str_sign_up_popup_birth_error), dialogTexts().get(0));
		assertEquals("", text(form, R.id.txt_year));
		ok();
		// DatePicker months count from 0, so 1990, 2, 7 is 7 March 1990, which the server stores
		// as "19900307".
		pickBirthDate(form, 1990, 2, 7);
		assertEquals("1990", text(form, R.id.txt_year));
		click(form, R.id.layout_gender_female);
		click(form, R.id.btn_finish_sign_up);
		returnResults(form, signUp, signIn);

		// The welcome screen appears only after the results reach sign-in. The customer id it
		// stored is then used to fetch the new profile from the server.
		WelcomeToSpottonActivity welcome = next(signIn, WelcomeToSpottonActivity.class);
		JSONObject profile = api("GET", "/api/account/profile?deviceNumber=" + THIS_DEVICE + "&customerId=" + SignInData.getCustomerId(welcome)).getJSONObject("rows");
		assertEquals("newbie@example.com", profile.getString("email"));
		assertEquals("19900307", profile.getString("birthDate"));
		assertEquals("FEMALE", profile.getString("gender"));
		String link = text(welcome, R.id.txt_user_code);
		assertTrue(link, link.startsWith(server.baseUrl() + "/invite/"));

		// Sharing hands the link to the app picked from the share list.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		// A single mail app registered for plain-text ACTION_SEND fills the share list. Item 0 of
		// the chooser dialog is therefore that app, and the started intent is aimed at its
		// package.
		shadowOf(welcome.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		click(welcome, R.id.btn_link_copy);
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		Intent shared = shadowOf(welcome).getNextStartedActivity();
		assertEquals("com.example.mail", shared.getPackage());
		assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));

		click(welcome, R.id.btn_close);
		// Closing the welcome screen opens the main screen, whose account list then shows the new
		// nickname.
		next(welcome, MainActivity.class);
		backToMain();
		assertEquals("newbie", texts(myAccount(main)).get(0));
	}

	@Test
	public void theFormIsSentOnlyWhenEveryRulePasses() {
		SignInActivity signIn = start(SignInActivity.class, null);
		SignUpUserInfoActivity form = form(signUp(signIn));
		// Each row holds email, password, re-entered password, nickname, which checks to press and
		// the dialog text expected. The rows follow the order in which the form applies its rules,
		// so each row passes every earlier rule and breaks the next one. "abcdefg" and "12345"
		// both fail the password rule, and the empty nickname fails its format. "both" also passes
		// the nickname check, leaving only the birth date missing.
		String[][] steps = {
				{"", "", "", "", null, form.getString(R.string.str_please_enter_a_valid_email)},
				{"new@example.com", "", "", "", null, form.getString(R.string.str_sign_up_popup_email_check)},
				{"new@example.com", "abcdefg", "abcdefg", "", "email", form.getString(R.string.str_sign_up_popup_password)},
				{"new@example.com", "12345", "12345", "", "email", form.getString(R.string.str_sign_up_popup_password)},
				{"new@example.com", "abc123", "abc124", "", "email", form.getString(R.string.str_sign_up_popup_password_not_match)},
				{"new@example.com", "abc123", "abc123", "", "email", form.getString(R.string.str_sign_up_popup_nickname_format)},
				{"new@example.com", "abc123", "abc123", "newone", "email", form.getString(R.string.str_sign_up_popup_nickname_check)},
				{"new@example.com", "abc123", "abc123", "newone", "both", form.getString(R.string.str_sign_up_popup_select_birth)},
		};
		// The email check is pressed again every round, because typing into the email field can
		// take a check back, as the end of this test shows.
		for (String[] step : steps) {
			type(form, R.id.txt_email, step[0]);
			type(form, R.id.txt_password, step[1]);
			type(form, R.id.txt_reenter_password, step[2]);
			type(form, R.id.txt_enter_nickname, step[3]);
			if (step[4] != null) {
				click(form, R.id.btn_email_check);
			}
			if ("both".equals(step[4])) {
				click(form, R.id.btn_nickname_check);
			}
			click(form, R.id.btn_finish_sign_up);
			assertEquals(step[5], dialogTexts().get(0));
			ok();
		}
		// A missing birth date opens the picker; a missing gender is the last rule.
		pickBirthDate(form, 1990, 0, 1);
		click(form, R.id.btn_finish_sign_up);
		assertEquals(form.getString(R.string.str_sign_up_popup_select_gender), dialogTexts().get(0));
		ok();
		// Editing the checked email takes its check back.
		type(form, R.id.txt_email, "new2@example.com");
		assertFalse(form.findViewById(R.id.btn_email_check).isSelected());
		assertFalse(form.isFinishing());
		// Nothing was sent, so no customer id was stored.
		assertEquals(0, (int) SignInData.getCustomerId(form));
	}

	@Test
	public void aTakenEmailEndsSignUpWithoutTheWelcome() {
		SignInActivity signIn = start(SignInActivity.class, null);
		SignUpActivity signUp = signUp(signIn);
		SignUpUserInfoActivity form = form(signUp);
		type(form, R.id.txt_email, "reader@example.com");
		click(form, R.id.btn_email_check);
		// The taken-email message is the second dialog text. After OK the form finishes, and once
		// the results travel back sign-in opens nothing and stores no id.
		assertEquals(form.getString(R.string.str_already_spottoon_account_message), dialogTexts().get(1));
		ok();
		returnResults(form, signUp, signIn);
		assertNull(shadowOf(signIn).getNextStartedActivity());
		assertEquals(0, (int) SignInData.getCustomerId(signIn));
	}

	@Test
	public void facebookSignUpThenSignInThroughTheStandIn() throws Exception {
		MainActivity main = main();
		SignUpActivity signUp = signUp(openRow(main, 0, SignInActivity.class));
		// With no Facebook account the login is cancelled and nothing is sent.
		click(signUp, R.id.btn_sign_up_with_facebook);
		// With no test account the login is cancelled, so no activity starts and the server still
		// reports the email as usable.
		assertNull(shadowOf(signUp).getNextStartedActivity());
		// isUse is true before the Facebook sign-up and false after, so true means the address is
		// still free.
		assertTrue(api("GET", "/api/account/email/check?email=sky@example.com").getBoolean("isUse"));

		// The birthday arrives as "04/05/1991" and is stored as "19910405", so it is read month
		// first.
		LoginManager.setTestAccount("777", new JSONObject().put("email", "sky@example.com").put("name", "Sky")
				.put("birthday", "04/05/1991").put("gender", "male"));
		click(signUp, R.id.btn_sign_up_with_facebook);
		next(signUp, MainActivity.class);
		assertFalse(api("GET", "/api/account/email/check?email=sky@example.com").getBoolean("isUse"));

		SignInActivity signIn = openRow(main, 0, SignInActivity.class);
		// The sign-in uses the account made above. It finishes at once and stores FACEBOOK as the
		// join channel.
		click(signIn, R.id.btn_sign_in_with_facebook);
		assertTrue(signIn.isFinishing());
		assertEquals("FACEBOOK", SignInData.getJoinChannel(signIn));
		backToMain();
		assertEquals("Sky", texts(myAccount(main)).get(0));
		JSONObject profile = api("GET", "/api/account/profile?deviceNumber=" + THIS_DEVICE + "&customerId=" + SignInData.getCustomerId(signIn)).getJSONObject("rows");
		assertEquals("19910405", profile.getString("birthDate"));
	}

	@Test
	public void aFacebookAccountThatGivesNoProfileSignsNothing() {
		// Gives an id with a null profile: neither sign-in nor sign-up goes ahead, and no customer
		// id is stored.
		LoginManager.setTestAccount("778", null);
		SignInActivity signIn = start(SignInActivity.class, null);
		click(signIn, R.id.btn_sign_in_with_facebook);
		assertFalse(signIn.isFinishing());
		click(signUp(signIn), R.id.btn_sign_up_with_facebook);
		assertEquals(0, (int) SignInData.getCustomerId(signIn));
	}
}
