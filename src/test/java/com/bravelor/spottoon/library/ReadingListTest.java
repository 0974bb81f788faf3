/*
 * Checks the reading list. Entries are shown latest read first with their last episode, can be
 * sorted, and continue in the viewer at the episode reached. Swiping a row and tapping its button
 * removes it, and once the list is empty, the most-read suggestions offer subscribing instead. A
 * removal the server refuses leaves the row in place and shows the server's message.
 */
package com.bravelor.spottoon.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.mylibrary.readinglist.ReadingListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReadingListTest extends LibrarySteps {

	@Test
	public void showsWhatWasReadLatestFirstAndContinuesIt() {
		MainActivity main = library("reader@example.com", "reader123");
		View list = tab(main, ReadingListFragment.class).getView();
		// The reader's list fits in one page, so its end marker shows at once.
		assertTrue(texts(list).contains("End of the list"));
		// Reading episode 3102 at the server makes Blade of Ash the latest read. After the pull it
		// comes first, and its row names the episode The Forge.
		new RSHttpRequeter(main).RequestEpisodeHome(IGNORE, 3, 31, "Blade of Ash", 3102, false);
		settle();
		pull(list.findViewById(R.id.swipyrefreshlayout));
		assertEquals(asList("Blade of Ash", "The Ninth Gate", "Iron Tide"), names(list));
		assertTrue(texts(row(list, "Blade of Ash")).contains("The Forge"));
		// Sort entry 1 orders by name: Blade of Ash, Iron Tide, The Ninth Gate.
		choose(list.findViewById(R.id.layout_sort), 1);
		assertEquals(asList("Blade of Ash", "Iron Tide", "The Ninth Gate"), names(list));

		tap(row(list, "Iron Tide"));
		Intent viewer = started(main, ToonViewActivity.class);
		assertEquals(1102, episodeId(viewer));
		// Continuing is a plain open: the default of true means the extra must be set to false.
		assertFalse(viewer.getBooleanExtra("isUseGoldenKey", true));
	}

	@Test
	public void swipingRemovesEntriesThenTheMostReadOfferSubscribing() {
		MainActivity main = library("reader@example.com", "reader123");
		View list = tab(main, ReadingListFragment.class).getView();
		swipeAndTapButton(list, "The Ninth Gate");
		assertEquals(asList("Iron Tide"), names(list));
		swipeAndTapButton(list, "Iron Tide");
		// With both entries removed, the empty prompt shows, followed by suggestions whose rows
		// the same swipe now subscribes.
		assertTrue(texts(list).contains(main.getString(R.string.str_my_lib_reading_list_add_title)));
		assertEquals(asList("The Ninth Gate", "Office Cats", "Summer Letters"), names(list).subList(0, 3));

		swipeAndTapButton(list, "Office Cats");
		ImageButton button = row(list, "Office Cats").findViewById(R.id.btn_row_subscription);
		// The button's drawable must come from row_subscribed, and the server's subscribed list
		// must include Office Cats.
		assertEquals(R.drawable.row_subscribed, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertTrue(answer(l -> new RSHttpRequeter(main).RequestMyLibSubscribed(l, 0, 10, "LATEST")).toString().contains("Office Cats"));
	}

	@Test
	public void aRemovalTheServerRefusesKeepsTheRow() {
		MainActivity main = library("reader@example.com", "reader123");
		View list = tab(main, ReadingListFragment.class).getView();
		// The episode is removed at the server first, so the delete request sent by the swipe is
		// refused.
		new RSHttpRequeter(main).RequestReadinglistDelete(IGNORE, 1102);
		settle();
		swipeAndTapButton(list, "Iron Tide");
		assertEquals("This episode is not on the reading list.", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("The Ninth Gate", "Iron Tide"), names(list));
	}
}
