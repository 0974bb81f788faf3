/*
 * Drives the profile screen end to end against the stub server. Each test signs in, opens the
 * profile from the main screen's account list, acts on it, and then checks both what the screen
 * shows and what the server's profile now holds. Profiles are read back through the API as the
 * seeded tablet, so a value saved from this device only counts once it has reached the server. The
 * nested Gallery provider answers the content lookups the picture chooser makes, using the file
 * path each test puts in its static field.
 */
package com.bravelor.spottoon.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.appboy.Appboy;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.sign.ChangePasswordActivity;
import com.bravelor.spottoon.myaccount.sign.GalleryPickerActivity;
import com.bravelor.spottoon.myaccount.sign.ProfileActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

public class ProfileTest extends AccountBase {
	/**
	 * Set by profile() or by the test, so later steps can go back to the main screen and read its
	 * account list after the profile finishes.
	 */
	private MainActivity main;

	/** The device's gallery, another program: it knows where each picture's file is. */
	public static class Gallery extends ContentProvider {
		/**
		 * Path returned by every query. Tests set it before registering the provider, and null
		 * makes every lookup come back empty.
		 */
		static String file;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uses the caller's projection as the columns and adds one value per row, so it
			// expects a one-column projection: MatrixCursor.addRow rejects a row whose length
			// differs from the column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (file != null) {
				cursor.addRow(new Object[] {file});
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Signs in as the seeded reader, then opens row 1 of the main screen's list, which the tests
	 * expect to lead to ProfileActivity; main is set here as a side effect.
	 */
	private ProfileActivity profile() {
		signIn("reader@example.com", "reader123");
		main = main();
		return openRow(main, 1, ProfileActivity.class);
	}

	/**
	 * Asks as the seeded tablet for customer 1, so it returns the server's copy whatever this
	 * device has stored.
	 */
	private JSONObject serverProfile() throws Exception {
		return api("GET", "/api/account/profile?deviceNumber=seed-tablet-1&customerId=1").getJSONObject("rows");
	}

	/**
	 * Opens the picture popup from the profile image button and clicks the given option inside the
	 * latest popup window, so the profile must be the screen in front.
	 */
	private void pictureMenu(ProfileActivity profile, int button) {
		profile.findViewById(R.id.btn_user_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		settle();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theServersCopyReplacesTheStoredOneAndEachGuideShowsOnce() throws Exception {
		signIn("reader@example.com", "reader123");
		// The nickname changes on the server before the main screen loads, so the profile must
		// show the server's value rather than the one saved at sign-in.
		api("POST", "/api/account/nickname/update?deviceNumber=seed-tablet-1&customerId=1&name=Tablet_name");
		main = main();
		ProfileActivity profile = openRow(main, 1, ProfileActivity.class);
		assertEquals("Tablet_name", text(profile, R.id.txt_user_nick_name));
		assertTrue(texts(profile.findViewById(android.R.id.content)).contains("reader@example.com"));

		// The first guide shows at once, and the nickname guide waits its turn.
		assertTrue(shown(profile, R.id.layout_tutoial));
		assertFalse(shown(profile, R.id.layout_tutoial_nickname));
		// After 2600 ms the first guide has gone and the nickname guide has replaced it. Another
		// 3100 ms hides that one too, and both are then recorded as seen.
		advance(2600);
		assertFalse(shown(profile, R.id.layout_tutoial));
		assertTrue(shown(profile, R.id.layout_tutoial_nickname));
		advance(3100);
		assertFalse(shown(profile, R.id.layout_tutoial_nickname));
		assertTrue(profile.getPreferencesTutorial("Profile") && profile.getPreferencesTutorial("ProfileNickname"));

		// A second profile screen reads the stored flags, so neither guide appears even after 600
		// ms.
		ProfileActivity again = start(ProfileActivity.class, null);
		advance(600);
		assertFalse(shown(again, R.id.layout_tutoial) || shown(again, R.id.layout_tutoial_nickname));
	}

	@Test
	public void aProfileWithoutAPictureStillShows() throws Exception {
		// Removes customer 1's picture on the server before sign-in, so the screen loads with no
		// image path.
		StubServer.clearProfileImage(1);
		ProfileActivity profile = profile();
		assertEquals("Reader", text(profile, R.id.txt_user_nick_name));
		assertTrue(shown(profile, R.id.btn_change_password));
	}

	@Test
	public void aNicknameIsFilteredCheckedThenSaved() throws Exception {
		ProfileActivity profile = profile();
		click(profile, R.id.txt_user_nick_name);
		EditText field = profile.findViewById(R.id.txt_enter_nickname);
		assertEquals("Reader", field.getText().toString());
		field.setText("");
		// Appending text that holds a space and an exclamation mark leaves the field empty and
		// raises the format toast, so the filter drops the whole insertion rather than only the
		// bad characters.
		field.append("Ink well!");
		assertEquals("", field.getText().toString());
		assertEquals(profile.getString(R.string.str_sign_up_popup_nickname_format), toast());
		// Only the first 20 of the 26 letters are kept, which caps a nickname at 20 characters.
		field.append("abcdefghijklmnopqrstuvwxyz");
		assertEquals("abcdefghijklmnopqrst", field.getText().toString());

		field.setText("Inkwell");
		// The check button both checks and saves. A taken name shows the already-used dialog and
		// leaves the server at "Reader". A free name updates the label, the stored sign-in data
		// and the server in one step.
		click(profile, R.id.btn_nickname_check);
		assertEquals(profile.getString(R.string.str_sign_up_popup_nickname_already), dialogTexts().get(0));
		ok();
		assertEquals("Reader", serverProfile().getString("nickName"));

		field.setText("Reader_2");
		click(profile, R.id.btn_nickname_check);
		assertEquals("Reader_2", text(profile, R.id.txt_user_nick_name));
		assertEquals("Reader_2", SignInData.getNickName(profile));
		assertEquals("Reader_2", serverProfile().getString("nickName"));
		profile.finish();
		backToMain();
		// After the profile finishes, the first text of the main screen's account list shows the
		// new name.
		assertEquals("Reader_2", texts(myAccount(main)).get(0));
	}

	@Test
	public void aPictureIsUploadedOrPickedFromTheDefaultsOrRemoved() throws Exception {
		ProfileActivity profile = profile();
		File picture = File.createTempFile("picture", ".png");
		// These bytes are written to the gallery file and later compared, byte for byte, with what
		// the upload URL serves.
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
		Files.write(picture.toPath(), bytes);
		Gallery.file = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		pictureMenu(profile, R.id.btn_choose);
		IntentForResult choose = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, choose.intent.getAction());
		// Robolectric does not deliver results by itself, so the pick is handed back by hand with
		// a media URI. The profile looks up its file through Gallery and uploads it.
		shadowOf(profile).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		settle();
		String uploaded = serverProfile().getString("profileImagePath");
		// Uploads are served under the stub server's /images/upload/ path. The path is passed as
		// the assertion message, so a failure shows it.
		assertTrue(uploaded, uploaded.startsWith(server.baseUrl() + "/images/upload/"));
		assertEquals(uploaded, SignInData.getProfileImagePath(profile));
		try (InputStream in = new URL(uploaded).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}

		pictureMenu(profile, R.id.btn_spottoon);
		IntentForResult defaults = shadowOf(profile).getNextStartedActivityForResult();
		// The defaults picker is started with the same intent the profile sent, so its result can
		// be returned against that request.
		GalleryPickerActivity picker = start(GalleryPickerActivity.class, defaults.intent);
		GridView grid = picker.findViewById(R.id.gridView);
		// Item 1 of the grid is the second entry of the server's default image list. Clicking it
		// finishes the picker with that path as its result.
		assertEquals(api("GET", "/api/common/defaultImage").getJSONArray("rows").get(1), grid.getAdapter().getItem(1));
		shadowOf(grid).performItemClick(1);
		assertTrue(picker.isFinishing());
		shadowOf(profile).receiveResult(defaults.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		assertEquals(grid.getAdapter().getItem(1), serverProfile().getString("profileImagePath"));

		pictureMenu(profile, R.id.btn_remove);
		// Removing stores an empty path, and the account list then falls back to the
		// account_profile1 drawable.
		assertEquals("", serverProfile().getString("profileImagePath"));
		profile.finish();
		backToMain();
		ImageView shownInMyAccount = myAccount(main).getChildAt(1).findViewById(R.id.iv_user_img);
		assertEquals(R.drawable.account_profile1, shadowOf(shownInMyAccount.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPickTheGalleryHasNoFileForUploadsNothing() throws Exception {
		ProfileActivity profile = profile();
		// With no file set, the gallery query returns an empty cursor.
		Gallery.file = null;
		Robolectric.setupContentProvider(Gallery.class, "media");
		pictureMenu(profile, R.id.btn_choose);
		IntentForResult choose = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		settle();
		// Nothing is uploaded and the screen stays open, so the server keeps the default1.png path
		// it was seeded with.
		assertFalse(profile.isFinishing());
		assertEquals(server.baseUrl() + "/images/profile/default1.png", serverProfile().getString("profileImagePath"));
	}

	@Test
	public void thePasswordChangesAfterTheLocalChecksAndTheServers() throws Exception {
		ProfileActivity profile = profile();
		click(profile, R.id.btn_change_password);
		ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
		// Each row holds the current password, the new one, the confirmation and the dialog text
		// expected. The rows cover a wrong current password, "newpass" (which fails the sign-up
		// password rule) and two new passwords that differ.
		String[][] refused = {
				{"reader12x", "newpass1", "newpass1", change.getString(R.string.str_change_passwd_current)},
				{"reader123", "newpass", "newpass", change.getString(R.string.str_sign_up_popup_password)},
				{"reader123", "newpass1", "newpass2", change.getString(R.string.str_change_passwd_match)},
		};
		for (String[] step : refused) {
			type(change, R.id.txt_current_password, step[0]);
			type(change, R.id.txt_enter_new_password, step[1]);
			type(change, R.id.txt_confirm_new_password, step[2]);
			click(change, R.id.btn_change_password);
			assertEquals(step[3], dialogTexts().get(0));
			ok();
		}
		// The fields still hold the last refused row: reader123, newpass1 and newpass2. Typing
		// newpass2 into the new field makes the pair match, so only these two fields are retyped.
		type(change, R.id.txt_confirm_new_password, "newpass2");
		type(change, R.id.txt_enter_new_password, "newpass2");
		click(change, R.id.btn_change_password);
		assertTrue(change.isFinishing());
		assertEquals("newpass2", SignInData.getPassword(change));
		// Clears the Appboy user and starts the main screen again, to check that sign-in at
		// start-up sets the user id back to the customer id "1".
		Appboy.getInstance(change).changeUser(null);
		main();
		assertEquals("1", Appboy.getInstance(change).getUserId());

		// Changed meanwhile on the tablet, the old password no longer matches on the server.
		api("POST", "/api/account/changepassword?deviceNumber=seed-tablet-1&customerId=1&oldPassword=newpass2&newPassword=tablet99");
		// The screen still trusts newpass2 locally, but the server refuses it. The refusal shows
		// as a toast, the screen stays open and the stored password is unchanged.
		ChangePasswordActivity again = start(ChangePasswordActivity.class, null);
		type(again, R.id.txt_current_password, "newpass2");
		type(again, R.id.txt_enter_new_password, "newpass3");
		type(again, R.id.txt_confirm_new_password, "newpass3");
		click(again, R.id.btn_change_password);
		assertEquals("The current password is incorrect.", toast());
		assertFalse(again.isFinishing());
		assertEquals("newpass2", SignInData.getPassword(again));
	}

	@Test
	public void signOutClearsTheAccountHereAndOnTheServer() throws Exception {
		ProfileActivity profile = profile();
		click(profile, R.id.btn_sing_out);
		assertTrue(profile.isFinishing());
		assertEquals(0, (int) SignInData.getCustomerId(profile));
		// Signing out resets the stored customer id to 0 and removes this device from the reader's
		// device list on the server.
		assertFalse(readerDeviceNumbers().contains(THIS_DEVICE));
		backToMain();
		// The account list's first row goes back to the sign-in title.
		assertEquals(profile.getString(R.string.str_title_sign_in), texts(myAccount(main)).get(0));
	}
}
