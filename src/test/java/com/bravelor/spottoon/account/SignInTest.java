/*
 * Covers signing in from the main screen's account list. Local checks answer in dialogs and server
 * refusals answer in toasts. Further tests cover the device-limit dialog shown when the account
 * already has its maximum of devices, signing out from that dialog, and the forgotten-password
 * screen. The last test covers the forced sign-out when the server reports this device removed.
 * Outcomes are checked on the screen, in the stored SignInData and in the server's device list.
 */
package com.bravelor.spottoon.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.appboy.Appboy;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.dialog.DeviceLimitDialog;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.InviteFriendsFragment;
import com.bravelor.spottoon.myaccount.sign.ForgotPasswordActivity;
import com.bravelor.spottoon.myaccount.sign.ProfileActivity;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.myaccount.sign.SignUpActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AccountBase {

	/**
	 * Types both fields and presses sign in. Callers read the outcome from the latest dialog, the
	 * latest toast or whether the screen is finishing.
	 */
	private void signInWith(SignInActivity signIn, String email, String password) {
		type(signIn, R.id.txt_email, email);
		type(signIn, R.id.txt_password, password);
		click(signIn, R.id.btn_sign_in);
	}

	@Test
	public void emailSignInShowsTheAccountAndOpensSignRequiredRows() {
		MainActivity main = main();
		// Row 2 needs an account, so while signed out it opens the sign-in screen.
		openRow(main, 2, SignInActivity.class);

		SignInActivity signIn = openRow(main, 0, SignInActivity.class);
		signInWith(signIn, "reader@", "reader123");
		assertEquals(signIn.getString(R.string.str_please_enter_a_valid_email), dialogTexts().get(0));
		ok();
		// A password of only spaces counts as empty and is refused before any request is sent.
		signInWith(signIn, "reader@example.com", "  ");
		assertEquals(signIn.getString(R.string.str_sign_in_enter_password), dialogTexts().get(0));
		ok();
		// No toast yet, so both refusals so far came from local checks.
		assertNull(toast());
		signInWith(signIn, "reader@example.com", "wrong1");
		assertEquals("The password is incorrect.", toast());
		signInWith(signIn, "nobody@example.com", "reader123");
		assertEquals("There is no account with this email.", toast());
		assertFalse(signIn.isFinishing());

		signInWith(signIn, "reader@example.com", "reader123");
		assertTrue(signIn.isFinishing());
		assertEquals("reader123", SignInData.getPassword(signIn));
		backToMain();
		ListView list = myAccount(main);
		assertEquals("Reader", texts(list).get(0));
		// Once signed in, row 2 of the account list opens the invite-friends fragment instead of
		// sign-in.
		shadowOf(list).performItemClick(2);
		settle();
		assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof InviteFriendsFragment));
	}

	@Test
	public void theDeviceLimitListsTheDevicesAndOneRemovedLetsSignInThrough() throws Exception {
		// The seeded tablet plus these two phones give the reader three devices, and the dialog
		// message reports three as the limit.
		otherDeviceSignsIn("phone-1");
		otherDeviceSignsIn("phone-2");
		SignInActivity signIn = openRow(main(), 0, SignInActivity.class);
		signInWith(signIn, "reader@example.com", "reader123");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DeviceLimitDialog);
		// Between the title and message and the Cancel and Sign in buttons, the dialog lists each
		// device as a name, a platform and a sign-out button. The tablet's row shows its name
		// rather than its number.
		assertEquals(Arrays.asList("Device Limit", String.format(signIn.getString(R.string.str_dialog_device_limit_message), "3"),
				"Reader's tablet", "ANDROID", "Sign out", "phone-1", "ANDROID", "Sign out", "phone-2", "ANDROID", "Sign out",
				"Cancel", "Sign in"), texts(dialog.getWindow().getDecorView()));
		// Sign in stays disabled, and nothing is stored, until a device is removed.
		assertFalse(dialog.findViewById(R.id.btn_dialog_right).isEnabled());
		assertEquals(0, (int) SignInData.getCustomerId(signIn));

		ListView devices = dialog.findViewById(R.id.listView);
		// Row 1 is phone-1. Removing it shrinks both the server list and the dialog to two entries
		// and enables Sign in.
		devices.getChildAt(1).findViewById(R.id.btn_sign_out).performClick();
		settle();
		assertEquals(Arrays.asList("seed-tablet-1", "phone-2"), readerDeviceNumbers());
		assertEquals(2, devices.getAdapter().getCount());
		assertTrue(dialog.findViewById(R.id.btn_dialog_right).isEnabled());

		dialog.findViewById(R.id.btn_dialog_right).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertEquals(1, (int) SignInData.getCustomerId(signIn));
		assertTrue(signIn.isFinishing());
		// The retried sign-in adds this device at the end of the list.
		assertEquals(Arrays.asList("seed-tablet-1", "phone-2", THIS_DEVICE), readerDeviceNumbers());
	}

	@Test
	public void theRowOfThisDeviceSignsItOut() throws Exception {
		signIn("reader@example.com", "reader123");
		ProfileActivity screen = start(ProfileActivity.class, null);
		// The dialog is shown straight over a signed-in screen; its two rows are the seeded tablet
		// and this device.
		DeviceLimitDialog dialog = new DeviceLimitDialog(screen);
		dialog.show();
		settle();
		ListView devices = dialog.findViewById(R.id.listView);
		assertEquals(2, devices.getAdapter().getCount());
		// Row 1 is this device. Pressing its sign-out closes the dialog and signs this device out
		// both here and on the server.
		devices.getChildAt(1).findViewById(R.id.btn_sign_out).performClick();
		settle();
		assertFalse(dialog.isShowing());
		assertEquals(0, (int) SignInData.getCustomerId(screen));
		assertEquals(Arrays.asList("seed-tablet-1"), readerDeviceNumbers());
	}

	@Test
	public void forgottenPasswordSendsTheEmailAndShowsTheAnswer() {
		SignInActivity signIn = openRow(main(), 0, SignInActivity.class);
		click(signIn, R.id.btn_forget_password);
		ForgotPasswordActivity forgot = next(signIn, ForgotPasswordActivity.class);
		// An address without @ is refused locally with a dialog. An unknown address reaches the
		// server and comes back as a toast, and the screen stays open.
		type(forgot, R.id.txt_email, "reader.example.com");
		click(forgot, R.id.btn_send);
		assertEquals(forgot.getString(R.string.str_please_enter_a_valid_email), dialogTexts().get(0));
		ok();
		type(forgot, R.id.txt_email, "nobody@example.com");
		click(forgot, R.id.btn_send);
		assertEquals("There is no account with this email.", toast());
		assertFalse(forgot.isFinishing());
		type(forgot, R.id.txt_email, "reader@example.com");
		click(forgot, R.id.btn_send);
		assertEquals("We sent a link to reset your password to reader@example.com.", dialogTexts().get(0));
		ok();
		assertTrue(forgot.isFinishing());

		// Sign-up offers it too.
		SignUpActivity signUp = start(SignUpActivity.class, null);
		click(signUp, R.id.btn_forget_password);
		next(signUp, ForgotPasswordActivity.class);
	}

	@Test
	public void mainSignsInAgainAtStartAndE012OpensSignInOnce() throws Exception {
		signIn("reader@example.com", "reader123");
		Appboy.getInstance(RuntimeEnvironment.getApplication()).changeUser(null);
		main();
		assertEquals("1", Appboy.getInstance(RuntimeEnvironment.getApplication()).getUserId());

		// The reader's tablet removes this device; two requests in flight then hear E012.
		String id = readerDevices().getJSONObject(1).getString("deviceId");
		// Index 1 of the reader's device list is this device, added after the seeded tablet when
		// signIn ran. Deleting it as the tablet is what the two requests below then hear about.
		api("POST", "/api/account/device/delete?deviceNumber=seed-tablet-1&customerId=1&deviceId=" + id);
		Application app = RuntimeEnvironment.getApplication();
		// Both requests are sent before settling, so both answers arrive. The app must still react
		// only once: one toast, a cleared customer id and one sign-in screen started with SIGN_OUT
		// set.
		new RSHttpRequeter(app).RequestProfileInfo(IGNORE);
		new RSHttpRequeter(app).RequestPushNotification(IGNORE);
		settle();
		assertEquals("This device was signed out of the account. Please sign in again.", toast());
		assertEquals(0, (int) SignInData.getCustomerId(app));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("SIGN_OUT", false));
		// No second sign-in screen was started for the second answer.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
	}
}
