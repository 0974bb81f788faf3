/*
 * Drives the book detail screen end to end under Robolectric against StubServer. Each test reaches
 * DetailActivity by tapping a home row or banner in MainActivity, or by starting it with an
 * IntentBookHomeData. It then reads the ExpandableListView's laid-out child rows to check
 * episodes, lock states and footers. Taps go through the list's item-click path, and settle()
 * follows each action so pending work is done before assertions. Starts are read back one intent
 * at a time from the activity's started-activity queue, and the 3000dp height keeps every row of a
 * page laid out as a child view, which the row lookups rely on.
 */
package com.bravelor.spottoon.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.main.MainNewReleaseFragment;
import com.bravelor.spottoon.main.MainTrendingFragment;
import com.bravelor.spottoon.main.newrelease.BannerFragment;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The book screen: its two ways in, seasons and paging, subscribe, share, and opening episodes. */
@Config(qualifiers = "h3000dp")
public class DetailTest extends AppTest {

	/**
	 * Set by home() and read by book() and the subscribe test, which need the MainActivity the
	 * detail screen was opened from.
	 */
	private MainActivity main;

	/**
	 * Starts MainActivity, switches to the home tab and settles, so the tab's fragments have
	 * loaded their rows before any lookup.
	 */
	private MainActivity home() {
		main = start(MainActivity.class, null);
		main.findViewById(R.id.layout_tab_home).performClick();
		settle();
		return main;
	}

	/** Taps the book's row in the home's trending strip. */
	private DetailActivity book(String name) {
		// The matched view is usually a text inside the row, so the walk climbs parents until it
		// reaches the view that carries the click listener. It then returns the DetailActivity
		// that this click started from main.
		View row = withText(fragment(home().getSupportFragmentManager(), MainTrendingFragment.class).getView(), name);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		return next(main, DetailActivity.class);
	}

	private static ExpandableListView list(Activity d) {
		return d.findViewById(R.id.expandableListView);
	}

	/** The episode rows shown, by name. */
	private static List<String> episodes(Activity d) {
		// Child 0 is skipped, and rows with no txt_title view, such as the footer, add nothing.
		List<String> out = new ArrayList<>();
		for (int i = 1; i < list(d).getChildCount(); i++) {
			TextView title = list(d).getChildAt(i).findViewById(R.id.txt_title);
			if (title != null) {
				out.add(title.getText().toString());
			}
		}
		return out;
	}

	private static View row(Activity d, String name) {
		// Searches laid-out children from index 1 with no upper bound, so the named row must be on
		// screen when this is called.
		for (int i = 1; ; i++) {
			if (withText(list(d).getChildAt(i), name) != null) {
				return list(d).getChildAt(i);
			}
		}
	}

	private void tap(Activity d, String name) {
		// The position comes from the list itself, so performItemClick fires the screen's own
		// item-click listener with the same position and id a real tap would give, rather than
		// only clicking the row view.
		View row = row(d, name);
		int at = list(d).getPositionForView(row);
		list(d).performItemClick(row, at, list(d).getItemIdAtPosition(at));
		settle();
	}

	/** The lock column of a row: its text, or the drawable it shows. */
	private static Object lock(Activity d, String name) {
		// Returns an Integer drawable resource id when the lock icon is visible and a String
		// otherwise, so tests compare with R.drawable ids or with text such as "Free".
		View row = row(d, name);
		ImageView icon = row.findViewById(R.id.iv_lock_status);
		if (icon.getVisibility() == View.VISIBLE) {
			return shadowOf(icon.getDrawable()).getCreatedFromResId();
		}
		return ((TextView) row.findViewById(R.id.txt_detail_lock_status)).getText().toString();
	}

	/** What the screen started last: "viewer <episode> <golden key>", "payment <episode>", a class name, or "nothing". */
	private static String opened(Activity d) {
		// getNextStartedActivity removes the intent it returns, so two calls report two different
		// starts, and a call after the only start reports "nothing".
		Intent i = shadowOf(d).getNextStartedActivity();
		if (i == null) {
			return "nothing";
		}
		String cls = i.getComponent().getShortClassName();
		if (cls.endsWith("ToonViewActivity")) {
			// Viewer intents are reduced to the episode id and the golden-key flag, for example
			// "viewer 1101 false" for a free episode opened without a key.
			IntentEpisodeHomeData data = (IntentEpisodeHomeData) i.getSerializableExtra("IntentEpisodeHomeData");
			return "viewer " + data.episodeListData.episodeId + " " + i.getBooleanExtra("isUseGoldenKey", false);
		}
		if (cls.endsWith("PaymentActivity")) {
			return "payment " + i.getLongExtra("episodeId", 0);
		}
		// Any other start yields its bare class name, for example "SignInActivity".
		return cls.substring(cls.lastIndexOf('.') + 1);
	}

	private static AlertDialog dialog(String message) {
		// Fails unless the newest dialog is showing with exactly this message; the returned dialog
		// lets press() pick a button.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	private void press(AlertDialog dialog, int which) {
		// Settles after the click so whatever the button starts or requests has happened before
		// the test checks opened() or toasts.
		dialog.getButton(which).performClick();
		settle();
	}

	private void drag(View v, float from, float to) {
		// Builds one gesture at x = 100: a down at from, five moves 300 ms apart each covering a
		// fifth of the distance, and an up at to after 2000 ms. Going from 1500 to 1300 moves
		// through 1460, 1420, 1380, 1340 and 1300, scrolling the list up to its end. Going from
		// 100 to 600 pulls down on the refresh layout.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, to, 0));
		settle();
	}

	private static View footer(Activity d, int id) {
		// The footer is the list's last laid-out child; it holds both the loading spinner and the
		// end-of-list text.
		return list(d).getChildAt(list(d).getChildCount() - 1).findViewById(id);
	}

	private void newAccount() {
		// Creates the account through the app's own request class with an ignored callback and
		// settles so the server has stored it. It then signs in as that account, which the tests
		// expect to be unsubscribed and to have to pay.
		new RSHttpRequeter(RuntimeEnvironment.getApplication()).RequestSignUp(IGNORE, "new@example.com", "fresh123", "Newcomer", "19900101", "F");
		settle();
		signIn("new@example.com", "fresh123");
	}

	@Test
	public void aHomeRowOpensTheBookWithItsResumeCardAndSeasons() {
		signIn("reader@example.com", "reader123");
		DetailActivity d = book("Iron Tide");
		assertEquals("Iron Tide", text(d, R.id.txt_detail_name));
		assertEquals("Leo Park", text(d, R.id.txt_detail_writers));
		assertEquals("Subscribed", text(d, R.id.txt_subscribed));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_resume_reading).getVisibility());
		assertEquals("Breakwater", ((TextView) d.findViewById(R.id.layout_resume_reading).findViewById(R.id.txt_title)).getText().toString());
		assertEquals(Arrays.asList("High Water", "The Captain", "Night Watch", "Salt and Steel", "Breakwater", "The Storm"), episodes(d));
		assertEquals(View.VISIBLE, row(d, "Breakwater").findViewById(R.id.iv_is_view).getVisibility());
		assertEquals(View.GONE, row(d, "Salt and Steel").findViewById(R.id.iv_is_view).getVisibility());
		assertEquals(R.drawable.btn_lock, lock(d, "High Water"));
		assertEquals(R.drawable.btn_unlock, lock(d, "The Captain"));
		assertEquals(R.drawable.btn_free_rotation, lock(d, "Night Watch"));
		assertEquals("Free", lock(d, "The Storm"));
		// a first page shorter than a page is the whole season
		assertEquals(View.VISIBLE, footer(d, R.id.txt_end_of_the_list).getVisibility());

		// The season picker sits inside the list, so it is found through the list rather than the
		// activity.
		View picker = list(d).findViewById(R.id.layout_sort);
		assertEquals("Season 1", ((TextView) picker.findViewById(R.id.txt_sort)).getText().toString());
		picker.findViewById(R.id.layout_parent).performClick();
		ListView seasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		assertEquals(2, seasons.getCount());
		// Index 1 in the popup is the second season, and the click goes through the popup list's
		// item-click listener.
		seasons.performItemClick(seasons.getChildAt(1), 1, 1);
		settle();
		assertEquals(Arrays.asList("Landfall", "Lighthouse", "Mutiny", "Anchor", "Undertow", "Return"), episodes(d));
		assertEquals("Season 2", ((TextView) list(d).findViewById(R.id.txt_sort)).getText().toString());
		assertEquals("Iron Tide", text(d, R.id.txt_detail_name));
	}

	@Test
	public void aBannerImageOpensItsBookByUrl() {
		// Clicking the pager view tagged 1 opens BannerFragment, whose second image links to a
		// book by URL.
		ViewPager pager = fragment(home().getSupportFragmentManager(), MainNewReleaseFragment.class).getView().findViewById(R.id.pager);
		pager.findViewWithTag(1).performClick();
		settle();
		RecyclerView images = fragment(main.getSupportFragmentManager(), BannerFragment.class).getView().findViewById(R.id.recycler_view);
		images.getChildAt(1).findViewById(R.id.imageView).performClick();
		DetailActivity d = next(main, DetailActivity.class);
		assertEquals("Paper Hearts", text(d, R.id.txt_detail_name));
		// Signed out here, so no resume card is shown, and this book shows no season picker.
		assertEquals(View.GONE, d.findViewById(R.id.layout_resume_reading).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_description).getVisibility());
		assertEquals(Arrays.asList("Paper Heart", "Unfold", "Valley Fold", "Crane", "Fold", "Crease"), episodes(d));
		assertEquals(View.GONE, list(d).findViewById(R.id.layout_sort).getVisibility());
	}

	@Test
	public void aBookOpenedByUrlSwitchesSeasonsAndKeepsTheSeasonOnReload() {
		// Built from a URL path rather than the id form used in the last test of this file.
		Intent intent = new Intent().putExtra("IntentBookHomeData", new IntentBookHomeData("/book/1/11/Iron Tide"));
		// Built through a controller rather than start() so the test can drive pause and resume
		// itself.
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		settle();
		DetailActivity d = controller.get();
		list(d).findViewById(R.id.layout_sort).findViewById(R.id.layout_parent).performClick();
		ListView seasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		seasons.performItemClick(seasons.getChildAt(1), 1, 1);
		settle();
		assertEquals("Landfall", episodes(d).get(0));
		// After resuming, the first row must still be Landfall from season 2, not season 1's High
		// Water.
		controller.pause().resume();
		settle();
		assertEquals("Landfall", episodes(d).get(0));
		assertEquals("Iron Tide", text(d, R.id.txt_detail_name));
	}

	@Test
	public void theListLoadsTheNextPageAtItsEndUntilNoneIsLeft() {
		// Night Courier's first page is ten rows, and the spinner footer shows that more may
		// follow.
		DetailActivity d = book("Night Courier");
		assertEquals(10, episodes(d).size());
		assertEquals(View.VISIBLE, footer(d, R.id.pb_end_of_the_list).getVisibility());
		// Dragging up at the list's end loads the next page, which is appended after the first
		// ten.
		drag(list(d), 1500, 1300);
		assertEquals(Arrays.asList("Dawn", "Red Parcel", "First Run"), Arrays.asList(episodes(d).get(0), episodes(d).get(10), episodes(d).get(11)));
		assertEquals(12, episodes(d).size());
		assertEquals(View.VISIBLE, footer(d, R.id.pb_end_of_the_list).getVisibility());
		// The second drag finds no page left: the count stays at 12 and the footer switches from
		// the spinner to the end-of-list text.
		drag(list(d), 1500, 1300);
		assertEquals(12, episodes(d).size());
		assertEquals(View.VISIBLE, footer(d, R.id.txt_end_of_the_list).getVisibility());
		assertEquals(View.GONE, footer(d, R.id.pb_end_of_the_list).getVisibility());
	}

	@Test
	public void subscribingFollowsTheServerAndShowsInMyLibrary() {
		newAccount();
		DetailActivity d = book("Night Courier");
		// A new account starts unsubscribed, and one tap flips both the label and the check icon.
		assertEquals("Subscribe", text(d, R.id.txt_subscribed));
		d.findViewById(R.id.btn_subscribed).performClick();
		settle();
		assertEquals("Subscribed", text(d, R.id.txt_subscribed));
		assertEquals(R.drawable.icon_check3_subscribe_ch, shadowOf(((ImageView) d.findViewById(R.id.iv_subscribed)).getDrawable()).getCreatedFromResId());

		// The My Library subscribed list must show the book just subscribed and not one this
		// account never followed.
		main.findViewById(R.id.layout_tab_mylib).performClick();
		settle();
		main.findViewById(R.id.btn_subscribed).performClick();
		settle();
		assertTrue(texts(main.getWindow().getDecorView()).contains("Night Courier"));
		assertFalse(texts(main.getWindow().getDecorView()).contains("Iron Tide"));

		// Tapping again unsubscribes, and reopening the book from home confirms that the server
		// kept that state.
		d.findViewById(R.id.btn_subscribed).performClick();
		settle();
		assertEquals("Subscribe", text(d, R.id.txt_subscribed));
		assertEquals("Subscribe", text(book("Night Courier"), R.id.txt_subscribed));
	}

	@Test
	public void signedOutOnlyFreeEpisodesOpenAndTheRestAskForSignIn() {
		// Signed out, no resume card is shown.
		DetailActivity d = book("Iron Tide");
		assertEquals(View.GONE, d.findViewById(R.id.layout_resume_reading).getVisibility());
		// Only the free episode opens the viewer, without a golden key.
		tap(d, "The Storm");
		assertEquals("viewer 1101 false", opened(d));
		tap(d, "Night Watch");
		assertEquals("SignInActivity", opened(d));
		tap(d, "High Water");
		assertEquals("SignInActivity", opened(d));
		// Locked episodes send the reader to sign-in instead of offering a golden-key dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// Subscribing also needs an account, so it starts sign-in and the button stays at
		// Subscribe.
		d.findViewById(R.id.btn_subscribed).performClick();
		settle();
		assertEquals("SignInActivity", opened(d));
		assertEquals("Subscribe", text(d, R.id.txt_subscribed));
	}

	@Test
	public void episodesOpenByChargeTypeAndTheFirstGoldenKeyTurnsOnAutoUse() {
		signIn("reader@example.com", "reader123");
		DetailActivity d = book("Iron Tide");
		// Free-rotation and unlocked episodes open at once, and the resume card opens its own
		// episode.
		tap(d, "Night Watch");
		assertEquals("viewer 1104 false", opened(d));
		tap(d, "The Captain");
		assertEquals("viewer 1105 false", opened(d));
		d.findViewById(R.id.layout_resume_reading).performClick();
		assertEquals("viewer 1102 false", opened(d));

		// A locked episode first asks about golden keys and starts nothing until a button is
		// pressed; the negative button opens the viewer with the key flag set.
		tap(d, "High Water");
		assertEquals("nothing", opened(d));
		press(dialog(d.getString(R.string.str_golden_key_use_first)), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("viewer 1106 true", opened(d));

		// auto-use is on now: the server spends a key on the charged episode itself
		tap(d, "High Water");
		assertEquals(d.getString(R.string.str_golden_key_use_auto), ShadowToast.getTextOfLatestToast());
		assertEquals("viewer 1106 false", opened(d));
		// Pulling the refresh layout down reloads the rows, which now show the charged episode
		// unlocked.
		drag(d.findViewById(R.id.swipyrefreshlayout), 100, 600);
		assertEquals(R.drawable.btn_unlock, lock(d, "High Water"));
	}

	@Test
	public void withoutAutoUseTheReaderChoosesAKeyOrPayment() {
		signIn("reader@example.com", "reader123");
		DetailActivity d = book("Iron Tide");
		tap(d, "High Water");
		// The positive button also spends a key and opens the viewer with the key flag set.
		press(dialog(d.getString(R.string.str_golden_key_use_first)), DialogInterface.BUTTON_POSITIVE);
		assertEquals("viewer 1106 true", opened(d));
		// "No" used the key without turning auto-use on, so the next one asks first again
		new RSHttpRequeter(d).RequestChangeGoldenKey(IGNORE, false);
		// Settles so the server has the change before the next tap.
		settle();
		tap(d, "High Water");
		// Without auto-use the question is the use-message dialog: positive goes to payment for
		// this episode, while negative spends a key, shows the auto-use toast and opens the
		// viewer.
		AlertDialog ask = dialog(d.getString(R.string.str_golden_key_use_message));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("payment 1106", opened(d));
		tap(d, "High Water");
		press(dialog(d.getString(R.string.str_golden_key_use_message)), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(d.getString(R.string.str_golden_key_use_auto), ShadowToast.getTextOfLatestToast());
		assertEquals("viewer 1106 true", opened(d));
	}

	@Test
	public void aNewAccountMustPayAndOnlyAPaymentUnlocks() {
		newAccount();
		DetailActivity d = book("Night Courier");
		// For a new account, the locked episode goes straight to payment, which is started for a
		// result.
		tap(d, "Dawn");
		assertEquals("payment 2112", opened(d));
		ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		// The detail screen expects the payment result under this request code.
		assertEquals(10101, started.requestCode);
		Intent pay = started.intent;
		// A cancelled payment starts nothing, and a refresh still shows the episode locked.
		shadowOf(d).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertEquals("nothing", opened(d));
		drag(d.findViewById(R.id.swipyrefreshlayout), 100, 600);
		assertEquals(R.drawable.btn_lock, lock(d, "Dawn"));

		// A successful result that carries the episode's EpisodeListData back opens the viewer
		// without a key.
		shadowOf(d).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("EpisodeListData", pay.getSerializableExtra("EpisodeListData")));
		assertEquals("viewer 2112 false", opened(d));

		// Marks the episode paid on the server; with no refresh in between, tapping it opens the
		// viewer rather than payment.
		StubServer.markPaid(4, 2111);
		tap(d, "Signed For");
		assertEquals("viewer 2111 false", opened(d));
	}

	@Test
	public void shareHandsTheBookToTheChosenAppAndMoreShowsTheWholeText() {
		// Two apps are registered for text/plain ACTION_SEND so the share chooser lists exactly
		// two entries; the second uses Facebook's package name.
		String[][] apps = {{"com.example.chat", "com.example.chat.Send", "Chat"}, {"com.facebook.katana", "com.facebook.Share", "Facebook"}};
		for (String[] app : apps) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app[0];
			info.activityInfo.name = app[1];
			info.nonLocalizedLabel = app[2];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		DetailActivity d = book("Night Courier");
		// This link is expected in both shares and is built from the server's base URL and the
		// book's path.
		String shareUrl = server.baseUrl() + "/share/book/2/21/Night-Courier";
		d.findViewById(R.id.btn_share).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, chooser.getListView().getCount());
		// Choosing the first app sends a plain-text intent aimed at its activity, with the book's
		// name as subject and the link as text.
		chooser.getListView().performItemClick(null, 0, 0);
		Intent sent = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.chat.Send", sent.getComponent().getClassName());
		assertEquals("Night Courier", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(shareUrl, sent.getStringExtra(Intent.EXTRA_TEXT));

		d.findViewById(R.id.btn_share).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// Choosing the Facebook entry goes through ShareDialog with title, link and square image,
		// and starts no activity.
		ShareLinkContent content = ShareDialog.getLastShownContent();
		assertEquals("Night Courier", content.getContentTitle());
		assertEquals(shareUrl, content.getContentUrl().toString());
		assertEquals(server.baseUrl() + "/images/book/2/squareL.png", content.getImageUrl().toString());
		assertNull(shadowOf(d).getNextStartedActivity());

		// the link shows once the synopsis wraps, which needs real text layout
		d.findViewById(R.id.layout_more).performClick();
		// The more screen shows the title, the full synopsis and a Close button, and closing
		// finishes it.
		DescriptionMoreActivity more = next(d, DescriptionMoreActivity.class);
		assertEquals(Arrays.asList("Night Courier", "A courier who only works at night carries parcels nobody else will touch.", "Close"),
				texts(more.findViewById(android.R.id.content)));
		more.findViewById(R.id.btn_close).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void aBookHomeThatFailsToParseOrIsNotGivenLeavesTheScreenOpen() {
		// The book-home answer gets an unreadable "rows" value so parsing fails, yet the screen
		// must not finish.
		StubServer.edit("/api/book/", answer -> answer.put("rows", "unreadable"));
		DetailActivity d = start(DetailActivity.class, new Intent().putExtra("IntentBookHomeData", new IntentBookHomeData(1, 11, "Iron Tide")));
		assertFalse(d.isFinishing());
		// Started with no book data, the screen shows a toast and stays open; the drag then checks
		// that a pull-to-refresh there completes without throwing.
		d = start(DetailActivity.class, new Intent());
		assertEquals("IntentBookHomeData is Null", ShadowToast.getTextOfLatestToast());
		drag(d.findViewById(R.id.swipyrefreshlayout), 10, 400);
	}
}
