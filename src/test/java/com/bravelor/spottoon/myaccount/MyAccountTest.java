/*
 * Drives the account tab of MainActivity and the screens its menu opens. Each screen is checked as
 * a fragment stacked on the main activity and, where one exists, as its own activity. A screen is
 * opened by clicking its row index in the menu list, and the newest fragment in the support
 * manager is taken to be the screen on top. Rows inside a list are found from a shown text,
 * climbed up to the list's direct child. Results are checked through the views, StubServer, the
 * clipboard and started intents.
 */
package com.bravelor.spottoon.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.DeepLinkActivity;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.SplashActivity;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.detail.DescriptionMoreActivity;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.paymenthistory.PaymentHistoryActivity;
import com.bravelor.spottoon.myaccount.sign.ProfileActivity;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.myaccount.termsandprivacy.TermsAndPrivacyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/** The account menu and the screens it opens, in their fragment and activity forms. */
public class MyAccountTest extends AppTest {
	/**
	 * Menu row positions. The screens at INVITE, PAYMENTS, PUSH and SETTINGS need a sign-in;
	 * NOTICES, FAQ and TERMS open signed out.
	 */
	private static final int INVITE = 2, PAYMENTS = 3, PUSH = 4, SETTINGS = 5, NOTICES = 6, FAQ = 7, TERMS = 8;

	/**
	 * Starts MainActivity without an intent and switches to the account tab.
	 */
	private MainActivity menu() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.layout_tab_myaccount).performClick();
		settle();
		return main;
	}

	/**
	 * The last fragment in the manager is read as the one on top, which holds only while screens
	 * are added above the menu.
	 */
	private static Fragment top(MainActivity main) {
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		return all.get(all.size() - 1);
	}

	private ListView menuList(MainActivity main) {
		return fragment(main.getSupportFragmentManager(), MyAccountFragment.class).getView().findViewById(R.id.listView);
	}

	/**
	 * Clicks a menu row through the list's item click, lets the screen open and returns its root
	 * view.
	 */
	private View open(MainActivity main, int row) {
		shadowOf(menuList(main)).performItemClick(row);
		settle();
		return top(main).getView();
	}

	/** The row of a list that shows the text. */
	private static View row(View list, String text) {
		// Climbs from the label until its parent is the list itself, so the result is the list's
		// direct child that holds the text.
		View v = withText(list, text);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// asset as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void signedOutMenuSendsAccountRowsToSignIn() {
		MainActivity main = menu();
		ListView list = menuList(main);
		assertEquals(Arrays.asList("Sign In"), texts(list.getChildAt(0)));
		// Signed out, row 0 reads Sign In and row 1 shows no text.
		assertEquals(Collections.emptyList(), texts(list.getChildAt(1)));
		shadowOf(list).performItemClick(0);
		next(main, SignInActivity.class);
		// Each account-only row sends the user to sign in and leaves the menu on top instead of
		// opening its screen.
		for (int row : new int[]{INVITE, PAYMENTS, PUSH, SETTINGS}) {
			shadowOf(list).performItemClick(row);
			settle();
			next(main, SignInActivity.class);
			assertTrue(top(main) instanceof MyAccountFragment);
		}
		open(main, NOTICES);
		// Notices need no sign-in.
		assertTrue(top(main) instanceof NoticesFragment);
	}

	@Test
	public void signedInMenuShowsTheProfileAndStayConnectedLinks() {
		signIn("reader@example.com", "reader123");
		MainActivity main = menu();
		ListView list = menuList(main);
		assertEquals(Collections.emptyList(), texts(list.getChildAt(0)));
		// Signed in, row 0 goes blank, and row 1 shows the profile name and opens the profile.
		assertEquals(Arrays.asList("Reader"), texts(list.getChildAt(1)));
		shadowOf(list).performItemClick(1);
		next(main, ProfileActivity.class);

		// Selecting the last row and letting 100 ms pass lays out the bottom of the list, so the
		// Stay Connected row exists as a child.
		list.setSelection(list.getCount() - 1);
		advance(100);
		View stay = row(list, "Stay Connected");
		int[] buttons = {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_instagram};
		int[] urls = {R.string.str_url_facebook, R.string.str_url_twitter, R.string.str_url_instagram};
		for (int i = 0; i < buttons.length; i++) {
			stay.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			// Each social button must start a VIEW intent whose data is exactly its URL string.
			assertEquals(main.getString(urls[i]), intent.getDataString());
		}
		// The last laid-out child is the footer.
		assertEquals(Arrays.asList("All rights reserved."), texts(list.getChildAt(list.getChildCount() - 1)));
	}

	@Test
	public void deepLinksOpenGoldenKeysAndNoticesOnceOnly() {
		signIn("reader@example.com", "reader123");
		String[] subs = {"goldenkeys", "notices"};
		Class<?>[] screens = {InviteFriendsFragment.class, NoticesFragment.class};
		for (int i = 0; i < subs.length; i++) {
			DeepLinkActivity link = start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("spottoon://profile/" + subs[i])));
			MainActivity main = next(link, MainActivity.class);
			assertTrue(screens[i].isInstance(top(main)));
			// After going back and reopening the account tab, the menu must be on top, so a deep
			// link opens its screen once and is not replayed.
			main.onBackPressed();
			settle();
			main.findViewById(R.id.layout_tab_myaccount).performClick();
			settle();
			assertTrue(top(main) instanceof MyAccountFragment);
		}
	}

	@Test
	public void inviteFriendsShowsTheLinkCopiesItAndOpensTheTerms() {
		signIn("reader@example.com", "reader123");
		MainActivity main = menu();
		View screen = open(main, INVITE);
		// The invite link is the stub server's base URL followed by the account's invite path.
		String url = server.baseUrl() + "/invite/READER01";
		List<String> shown = texts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(url, "2", "Inkwell has joined", "Mar 10, 2099")));

		screen.findViewById(R.id.txt_user_code).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		// Clicking the code copies the full link, not just the code, and confirms with a dialog.
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		screen.findViewById(R.id.txt_terms).performClick();
		settle();
		DescriptionMoreActivity terms = next(main, DescriptionMoreActivity.class);
		// The terms open as DescriptionMoreActivity, whose MORE extra holds the invite terms text.
		assertTrue(terms.getIntent().getStringExtra("MORE").startsWith("Invite a friend with your invite link."));
	}

	@Test
	public void paymentHistoryIsEmptyUntilPaidThenPagesTenAtATime() {
		signIn("friend@example.com", "friend123");
		MainActivity main = menu();
		View screen = open(main, PAYMENTS);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty).getVisibility());
		// Going back first means the later open builds a new screen that reads the payments marked
		// below.
		main.onBackPressed();
		settle();

		long[] episodes = {1101, 1102, 1103, 1104, 1105, 1106, 1201, 1202, 1203, 1204, 1205, 1206};
		for (long episode : episodes) {
			StubServer.markPaid(2, episode);
		}
		screen = open(main, PAYMENTS);
		assertEquals(View.GONE, screen.findViewById(R.id.layout_empty).getVisibility());
		ExpandableListView list = screen.findViewById(R.id.expandableListView);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Twelve paid episodes land in one group, of which the first page shows ten.
		assertEquals(10, list.getExpandableListAdapter().getChildrenCount(0));

		for (int i = 0; i < 3; i++) {
			// Each pass is an upward fling: down at y 400, then ten moves 40 pixels and 20 ms
			// apart up to y 0, then the up. After that, 1000 ms pass for a page to load.
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
			for (int j = 1; j <= 10; j++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 20, MotionEvent.ACTION_MOVE, 100, 400 - j * 40, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
			advance(1000);
		}
		// The first ten plus the remaining two make 12 in the same group.
		assertEquals(12, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void aPaymentHistoryRefreshThatFailsLeavesNoStaleGroups() {
		signIn("reader@example.com", "reader123");
		// Both the fragment form opened from the menu and the standalone activity are checked, the
		// activity through its content view.
		View[] forms = {open(menu(), PAYMENTS), start(PaymentHistoryActivity.class, null).findViewById(android.R.id.content)};
		// With the server stopped, every refresh request fails.
		server.stop();
		for (View screen : forms) {
			startPull(screen.findViewById(R.id.swipyrefreshlayout));
			settle();
			ExpandableListView list = screen.findViewById(R.id.expandableListView);
			// Measuring and laying out at 480 by 800 lets getCount reflect the adapter after the
			// failed refresh. Zero means no group from the earlier load is kept.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
			assertEquals(0, list.getCount());
		}
	}

	/**
	 * The checkbox in the notification row that has this title.
	 */
	private static CheckBox pushSwitch(View list, String title) {
		return row(list, title).findViewById(R.id.checkbox);
	}

	@Test
	public void notificationSwitchGoesToTheServerAndTheListReloads() {
		signIn("reader@example.com", "reader123");
		MainActivity main = menu();
		View list = open(main, PUSH).findViewById(R.id.listView);
		assertTrue(pushSwitch(list, "Replies").isChecked());
		assertTrue(pushSwitch(list, "New Releases").isChecked());
		pushSwitch(list, "Replies").performClick();
		settle();
		// The switch stays off after the round trip, so the reloaded list carries the server's new
		// value.
		assertFalse(pushSwitch(list, "Replies").isChecked());

		// A fresh activity form reads the settings from the server and must agree: Replies off,
		// New Releases still on.
		NotificationSettingsActivity again = start(NotificationSettingsActivity.class, null);
		View activityList = again.findViewById(R.id.listView);
		assertFalse(pushSwitch(activityList, "Replies").isChecked());
		assertTrue(pushSwitch(activityList, "New Releases").isChecked());
	}

	@Test
	public void settingsChangeAutoUseRemoveADeviceAndSignOut() throws Exception {
		// A newer app version is set at the stub server and the splash screen runs first, so that
		// settings can show the update notice.
		StubServer.setAppVersion(2, false);
		start(SplashActivity.class, null);
		advance(500);
		signIn("reader@example.com", "reader123");
		MainActivity main = menu();
		View screen = open(main, SETTINGS);
		View settings = screen.findViewById(R.id.listView);
		assertTrue(withText(settings, "A new update is available").isShown());
		CheckBox autoUse = row(settings, "Auto-redeem Golden Keys").findViewById(R.id.checkbox);
		assertFalse(autoUse.isChecked());
		autoUse.performClick();
		settle();
		assertTrue(autoUse.isChecked());

		View devices = screen.findViewById(R.id.listView_device);
		// Two devices are listed before the tablet is removed.
		assertTrue(withText(settings, "2 devices signed in").isShown());
		row(devices, "Reader's tablet").findViewById(R.id.btn_sign_out).performClick();
		settle();
		// withText returns null here, so the removed device's row is gone.
		assertEquals(null, withText(devices, "Reader's tablet"));

		SettingsActivity again = start(SettingsActivity.class, null);
		assertTrue(((CheckBox) row(again.findViewById(R.id.listView), "Auto-redeem Golden Keys").findViewById(R.id.checkbox)).isChecked());
		// The activity form shows the kept auto-redeem setting and one device: this phone's name,
		// its platform and its sign-out button.
		assertEquals(Arrays.asList(again.getPhoneName(), "ANDROID", "Sign out"), texts(again.findViewById(R.id.listView_device)));

		((ListView) devices).getChildAt(0).findViewById(R.id.btn_sign_out).performClick();
		settle();
		// Signing out the first device clears the stored customer id to 0 and returns the menu to
		// its signed-out Sign In row.
		assertEquals(0, (int) SignInData.getCustomerId(main));
		assertTrue(top(main) instanceof MyAccountFragment);
		assertEquals(Arrays.asList("Sign In"), texts(menuList(main).getChildAt(0)));
	}

	@Test
	public void theSettingsActivityCountsTheDevicesLeftAfterARemoval() {
		signIn("reader@example.com", "reader123");
		SettingsActivity screen = start(SettingsActivity.class, null);
		row(screen.findViewById(R.id.listView_device), "Reader's tablet").findViewById(R.id.btn_sign_out).performClick();
		settle();
		// The count line follows the removal: two devices before, one after.
		assertTrue(withText(screen.findViewById(R.id.listView), "1 devices signed in").isShown());
	}

	@Test
	public void noticesListTitlesAndDatesAndOpenTheirBodies() {
		MainActivity main = menu();
		ExpandableListView list = open(main, NOTICES).findViewById(R.id.expandableListView);
		assertEquals(Arrays.asList("Maintenance", "Mar 20, 2017", "Spring Festival", "Mar 01, 2017", "Welcome", "Jan 02, 2017"), texts(list));
		// Clicking flat position 1, the second group's header, expands it, so its child appears at
		// position 2 with the body's WebView.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		advance(100);
		assertTrue(list.isGroupExpanded(1));
		WebView body = (WebView) ((ViewGroup) list.getChildAt(2)).findViewById(R.id.webview);
		// The body is loaded with loadDataWithBaseURL and checked through the shadow's record of
		// the last call.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Free episodes every day"));
	}

	@Test
	public void faqSectionsCollapseAndEachEntryOpensItsAnswer() {
		MainActivity main = menu();
		View screen = open(main, FAQ);
		ViewGroup column = screen.findViewById(R.id.layout_parent);
		assertEquals(Arrays.asList("General", "Payment", "Other"), texts(column));
		// Clicking a section header toggles its entries open beneath it; a second click at the end
		// closes them again.
		row(column, "Payment").performClick();
		assertEquals(Arrays.asList("General", "Payment", "What is a golden key?", "Where can I see my purchases?", "Can I get a refund?", "Other"), texts(column));
		View entry = row(column, "Can I get a refund?");
		WebView answer = entry.findViewById(R.id.webview);
		// An entry's answer stays hidden until the entry itself is clicked.
		assertFalse(answer.isShown());
		entry.performClick();
		assertTrue(answer.isShown());
		assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("within seven days"));
		row(column, "Payment").performClick();
		assertEquals(Arrays.asList("General", "Payment", "Other"), texts(column));
	}

	@Test
	public void screensLeftBeforeTheirAnswersArriveLetTheMenuGoOn() {
		signIn("reader@example.com", "reader123");
		MainActivity main = menu();
		for (int screen : new int[]{FAQ, PUSH, INVITE, SETTINGS}) {
			// The requests wait until the reader has gone back to the menu.
			List<Runnable> held = new ArrayList<>();
			// Every AsyncTask the screen starts is queued in held. Running them after
			// onBackPressed delivers the answers to a screen already left, and the menu must still
			// end up on top.
			ShadowPausedAsyncTask.overrideExecutor(held::add);
			open(main, screen);
			main.onBackPressed();
			advance(1000);
			held.forEach(Runnable::run);
			settle();
			assertTrue(top(main) instanceof MyAccountFragment);
		}
	}

	@Test
	public void termsAndPrivacyTabsShowTheAssets() throws Exception {
		MainActivity main = menu();
		View screen = open(main, TERMS);
		ViewPager pager = screen.findViewById(R.id.pager);
		ViewGroup tabs = screen.findViewById(R.id.layout_scroll_btn_parent);
		assertEquals(2, pager.getAdapter().getCount());
		// The first page must show the whole text of the TermsOfUse.txt asset.
		assertTrue(texts(pager).contains(asset("TermsOfUse.txt")));
		// Clicking the second tab button moves the pager to page 1 and moves the selection from
		// the first button to the second.
		tabs.getChildAt(1).performClick();
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertTrue(texts(pager).contains(asset("PrivacyPolicy.txt")));
	}

	@Test
	public void needMoreHelpSendsOnlyANonBlankMessage() {
		signIn("reader@example.com", "reader123");
		MainActivity main = menu();
		open(main, FAQ).findViewById(R.id.btn_need_more_help).performClick();
		NeedMoreHelpActivity help = next(main, NeedMoreHelpActivity.class);
		EditText message = help.findViewById(R.id.txt_message);
		message.setText("   ");
		help.findViewById(R.id.btn_send).performClick();
		settle();
		// Whitespace alone sends nothing, and a message that is sent is trimmed at both ends.
		assertEquals(Collections.emptyList(), StubServer.counsel(1));
		message.setText("  Where is my episode  ");
		help.findViewById(R.id.btn_send).performClick();
		settle();
		assertEquals(Arrays.asList("Where is my episode"), StubServer.counsel(1));
	}

	@Test
	public void activityFormsShowTheSameServerData() {
		signIn("reader@example.com", "reader123");
		// Each activity form is paired with one text it must show, from server data or assets,
		// checked in its content view.
		Object[][] forms = {
				{InviteFriendsActivity.class, server.baseUrl() + "/invite/READER01"},
				{PaymentHistoryActivity.class, "Iron Tide - 5. The Captain"},
				{NoticesActivity.class, "Spring Festival"},
				{FAQActivity.class, "Other"},
				{TermsAndPrivacyActivity.class, "Privacy Policy"},
		};
		for (Object[] form : forms) {
			@SuppressWarnings("unchecked")
			BaseActivity screen = start((Class<BaseActivity>) form[0], null);
			List<String> shown = texts(screen.findViewById(android.R.id.content));
			assertTrue(form[0] + " " + shown, shown.contains(form[1]));
		}
	}
}
