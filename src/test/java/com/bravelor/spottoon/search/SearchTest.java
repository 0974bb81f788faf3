/*
 * Tests for the search tab in MainActivity, run against SearchFragment's view. openSearch starts
 * MainActivity, switches to the search tab and stores the fragment's root view, which every other
 * helper reads, so it must run first in each test and again after signIn. type sets the search
 * field's text, search also fires the keyboard's search action, click picks a visible row by its
 * text, and scrollToEnd makes the result list ask for its next page. The tests cover trending
 * keywords and suggestions, paged results with their count label, the sign-in check when a result
 * is opened, and a failed or late page reply.
 */
package com.bravelor.spottoon.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;

import org.junit.Test;

import java.util.Arrays;

import stubserver.StubServer;

/** The search tab: trending keywords, suggestions while typing, paged results, the age check. */
public class SearchTest extends AppTest {
	private MainActivity main;
	private View root;

	private void openSearch() {
		main = start(MainActivity.class, null);
		main.findViewById(R.id.layout_tab_search).performClick();
		settle();
		root = fragment(main.getSupportFragmentManager(), SearchFragment.class).getView();
	}

	/**
	 * The generic findViewById infers ListView from the return type, so an id of another view type
	 * fails with a ClassCastException here.
	 */
	private ListView list(int id) {
		return root.findViewById(id);
	}

	private void type(String text) {
		((EditText) root.findViewById(R.id.txt_search)).setText(text);
		// Setting the text sends no keyboard action; any change in the suggestion list comes from
		// the text change alone.
		settle();
	}

	private void search(String text) {
		type(text);
		((EditText) root.findViewById(R.id.txt_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Submitting through onEditorAction with IME_ACTION_SEARCH takes the same path as the
		// keyboard's search key.
		settle();
	}

	private void click(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// The child index is offset by the first visible position, giving the adapter
				// position that the item click handler expects.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				settle();
				return;
			}
		}
		// When no visible row has the text, the test fails and lists all visible texts.
		throw new AssertionError(text + " not in " + texts(list));
	}

	private String count() {
		return ((TextView) root.findViewById(R.id.txt_search_result_count)).getText().toString();
	}

	private void scrollToEnd(ListView list) {
		// The selection moves to the last adapter item; the listener is then sent state 0, which
		// is OnScrollListener.SCROLL_STATE_IDLE, directly, because the page load is expected to
		// react to it.
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		settle();
	}

	@Test
	public void trendingKeywordsSuggestionsAndClearing() {
		openSearch();
		// The first text is the list's header, followed by the five trending keywords in server
		// order.
		assertEquals(Arrays.asList("Trending Searches", "dragon", "romance", "cats", "train", "tide"), texts(list(R.id.listView_trending)));
		click(list(R.id.listView_trending), "cats");
		// Clicking a keyword searches it: cats gives a single result, and the first two texts both
		// come from that one row.
		assertEquals(Arrays.asList("Office Cats", "Bo Ra"), texts(list(R.id.listView)).subList(0, 2));
		assertEquals(1, list(R.id.listView).getAdapter().getCount());
		assertEquals("1 results", count());

		// Typing without submitting opens the suggestion list, which for dra holds a single title.
		type("dra");
		assertEquals(View.VISIBLE, list(R.id.layout_auto_search_listview).getVisibility());
		assertEquals(Arrays.asList("Dragon Keeper"), texts(list(R.id.layout_auto_search_listview)));
		// Picking a suggestion hides the suggestion list, puts the title in the field and searches
		// for it.
		click(list(R.id.layout_auto_search_listview), "Dragon Keeper");
		assertEquals(View.INVISIBLE, list(R.id.layout_auto_search_listview).getVisibility());
		assertEquals("Dragon Keeper", ((EditText) root.findViewById(R.id.txt_search)).getText().toString());
		assertEquals("Dragon Keeper", texts(list(R.id.listView)).get(0));

		// The clear button brings back the trending list, hides the result layout and empties the
		// result adapter.
		root.findViewById(R.id.btn_keyword_clear).performClick();
		settle();
		assertEquals(View.VISIBLE, list(R.id.listView_trending).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.layout_search_result).getVisibility());
		assertEquals(0, list(R.id.listView).getAdapter().getCount());
	}

	@Test
	public void resultsComePagedWithTheirCountAndNothingFoundShowsZero() {
		openSearch();
		search("a");
		ListView results = list(R.id.listView);
		// The count label shows the rows loaded so far: a search for a gives 10, and the next page
		// adds the remaining 4 for 14.
		assertEquals("10 results", count());
		assertEquals("After Dark", texts(results).get(0));
		scrollToEnd(results);
		assertEquals("14 results", count());
		// A second scroll to the end loads no more rows, and the End of the list text appears.
		scrollToEnd(results);
		assertEquals(14, results.getAdapter().getCount());
		assertTrue(texts(results).contains("End of the list"));

		// A search with no match still shows the result layout, with an empty adapter and a count
		// of 0.
		search("zzz");
		assertEquals(View.VISIBLE, root.findViewById(R.id.layout_search_result).getVisibility());
		assertEquals(0, results.getAdapter().getCount());
		assertEquals("0 results", count());
	}

	@Test
	public void aResultOpensItsBookOnlyPastTheAgeCheck() {
		openSearch();
		// When signed out, opening After Dark starts SignInActivity and nothing after it, while
		// Iron Tide opens its DetailActivity without sign-in.
		search("noir");
		click(list(R.id.listView), "After Dark");
		next(main, SignInActivity.class);
		assertNull(shadowOf(main).getNextStartedActivity());
		search("tide");
		click(list(R.id.listView), "Iron Tide");
		assertTrue(texts(next(main, DetailActivity.class).getWindow().getDecorView()).contains("Iron Tide"));

		// openSearch is called again after signIn because it starts a fresh MainActivity, which
		// After Dark now opens into DetailActivity.
		signIn("reader@example.com", "reader123");
		openSearch();
		search("noir");
		click(list(R.id.listView), "After Dark");
		assertTrue(texts(next(main, DetailActivity.class).getWindow().getDecorView()).contains("After Dark"));
	}

	@Test
	public void aFailedNextPageCanBeLoadedAgainAndOneAnsweredAfterANewSearchIsDropped() {
		openSearch();
		search("a");
		// A handler that throws makes the next page reply fail; passing null afterwards restores
		// the normal reply, and the second scroll then loads the page, giving 14.
		StubServer.edit("/api/search/list", answer -> {
			throw new Exception("down");
		});
		scrollToEnd(list(R.id.listView));
		StubServer.edit("/api/search/list", null);
		scrollToEnd(list(R.id.listView));
		assertEquals("14 results", count());

		search("a");
		ListView results = list(R.id.listView);
		// These scroll steps are written out without a final settle, so the page request is still
		// waiting when the new search is submitted; a count of 10 shows the late page was not
		// added.
		results.setSelection(results.getAdapter().getCount() - 1);
		settle();
		shadowOf(results).getOnScrollListener().onScrollStateChanged(results, 0);
		((EditText) root.findViewById(R.id.txt_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals("10 results", count());
	}
}
