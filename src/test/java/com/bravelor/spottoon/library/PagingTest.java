/*
 * Checks paging in the library lists. Each list shows its first page, asks for the next one when
 * scrolled to its end, and shows an end marker once the last page is in. It also checks that a
 * pull reloads from the first page, that a failed page can be asked for again, and that a page
 * answered after a pull has started over is not appended. StubServer.edit swaps a path's answer
 * for a failing one, and null puts the normal answer back.
 */
package com.bravelor.spottoon.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.mylibrary.liked.LikedFragment;
import com.bravelor.spottoon.mylibrary.readinglist.ReadingListFragment;
import com.bravelor.spottoon.mylibrary.subscribed.SubscribedFragment;
import com.bravelor.spottoon.mylibrary.unlocked.UnlockedFragment;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.junit.Test;

import java.util.List;

import stubserver.StubServer;

public class PagingTest extends LibrarySteps {

	@Test
	public void eachListLoadsTheNextPageAtItsEndAndStopsAfterTheLast() {
		MainActivity main = library("friend@example.com", "friend123");
		int[] buttons = {R.id.btn_reading_list, R.id.btn_unlocked, R.id.btn_subscribed};
		List<Class<? extends Fragment>> tabs = asList(ReadingListFragment.class, UnlockedFragment.class, SubscribedFragment.class);
		for (int i = 0; i < 3; i++) {
			RecyclerView list = show(main, buttons[i], tabs.get(i)).findViewById(R.id.recycler_view);
			// The count goes from 11 to 15 after scrolling, so the second page adds four items,
			// and the last named row is The Last Train.
			assertEquals(11, list.getAdapter().getItemCount());
			scrollToEnd(list);
			assertEquals(15, list.getAdapter().getItemCount());
			assertEquals("The Last Train", names(list).get(names(list).size() - 1));
			assertTrue(texts(list).contains("End of the list"));
		}
		ListView mostLiked = show(main, R.id.btn_liked, LikedFragment.class).findViewById(R.id.listView_most_viewed);
		assertEquals(11, mostLiked.getCount());
		scrollToEnd(mostLiked);
		assertEquals(15, mostLiked.getCount());
		// The most-liked list is a ListView, so its count is read from the view, and it ends with
		// its own No more items marker.
		assertTrue(texts(mostLiked).contains("No more items"));
		tap(row(mostLiked, "The Last Train"));
		// The last row opens its book's detail screen with bookId 14.
		assertEquals(14, ((IntentBookHomeData) started(main, DetailActivity.class).getSerializableExtra("IntentBookHomeData")).bookId);
	}

	@Test
	public void theBookListsPageToo() {
		MainActivity main = library("friend@example.com", "friend123");
		RSHttpRequeter app = new RSHttpRequeter(main);
		// Likes the first episode of twelve seasons: season 11 gives episode 1101, and season 131
		// gives 13101.
		for (long season : new long[]{11, 21, 31, 41, 51, 61, 71, 81, 91, 101, 111, 131}) app.RequestLiked(IGNORE, season * 100 + 1, true);
		settle();
		ExpandableListView liked = show(main, R.id.btn_liked, LikedFragment.class).findViewById(R.id.expandableListView);
		// The first page holds ten groups, and the remaining two after scrolling to the end make
		// 12.
		assertEquals(10, liked.getCount());
		scrollToEnd(liked);
		assertEquals(12, liked.getCount());
		assertTrue(texts(liked).contains("End of the list"));
	}

	@Test
	public void pullingDownReloadsFromTheFirstPage() {
		MainActivity main = library("friend@example.com", "friend123");
		View reading = tab(main, ReadingListFragment.class).getView();
		RecyclerView list = reading.findViewById(R.id.recycler_view);
		scrollToEnd(list);
		assertEquals(15, list.getAdapter().getItemCount());
		// Records a new reading of episode 3101 while the list still holds 15 items.
		new RSHttpRequeter(main).RequestEpisodeHome(IGNORE, 3, 31, "Blade of Ash", 3101, false);
		settle();
		// Six downward drags bring the list back to its top, where a pull starts a refresh.
		for (int i = 0; i < 6; i++) drag(list, list.getWidth() / 2f, 10, list.getWidth() / 2f, list.getHeight() - 10);
		pull(reading.findViewById(R.id.swipyrefreshlayout));
		// The list must show the new entry, which only a reload from the first page brings in.
		assertEquals(asList("Blade of Ash"), names(reading));
	}

	@Test
	public void aFailedPageCanBeLoadedAgainAndAPageAnsweredAfterARefreshIsDropped() {
		MainActivity main = library("friend@example.com", "friend123");
		int[] buttons = {R.id.btn_reading_list, R.id.btn_unlocked, R.id.btn_subscribed};
		String[] paths = {"/api/account/readinglist", "/api/account/unlocked", "/api/account/subscribed"};
		List<Class<? extends Fragment>> tabs = asList(ReadingListFragment.class, UnlockedFragment.class, SubscribedFragment.class);
		for (int i = 0; i < 3; i++) {
			View tab = show(main, buttons[i], tabs.get(i));
			RecyclerView list = tab.findViewById(R.id.recycler_view);
			// Every answer from this tab's path now throws, so the next-page request fails.
			StubServer.edit(paths[i], answer -> {
				throw new Exception("down");
			});
			scrollToEnd(list);
			StubServer.edit(paths[i], null);
			// Scrolling back 500 pixels first lets the next scrollToEnd reach the end again and
			// ask for the failed page a second time. That second request must bring the count to
			// 15.
			list.scrollBy(0, -500);
			scrollToEnd(list);
			assertEquals(15, list.getAdapter().getItemCount());

			// The refresh layout is found by climbing from the list to its nearest
			// SwipyRefreshLayout ancestor.
			View refresh = list;
			while (!(refresh instanceof SwipyRefreshLayout)) refresh = (View) refresh.getParent();
			list.scrollBy(0, -100000);
			pull(refresh);
			// The names shown after a plain refresh are the baseline for the later race.
			List<String> top = names(tab);
			// the next page is asked for, then a pull asks for the first before it is answered
			list.scrollBy(0, 100000);
			list.scrollBy(0, -100000);
			pull(refresh);
			// A count of 11 means only the first page is held: the next page's four rows (15 minus
			// 11), answered after the pull, were not appended.
			assertEquals(11, list.getAdapter().getItemCount());
			assertEquals(top, names(tab));
		}
	}
}
