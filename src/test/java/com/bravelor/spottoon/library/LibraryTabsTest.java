/*
 * Checks the four library tabs: which button and fragment are selected and visible, and that a tab
 * keeps its chosen sort when the user leaves and returns. It also checks that deep links pick the
 * tab, that a signed-out user is sent to sign in, and that recreating the activity does not
 * duplicate tab fragments. BUTTONS and TABS are parallel by index, and assertShown compares every
 * pair against one expected index.
 */
package com.bravelor.spottoon.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bravelor.spottoon.DeepLinkActivity;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.mylibrary.MyLibraryFragment;
import com.bravelor.spottoon.mylibrary.liked.LikedFragment;
import com.bravelor.spottoon.mylibrary.readinglist.ReadingListFragment;
import com.bravelor.spottoon.mylibrary.subscribed.SubscribedFragment;
import com.bravelor.spottoon.mylibrary.unlocked.UnlockedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class LibraryTabsTest extends LibrarySteps {
	/**
	 * Index i here and in TABS names the same tab: 0 reading list, 1 unlocked, 2 subscribed, 3
	 * liked.
	 */
	static final int[] BUTTONS = {R.id.btn_reading_list, R.id.btn_unlocked, R.id.btn_subscribed, R.id.btn_liked};
	static final List<Class<? extends Fragment>> TABS = asList(ReadingListFragment.class, UnlockedFragment.class,
			SubscribedFragment.class, LikedFragment.class);

	/**
	 * Requires the library bottom tab to be selected, and exactly the button and fragment at index
	 * shown to be selected and visible. The fragment's class name labels a failed visibility
	 * check.
	 */
	static void assertShown(MainActivity main, int shown) {
		assertTrue(main.findViewById(R.id.layout_tab_mylib).isSelected());
		for (int i = 0; i < 4; i++) {
			assertEquals(i == shown, main.findViewById(BUTTONS[i]).isSelected());
			assertEquals(TABS.get(i).getSimpleName(), i == shown, tab(main, TABS.get(i)).isVisible());
		}
	}

	@Test
	public void eachButtonShowsItsTabWhichKeepsItsSort() {
		MainActivity main = library("reader@example.com", "reader123");
		assertShown(main, 0);
		assertEquals(asList("The Ninth Gate", "Iron Tide"), names(tab(main, ReadingListFragment.class).getView()));
		// Visits the other three tabs and ends back on the reading list, checking after each click
		// that only that tab shows.
		for (int i : new int[]{1, 2, 3, 0}) {
			main.findViewById(BUTTONS[i]).performClick();
			settle();
			assertShown(main, i);
		}
		android.view.View subscribed = show(main, R.id.btn_subscribed, SubscribedFragment.class);
		assertEquals(asList("The Ninth Gate", "Iron Tide"), names(subscribed));
		// Entry 1 of the sort drop-down reverses the two books. The label still reads A-Z after a
		// trip to the liked tab, so the subscribed tab's sort survives the switch.
		choose(subscribed.findViewById(R.id.layout_sort), 1);
		assertEquals(asList("Iron Tide", "The Ninth Gate"), names(subscribed));
		show(main, R.id.btn_liked, LikedFragment.class);
		show(main, R.id.btn_subscribed, SubscribedFragment.class);
		assertEquals("A-Z", ((TextView) subscribed.findViewById(R.id.txt_sort)).getText().toString());
		assertEquals(asList("Iron Tide", "The Ninth Gate"), names(subscribed));
	}

	@Test
	public void deepLinksOpenTheirTab() {
		signIn("reader@example.com", "reader123");
		String[] subs = {"tab=1", "tab=2", "tab=3", "tab=4", "tab=3&list=1"};
		// tab=1 to tab=4 map to indexes 0 to 3. The link that adds list=1 to tab=3 is expected on
		// the reading list, index 0.
		int[] shown = {0, 1, 2, 3, 0};
		for (int i = 0; i < subs.length; i++) {
			DeepLinkActivity link = start(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("spottoon://library?" + subs[i])));
			// The link activity must finish itself and hand off to MainActivity.
			assertTrue(link.isFinishing());
			assertShown(next(link, MainActivity.class), shown[i]);
		}
	}

	@Test
	public void signedOutTheTabAsksToSignInFirst() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.layout_tab_mylib).performClick();
		settle();
		started(main, SignInActivity.class);
		// Without a sign-in, the library tab never becomes selected and home stays selected.
		assertFalse(main.findViewById(R.id.layout_tab_mylib).isSelected());
		assertTrue(main.findViewById(R.id.layout_tab_home).isSelected());
	}

	@Test
	public void aRecreatedLibraryHoldsEachTabOnce() {
		signIn("reader@example.com", "reader123");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		controller.recreate();
		settle();
		// After recreation, the library fragment must hold exactly four children, one per tab, so
		// restored tabs are not added a second time.
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (f instanceof MyLibraryFragment) assertEquals(4, f.getChildFragmentManager().getFragments().size());
	}
}
