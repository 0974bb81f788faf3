/*
 * Adds account-screen steps on top of AppTest. main opens MainActivity and keeps its controller,
 * which backToMain later reuses, so main must run first. myAccount and openRow go through the My
 * account tab's list, and the dialog and toast helpers read what Robolectric showed last. api,
 * readerDevices and otherDeviceSignsIn call the stub server directly over HTTP, acting as the
 * reader's other device.
 */
package com.bravelor.spottoon.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.MyAccountFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the account tests: the main screen's My account tab, dialogs, and other devices. */
abstract class AccountBase extends AppTest {
	private ActivityController<MainActivity> mainController;

	MainActivity main() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return mainController.get();
	}

	/** The main screen comes back to the front, as when the screen over it closes. */
	void backToMain() {
		// Pausing and resuming the same instance runs its resume code again, as returning from
		// another screen would.
		mainController.pause().resume();
		settle();
	}

	ListView myAccount(MainActivity main) {
		main.findViewById(R.id.layout_tab_myaccount).performClick();
		settle();
		// The fragment may sit inside another fragment's child manager, which fragment() searches
		// too.
		return fragment(main.getSupportFragmentManager(), MyAccountFragment.class).getView().findViewById(R.id.listView);
	}

	<T extends Activity> T openRow(MainActivity main, int position, Class<T> cls) {
		shadowOf(myAccount(main)).performItemClick(position);
		settle();
		return next(main, cls);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty list, not null, when no dialog was shown or the last one was dismissed.
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : new ArrayList<String>();
	}

	/**
	 * Assumes the latest dialog is a support AlertDialog with a positive button, presses that
	 * button and settles.
	 */
	void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A call to the server from outside this app, such as the reader's other device. */
	JSONObject api(String method, String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
		c.setRequestMethod(method);
		// getInputStream throws for an error status, so a failed call ends the test with an
		// exception instead of a parsed body.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The reader's devices as the tablet of the seed data sees them. */
	JSONArray readerDevices() throws Exception {
		// The device number and customer id are the ones the seed data gives the tablet and the
		// reader.
		return api("GET", "/api/account/device?deviceNumber=seed-tablet-1&customerId=1").getJSONArray("rows");
	}

	List<String> readerDeviceNumbers() throws Exception {
		List<String> out = new ArrayList<>();
		JSONArray rows = readerDevices();
		for (int i = 0; i < rows.length(); i++) {
			out.add(rows.getJSONObject(i).getString("deviceNumber"));
		}
		return out;
	}

	/** The reader signs in on another device. */
	void otherDeviceSignsIn(String number) throws Exception {
		// The answer is ignored; what matters is that the server now records the device, named
		// after its number.
		api("GET", "/api/signin?deviceNumber=" + number + "&email=reader@example.com&password=reader123&joinChannel=EMAIL&deviceName=" + number);
	}
}
