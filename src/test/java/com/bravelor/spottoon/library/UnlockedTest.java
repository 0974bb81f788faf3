/*
 * Checks the unlocked tab: a book unlocked with a golden key is listed. Tapping a book expands its
 * unlocked episodes for the season chosen in the row's own SortView, and tapping again collapses
 * it. An episode opens the viewer without using a key. With nothing unlocked, the most-unlocked
 * suggestions can be subscribed by swipe or opened in the detail screen.
 */
package com.bravelor.spottoon.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.mylibrary.subscribed.SubscribedFragment;
import com.bravelor.spottoon.mylibrary.unlocked.UnlockedFragment;

import org.junit.Test;

public class UnlockedTest extends LibrarySteps {

	@Test
	public void listsUnlockedBooksThatOpenToTheirEpisodesBySeason() {
		MainActivity main = library("reader@example.com", "reader123");
		RSHttpRequeter app = new RSHttpRequeter(main);
		// Auto-redeem is switched on before episode 1203 is charged; the test then expects two
		// unlocked books.
		app.RequestChangeGoldenKey(IGNORE, true);
		settle();
		app.RequestEpisodeCharged(IGNORE, 1203);
		settle();
		View list = show(main, R.id.btn_unlocked, UnlockedFragment.class);
		assertEquals(asList("Iron Tide", "Night Courier"), names(list));

		tap(row(list, "Iron Tide"));
		assertEquals(asList("Iron Tide", "The Captain", "Night Courier"), names(list));
		// Entry 1 of the row's season drop-down swaps the episode shown from The Captain to
		// Anchor.
		choose(row(list, "Iron Tide").findViewById(R.id.layout_sort), 1);
		assertEquals(asList("Iron Tide", "Anchor", "Night Courier"), names(list));
		// A second tap collapses the book again.
		tap(row(list, "Iron Tide"));
		assertEquals(asList("Iron Tide", "Night Courier"), names(list));
		tap(row(list, "Night Courier"));
		assertEquals(asList("Iron Tide", "Night Courier", "Double Cross"), names(list));

		tap(row(list, "Double Cross"));
		Intent viewer = started(main, ToonViewActivity.class);
		assertEquals(2107, episodeId(viewer));
		// An episode that is already unlocked opens with isUseGoldenKey false.
		assertFalse(viewer.getBooleanExtra("isUseGoldenKey", true));
	}

	@Test
	public void withNothingUnlockedTheMostUnlockedAreSubscribedBySwipe() {
		MainActivity main = library("friend@example.com", "friend123");
		View list = show(main, R.id.btn_unlocked, UnlockedFragment.class);
		assertTrue(texts(list).contains(main.getString(R.string.str_my_lib_unlocked_add_title)));
		assertEquals(asList("The Ninth Gate", "Office Cats", "Summer Letters"), names(list).subList(0, 3));
		swipeAndTapButton(list, "Office Cats");
		// The new subscription shows in the subscribed tab as its only book.
		assertEquals(asList("Office Cats"), names(show(main, R.id.btn_subscribed, SubscribedFragment.class)));

		list = show(main, R.id.btn_unlocked, UnlockedFragment.class);
		tap(row(list, "Summer Letters"));
		// Tapping a suggestion row opens the book's detail screen, here with bookId 4.
		assertEquals(4, ((IntentBookHomeData) started(main, DetailActivity.class).getSerializableExtra("IntentBookHomeData")).bookId);
	}
}
