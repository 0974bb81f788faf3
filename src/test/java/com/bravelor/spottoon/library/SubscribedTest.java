/*
 * Checks the subscribed tab: a swipe and tap unsubscribes a book and drops it from the list. The
 * swipe guides show on the first row only until they have been used. Once the list is empty, the
 * suggested books can be subscribed with the same gesture. Leaving for the liked tab and coming
 * back reloads the list without the guide.
 */
package com.bravelor.spottoon.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.mylibrary.liked.LikedFragment;
import com.bravelor.spottoon.mylibrary.subscribed.SubscribedFragment;

import org.junit.Test;

public class SubscribedTest extends LibrarySteps {

	@Test
	public void swipingUnsubscribesAndTheBookLeavesTheListWithGuidesShownOnce() {
		MainActivity main = library("reader@example.com", "reader123");
		View list = show(main, R.id.btn_subscribed, SubscribedFragment.class);
		assertEquals(asList("The Ninth Gate", "Iron Tide"), names(list));
		assertEquals(main.getString(R.string.str_tutorial_swipe_left), guide(row(list, "The Ninth Gate")));
		// Swiping the first row open swaps the swipe-left guide for the tap-to-subscribe one.
		assertEquals(main.getString(R.string.str_tutorial_tap_to_subscribe), guide(swipeOpen(list, "The Ninth Gate")));
		swipeAndTapButton(list, "The Ninth Gate");
		assertEquals(asList("Iron Tide"), names(list));

		show(main, R.id.btn_liked, LikedFragment.class);
		list = show(main, R.id.btn_subscribed, SubscribedFragment.class);
		assertEquals(asList("Iron Tide"), names(list));
		// Having been shown once, the guide does not come back on the remaining row.
		assertNull(guide(row(list, "Iron Tide")));

		swipeAndTapButton(list, "Iron Tide");
		assertTrue(texts(list).contains(main.getString(R.string.str_my_lib_subscribed_add_title)));
		assertEquals(asList("The Ninth Gate", "Office Cats", "Summer Letters"), names(list).subList(0, 3));
		// The suggestion list's first row shows the swipe-left guide again.
		assertEquals(main.getString(R.string.str_tutorial_swipe_left), guide(row(list, "The Ninth Gate")));
		swipeAndTapButton(list, "Office Cats");
		// Subscribing a suggestion replaces the suggestions with the subscribed list, holding only
		// Office Cats.
		assertEquals(asList("Office Cats"), names(list));
	}
}
