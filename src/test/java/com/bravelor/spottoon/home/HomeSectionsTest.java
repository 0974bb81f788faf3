/*
 * Drives each home section of MainActivity through Robolectric against the stub server's fixed
 * data: new releases with their banner, editor's picks, trending, best sellers, free episodes,
 * genres and browse-all. A test usually reads a section on the home tab, opens its full list as an
 * overlay fragment through the section's title or more button, then starts the matching standalone
 * Activity and checks that it shows the same books. State passes between these steps through the
 * server, since a subscription made on one screen is read back on another, so the order of the
 * subscribe calls inside a test matters. Other tests hold back background work with hold(), touch
 * a list while a refresh is pending, recreate screens or stop the server, and pass when the lists
 * keep their expected rows and nothing throws.
 */
package com.bravelor.spottoon.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.main.MainBestSellersFragment;
import com.bravelor.spottoon.main.MainBrowseAll;
import com.bravelor.spottoon.main.MainBrowseByGenerFragment;
import com.bravelor.spottoon.main.MainEditorsPickFragment;
import com.bravelor.spottoon.main.MainFreeEpisodesFragment;
import com.bravelor.spottoon.main.MainNewReleaseFragment;
import com.bravelor.spottoon.main.MainTrendingFragment;
import com.bravelor.spottoon.main.bestsellers.BestSellersActivity;
import com.bravelor.spottoon.main.bestsellers.BestSellersFragmet;
import com.bravelor.spottoon.main.browseall.BrowseAllActivity;
import com.bravelor.spottoon.main.browseall.BrowseAllFragment;
import com.bravelor.spottoon.main.browsebygenre.BrowseByGenreActivity;
import com.bravelor.spottoon.main.browsebygenre.GenreData;
import com.bravelor.spottoon.main.browsebygenre.SubBrowseByGenreFragment;
import com.bravelor.spottoon.main.editorespick.EditorsPickActivity;
import com.bravelor.spottoon.main.editorespick.EditorsPickFragment;
import com.bravelor.spottoon.main.freepisodes.FreeEpisodesActivity;
import com.bravelor.spottoon.main.freepisodes.SubFreeEpisodesFragment;
import com.bravelor.spottoon.main.newrelease.BannerActivity;
import com.bravelor.spottoon.main.newrelease.BannerFragment;
import com.bravelor.spottoon.main.newrelease.NewReleaseActivity;
import com.bravelor.spottoon.main.newrelease.NewReleaseData;
import com.bravelor.spottoon.main.newrelease.NewReleaseFragment;
import com.bravelor.spottoon.main.trending.TrendingActivity;
import com.bravelor.spottoon.main.trending.TrendingFragment;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.daimajia.swipe.SwipeLayout;

import stubserver.StubServer;

/** Each home section, its full list and its Activity form, on the stub server's data. */
public class HomeSectionsTest extends HomeSteps {

	/**
	 * A ViewPager's children are the pages it currently holds, not necessarily in position order,
	 * so a page is found by the txt_name it shows rather than by child index.
	 */
	private static View pageWith(ViewGroup pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (name.equals(name(pager.getChildAt(i)))) {
				return pager.getChildAt(i);
			}
		}
		// Reached when no held page shows that name; the best-seller test first calls
		// setCurrentItem(4, false) so the last page is built before it is searched.
		throw new AssertionError("no page of " + name);
	}

	/** Swipes the row open and taps its subscribe button. */
	private void subscribe(View row) {
		((SwipeLayout) row.findViewById(R.id.swipe)).open();
		row.findViewById(R.id.btn_row_subscription).performClick();
		// settle() and then advance(300) give the request and the row's redraw time to finish
		// before a test reads the icon.
		settle();
		advance(300);
	}

	private static int icon(View list, int i) {
		// Goes through row(), which binds a fresh row from the adapter, so the icon reflects the
		// adapter's current data even if the on-screen child has not been redrawn.
		return res(row(list, i).findViewById(R.id.btn_row_subscription));
	}

	/** A pull to refresh, then a finger on the list from fromY to toY (a tap when equal) before the reply. */
	private void pullThenTouch(View list, int fromY, int toY) {
		// The refresh layout is the list's parent, so the pull starts there and the finger then
		// moves on the list itself before the reload's reply arrives; callers pass 400 to 10 for a
		// scroll toward the end and 20 to 20 for a tap.
		startPull((View) list.getParent());
		drag(list, fromY, toY);
	}

	/** MainActivity on its home tab, with its controller to recreate it. */
	private ActivityController<MainActivity> homeToRecreate() {
		// Unlike home(), this keeps the controller, so a test can call recreate() on the same
		// MainActivity later.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		c.get().findViewById(R.id.layout_tab_home).performClick();
		settle();
		return c;
	}

	@Test
	public void newReleasesPagerBannerAndFullList() throws Exception {
		signIn("reader@example.com", "reader123");
		MainActivity main = home();
		View home = section(main, MainNewReleaseFragment.class);
		ViewPager pager = home.findViewById(R.id.pager);
		ViewGroup buttons = home.findViewById(R.id.layout_page);
		// Five pages with one page button each; clicking button 3 moves the pager to item 3 and
		// leaves only that button selected.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, buttons.getChildCount());
		buttons.getChildAt(3).performClick();
		settle();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(buttons.getChildAt(3).isSelected());
		assertFalse(buttons.getChildAt(0).isSelected());

		// the second item is the banner: its screen lists the banner's images, each opening its book
		pager.findViewWithTag(1).performClick();
		settle();
		// The banner opens as a BannerFragment overlay on MainActivity; its three images each open
		// a book, and image 1 leads to /book/6/61/Paper Hearts.
		RecyclerView images = top(main, BannerFragment.class).getView().findViewById(R.id.recycler_view);
		assertEquals(3, size(images));
		images.getChildAt(1).findViewById(R.id.imageView).performClick();
		assertEquals("/book/6/61/Paper Hearts", detail(main).url);
		// Removing the banner overlay makes the next top() call see the list opened from the more
		// button.
		main.onBackPressed();
		settle();

		home.findViewById(R.id.btn_new_release_more).performClick();
		settle();
		View screen = top(main, NewReleaseFragment.class).getView();
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		// The overlay loads all 14 books at once, so its last row already shows the end-of-list
		// text without any scrolling.
		assertEquals(14, size(list));
		assertEquals(Arrays.asList("The Last Train", "Moonlit Forest"), names(list).subList(0, 2));
		assertTrue(endShown(list));
		// The subscription is stored by the server, so the Activity form started below reads row 0
		// as subscribed.
		subscribe(list.getChildAt(0));
		assertEquals(R.drawable.row_subscribed, icon(list, 0));
		list.getChildAt(0).findViewById(R.id.btn_row_close).performClick();
		// btn_row_close on row 0 starts DetailActivity for book 14.
		assertEquals(14, detail(main).bookId);

		// the Activity form reads the subscription back from the server and unsubscribes
		NewReleaseActivity activity = start(NewReleaseActivity.class, null);
		RecyclerView other = activity.findViewById(R.id.recycler_view);
		// The Activity form shows row 0 subscribed from the server's data; tapping again toggles
		// it back to row_subscribe.
		assertEquals(R.drawable.row_subscribed, icon(other, 0));
		subscribe(other.getChildAt(0));
		assertEquals(R.drawable.row_subscribe, icon(other, 0));
		// After a pull on the overlay, row 0 shows unsubscribed, so the overlay reloads from the
		// server rather than keeping the icon it set earlier.
		pull(screen);
		assertEquals(14, size(list));
		assertEquals(R.drawable.row_subscribe, icon(list, 0));

		// The banner is built by hand with an empty contentData; its images come from the Content
		// extra instead, a JSON array whose "a" is the book url the image opens.
		NewReleaseData banner = new NewReleaseData(new JSONObject().put("isBanner", true).put("name", "Spring Festival")
				.put("rectangleImageUrl", "").put("url", "/book/9/91/Moonlit Forest").put("contentData", new JSONArray()));
		String content = "[{\"a\":\"/book/14/141/The Last Train\",\"img\":\"/images/banner/spring-3.png\",\"isAgeRestrict\":false}]";
		BannerActivity bannerActivity = start(BannerActivity.class, new Intent().putExtra("Banner", banner).putExtra("Content", content));
		RecyclerView one = bannerActivity.findViewById(R.id.recycler_view);
		one.getChildAt(0).findViewById(R.id.imageView).performClick();
		assertEquals("/book/14/141/The Last Train", detail(bannerActivity).url);
	}

	/** Holds back the requests and image loads sent from now on until the latch is counted down (at most 5 s). */
	private static CountDownLatch hold() {
		// The task blocks one thread of AsyncTask.THREAD_POOL_EXECUTOR on the latch; it ends on
		// countDown or after 5 s, and a timeout is not reported because await's result is ignored.
		CountDownLatch latch = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				try {
					latch.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Interruption is rethrown unchecked because doInBackground cannot declare
					// InterruptedException.
					throw new RuntimeException(e);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// The caller counts the latch down once it has done its step, so the blocked thread is
		// never left waiting for the full 5 s.
		return latch;
	}

	@Test
	public void newReleaseReloadsKeepEachBookOnceAndTheBannerScreenSurvivesRotation() throws Exception {
		signIn("reader@example.com", "reader123");
		NewReleaseActivity activity = start(NewReleaseActivity.class, null);
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// two subscribe taps in a row reload the list twice
		list.getChildAt(0).findViewById(R.id.btn_row_subscription).performClick();
		// No settle() between the two clicks, so the second reload starts before the first
		// finishes; still 14 rows afterwards means no book was added twice.
		list.getChildAt(1).findViewById(R.id.btn_row_subscription).performClick();
		settle();
		assertEquals(14, size(list));
		// the list scrolls while a pull's reload is under way
		CountDownLatch held = hold();
		startPull((View) list.getParent());
		list.scrollBy(0, 1000);
		held.countDown();
		settle();
		assertEquals(14, size(list));

		// a banner row without an age flag opens its book, also after the screen turns
		NewReleaseData banner = new NewReleaseData(new JSONObject().put("isBanner", true).put("name", "Spring Festival")
				.put("rectangleImageUrl", "").put("url", "/book/9/91/Moonlit Forest").put("contentData", new JSONArray()));
		// Unlike the earlier banner, the img url here is absolute through server.baseUrl() and the
		// entry carries no isAgeRestrict key.
		Intent intent = new Intent().putExtra("Banner", banner).putExtra("Content",
				"[{\"a\":\"/book/14/141/The Last Train\",\"img\":\"" + server.baseUrl() + "/images/banner/spring-3.png\"}]");
		ActivityController<BannerActivity> turned = Robolectric.buildActivity(BannerActivity.class, intent).setup();
		settle();
		// After recreate() the activity must hold exactly one fragment, so the screen does not add
		// a second copy of its fragment on top of the restored one.
		turned.recreate();
		settle();
		assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
		((RecyclerView) turned.get().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.imageView).performClick();
		assertEquals("/book/14/141/The Last Train", detail(turned.get()).url);
		// the screen is left before its image arrives
		held = hold();
		// The screen is built while the latch holds the pool, given 100 ms of main-looper time,
		// then destroyed; releasing the latch afterwards lets the held work finish against a
		// destroyed activity, and the test passes as long as nothing throws.
		ActivityController<BannerActivity> left = Robolectric.buildActivity(BannerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		left.pause().stop().destroy();
		held.countDown();
		settle();
	}

	@Test
	public void editorsPicksShowCollectionsWithBooksAndSubscribe() {
		signIn("reader@example.com", "reader123");
		MainActivity main = home();
		// Home holds two editor's-pick sections; section() returns the first, titled Editor's
		// Picks, whose six cells include book 4 at index 1.
		assertEquals(2, sections(main, MainEditorsPickFragment.class).size());
		View pick = section(main, MainEditorsPickFragment.class);
		assertEquals("Editor's Picks", ((TextView) pick.findViewById(R.id.txt_sub_title)).getText().toString());
		ViewGroup row = pick.findViewById(R.id.layout_parent);
		assertEquals(6, row.getChildCount());
		row.getChildAt(1).performClick();
		assertEquals(4, detail(main).bookId);

		pick.findViewById(R.id.layout_sub_title).performClick();
		settle();
		View screen = top(main, EditorsPickFragment.class).getView();
		assertTrue(texts(screen).contains("Editor's Picks"));
		RecyclerView list = screen.findViewById(R.id.recycler_view);
		assertEquals(Arrays.asList("The Ninth Gate", "Summer Letters", "Night Courier", "After Dark", "Office Cats", "Moonlit Forest"), names(list));
		// Row 0 starts subscribed for this reader; subscribe() toggles it off, and the
		// EDITORS_PICK Activity opened at the end still shows it off.
		assertEquals(R.drawable.row_subscribed, icon(list, 0));
		subscribe(list.getChildAt(0));
		assertEquals(R.drawable.row_subscribe, icon(list, 0));

		// TITLE sets the heading and CODE picks the collection; WEEKEND_BINGE starts with Blade of
		// Ash, which this subscribe turns on.
		EditorsPickActivity activity = start(EditorsPickActivity.class,
				new Intent().putExtra("TITLE", "Weekend Binge").putExtra("CODE", "WEEKEND_BINGE"));
		assertTrue(texts(activity.findViewById(android.R.id.content)).contains("Weekend Binge"));
		RecyclerView binge = activity.findViewById(R.id.recycler_view);
		assertEquals("Blade of Ash", names(binge).get(0));
		subscribe(binge.getChildAt(0));
		assertEquals(R.drawable.row_subscribed, icon(binge, 0));
		activity = start(EditorsPickActivity.class, new Intent().putExtra("TITLE", "Editor's Picks").putExtra("CODE", "EDITORS_PICK"));
		assertEquals(R.drawable.row_subscribe, icon(activity.findViewById(R.id.recycler_view), 0));
	}

	@Test
	public void editorsPicksListsScrollWhileARefreshIsPending() {
		// Runs signed out; the pulled list is scrolled from 400 to 10 before the reply, and the
		// first name staying The Ninth Gate shows the order survives.
		MainActivity main = home();
		section(main, MainEditorsPickFragment.class).findViewById(R.id.layout_sub_title).performClick();
		settle();
		RecyclerView list = top(main, EditorsPickFragment.class).getView().findViewById(R.id.recycler_view);
		pullThenTouch(list, 400, 10);
		assertEquals("The Ninth Gate", names(list).get(0));
		RecyclerView binge = start(EditorsPickActivity.class, new Intent().putExtra("TITLE", "Weekend Binge").putExtra("CODE", "WEEKEND_BINGE")).findViewById(R.id.recycler_view);
		pullThenTouch(binge, 400, 10);
		assertEquals("Blade of Ash", names(binge).get(0));
	}

	@Test
	public void trendingStripFullListAndActivityPages() {
		MainActivity main = home();
		View strip = section(main, MainTrendingFragment.class);
		ViewGroup rows = strip.findViewById(R.id.layout_parent);
		// The strip shows ten books; cell 2, Iron Tide, opens book 1.
		assertEquals(10, rows.getChildCount());
		assertEquals("The Ninth Gate", name(rows.getChildAt(0)));
		assertEquals("Iron Tide", name(rows.getChildAt(2)));
		rows.getChildAt(2).performClick();
		assertEquals(1, detail(main).bookId);

		strip.findViewById(R.id.layout_sub_title).performClick();
		settle();
		View screen = top(main, TrendingFragment.class).getView();
		ListView list = screen.findViewById(R.id.listView);
		// The overlay loads all 14 books at once and a pull keeps all 14.
		assertEquals(14, size(list));
		assertTrue(endShown(list));
		pull(screen);
		assertEquals(14, size(list));

		TrendingActivity activity = start(TrendingActivity.class, null);
		ListView pages = activity.findViewById(R.id.listView);
		// The Activity form pages: 10 rows first, scrollToEnd brings in the remaining 4 for 14,
		// and a pull from the top resets it to the first 10.
		assertEquals(10, size(pages));
		scrollToEnd(pages);
		assertEquals(14, size(pages));
		assertEquals("Hospital Nights", names(pages).get(13));
		pages.setSelection(0);
		settle();
		pull(activity.findViewById(android.R.id.content));
		assertEquals(10, size(pages));
	}

	@Test
	public void trendingListsTakeATapWhileARefreshIsPending() {
		MainActivity main = home();
		section(main, MainTrendingFragment.class).findViewById(R.id.layout_sub_title).performClick();
		settle();
		ListView list = top(main, TrendingFragment.class).getView().findViewById(R.id.listView);
		// A tap during a pending refresh leaves the overlay at 14 rows and the paged Activity at
		// its first 10.
		pullThenTouch(list, 20, 20);
		assertEquals(14, size(list));
		ListView pages = start(TrendingActivity.class, null).findViewById(R.id.listView);
		pullThenTouch(pages, 20, 20);
		assertEquals(10, size(pages));
	}

	@Test
	public void bestSellersPagesOfThreeWithRanksAndPagedList() {
		MainActivity main = home();
		View home = section(main, MainBestSellersFragment.class);
		ViewPager pager = home.findViewById(R.id.pager);
		// Five pages of three books each; the page showing The Ninth Gate carries icon_1, lists
		// Office Cats in txt_name1 and icon_3 in its second rank icon, and its centre opens book
		// 10.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, ((ViewGroup) home.findViewById(R.id.layout_page)).getChildCount());
		View first = pageWith(pager, "The Ninth Gate");
		assertEquals(R.drawable.icon_1, res(first.findViewById(R.id.iv_icon_count)));
		assertEquals("Office Cats", ((TextView) first.findViewById(R.id.txt_name1)).getText().toString());
		assertEquals(R.drawable.icon_3, res(first.findViewById(R.id.iv_icon_count2)));
		first.findViewById(R.id.layout_center).performClick();
		assertEquals(10, detail(main).bookId);
		pager.setCurrentItem(4, false);
		settle();
		View last = pageWith(pager, "Moonlit Forest");
		// 14 books over pages of three leave 2 on the last page (5 × 3 = 15), so its bottom slot
		// is GONE.
		assertEquals(R.drawable.icon_14, res(last.findViewById(R.id.iv_icon_count1)));
		assertEquals(View.GONE, last.findViewById(R.id.layout_bottom).getVisibility());

		home.findViewById(R.id.layout_sub_title).performClick();
		settle();
		ListView list = top(main, BestSellersFragmet.class).getView().findViewById(R.id.listView);
		// Unlike the trending overlay, the best-seller overlay pages: 10 rows without the end
		// text, then 14 with it after scrolling.
		assertEquals(10, size(list));
		assertFalse(endShown(list));
		scrollToEnd(list);
		assertEquals(14, size(list));
		assertEquals("The Last Train", names(list).get(13));
		assertTrue(endShown(list));

		BestSellersActivity activity = start(BestSellersActivity.class, null);
		ListView pages = activity.findViewById(R.id.listView);
		scrollToEnd(pages);
		assertEquals(14, size(pages));
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		// Position 0 of the Activity form opens book 7.
		assertEquals(7, detail(activity).bookId);
	}

	@Test
	public void bestSellersShowThePagesBeforeARowThatFailsToParse() {
		// The reply's rows become three empty objects and a null; the three rows before the null
		// fill one page of three, so one page and one page button remain.
		StubServer.edit("/api/book/bestseller", answer -> answer.put("rows", new JSONArray("[{},{},{},null]")));
		View home = section(home(), MainBestSellersFragment.class);
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.layout_page)).getChildCount());
	}

	@Test
	public void bestSellerListsTakeATapWhileARefreshIsPending() {
		MainActivity main = home();
		section(main, MainBestSellersFragment.class).findViewById(R.id.layout_sub_title).performClick();
		settle();
		ListView list = top(main, BestSellersFragmet.class).getView().findViewById(R.id.listView);
		// A tap during a pending refresh leaves both forms at their first page of 10.
		pullThenTouch(list, 20, 20);
		assertEquals(10, size(list));
		ListView pages = start(BestSellersActivity.class, null).findViewById(R.id.listView);
		pullThenTouch(pages, 20, 20);
		assertEquals(10, size(pages));
	}

	@Test
	public void freeEpisodesOpenTheViewerAndListEachDay() {
		MainActivity main = home();
		ViewGroup strip = section(main, MainFreeEpisodesFragment.class).findViewById(R.id.layout_parent);
		assertEquals(5, strip.getChildCount());
		assertEquals("Missed Stop", ((TextView) strip.getChildAt(0).findViewById(R.id.txt_episode)).getText().toString());
		strip.getChildAt(0).performClick();
		// Signed out, tapping an episode starts SignInActivity instead of the viewer.
		assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		signIn("reader@example.com", "reader123");
		main = home();
		View home = section(main, MainFreeEpisodesFragment.class);
		((ViewGroup) home.findViewById(R.id.layout_parent)).getChildAt(1).performClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ToonViewActivity.class.getName(), viewer.getComponent().getClassName());
		// Signed in, cell 1 starts ToonViewActivity with episode 6104 in its IntentEpisodeHomeData
		// extra.
		assertEquals(6104, ((IntentEpisodeHomeData) viewer.getSerializableExtra("IntentEpisodeHomeData")).episodeListData.episodeId);

		home.findViewById(R.id.layout_sub_title).performClick();
		advance(200);
		SubFreeEpisodesFragment days = (SubFreeEpisodesFragment) top(main, SubFreeEpisodesFragment.class);
		ViewGroup tabs = days.getView().findViewById(R.id.layout_scroll_btn_parent);
		// The day screen opens with four tabs and the last one (index 3) selected; its page lists
		// five books, and sorting by views (choice 1) puts The Ninth Gate first.
		assertEquals(4, tabs.getChildCount());
		assertTrue(tabs.getChildAt(3).isSelected());
		assertEquals(Arrays.asList("The Last Train", "Paper Hearts", "Iron Tide", "Summer Letters", "The Ninth Gate"),
				names(page(days.getChildFragmentManager())));
		sort(days.getView(), 1);
		assertEquals("The Ninth Gate", names(page(days.getChildFragmentManager())).get(0));
		tabs.getChildAt(0).performClick();
		advance(200);
		assertTrue(tabs.getChildAt(0).isSelected());
		// Tab 0 selects itself and its page lists only two books.
		assertEquals(Arrays.asList("Summer Letters", "Iron Tide"), names(page(days.getChildFragmentManager())));

		FreeEpisodesActivity activity = start(FreeEpisodesActivity.class, null);
		advance(200);
		assertEquals(4, ((ViewGroup) activity.findViewById(R.id.layout_scroll_btn_parent)).getChildCount());
		// The Activity form shows the same four tabs and the five books of its opening page.
		assertEquals(5, size(page(activity.getSupportFragmentManager())));
	}

	@Test
	public void freeEpisodesTurnPullAndSortWhileLoadingOrAfterAFailure() {
		MainActivity main = home();
		View home = section(main, MainFreeEpisodesFragment.class);
		// the screen turns: its day lists again
		ActivityController<FreeEpisodesActivity> turned = Robolectric.buildActivity(FreeEpisodesActivity.class).setup();
		settle();
		turned.recreate();
		settle();
		ListView list = page(turned.get().getSupportFragmentManager());
		// After recreate() the shown day page lists its five books again.
		assertEquals(5, size(list));
		// the list scrolls while a pull's reload is under way
		CountDownLatch held = hold();
		startPull((View) list.getParent());
		list.scrollListBy(300);
		held.countDown();
		settle();
		assertEquals(5, size(list));
		// With the server stopped the following loads fail; the sort is picked on both forms
		// anyway, and the test passes if nothing throws.
		server.stop();
		// a sort picked where the days could not be loaded
		sort(start(FreeEpisodesActivity.class, null).getWindow().getDecorView(), 1);
		home.findViewById(R.id.layout_sub_title).performClick();
		advance(200);
		sort(top(main, SubFreeEpisodesFragment.class).getView(), 1);
	}

	@Test
	public void browseByGenreOpensTheTappedGenreSorted() throws Exception {
		MainActivity main = home();
		ViewGroup genres = section(main, MainBrowseByGenerFragment.class).findViewById(R.id.layout_parent);
		assertEquals(5, genres.getChildCount());
		// The button of genre cell 1 opens the genre screen with tab 1, Romance, selected; its
		// three books fit on one page, so the end text shows, and sort choice 2 reorders them A to
		// Z.
		genres.getChildAt(1).findViewById(R.id.button).performClick();
		advance(600);
		SubBrowseByGenreFragment screen = (SubBrowseByGenreFragment) top(main, SubBrowseByGenreFragment.class);
		ViewGroup tabs = screen.getView().findViewById(R.id.layout_scroll_btn_parent);
		assertEquals("Romance", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(1).isSelected());
		ListView list = page(screen.getChildFragmentManager());
		assertEquals(Arrays.asList("Paper Hearts", "Summer Letters", "Coffee for Two"), names(list));
		assertTrue(endShown(list));
		sort(screen.getView(), 2);
		assertEquals(Arrays.asList("Coffee for Two", "Paper Hearts", "Summer Letters"), names(list));

		ArrayList<GenreData> data = new ArrayList<>();
		for (String g : new String[]{"1,Action", "2,Romance", "3,Fantasy", "4,Comedy", "5,Drama"}) {
			// Each "id,name" string is split into genreId and genreName, all with the same
			// colorCode.
			data.add(new GenreData(new JSONObject().put("genreId", Long.parseLong(g.split(",")[0])).put("genreName", g.split(",")[1]).put("colorCode", "#1E88E5")));
		}
		BrowseByGenreActivity activity = start(BrowseByGenreActivity.class, new Intent().putParcelableArrayListExtra("DATA", data).putExtra("TITLE", 4));
		advance(600);
		// With TITLE 4 the Activity form shows a page of three books.
		assertEquals(Arrays.asList("The Last Train", "After Dark", "Hospital Nights"), names(page(activity.getSupportFragmentManager())));
	}

	@Test
	public void aGenreListRefreshedThenSortedShowsTheNewSortOnce() {
		MainActivity main = home();
		((ViewGroup) section(main, MainBrowseByGenerFragment.class).findViewById(R.id.layout_parent)).getChildAt(1).findViewById(R.id.button).performClick();
		advance(600);
		SubBrowseByGenreFragment screen = (SubBrowseByGenreFragment) top(main, SubBrowseByGenreFragment.class);
		ListView list = page(screen.getChildFragmentManager());
		// A tap during a pending refresh keeps the three rows; a second pull then starts and the
		// A-to-Z sort is picked before its reply, and the three names appear once each in sorted
		// order.
		pullThenTouch(list, 20, 20);
		assertEquals(3, size(list));
		startPull((View) list.getParent());
		sort(screen.getView(), 2);
		assertEquals(Arrays.asList("Coffee for Two", "Paper Hearts", "Summer Letters"), names(list));
	}

	@Test
	public void genreScreensSortAfterTheyAreRecreated() {
		ActivityController<MainActivity> c = homeToRecreate();
		((ViewGroup) section(c.get(), MainBrowseByGenerFragment.class).findViewById(R.id.layout_parent)).getChildAt(1).findViewById(R.id.button).performClick();
		advance(600);
		// The genre list is read from the fragment's DATA argument before recreation and reused to
		// start the Activity form below.
		ArrayList<GenreData> genres = fragment(c.get().getSupportFragmentManager(), SubBrowseByGenreFragment.class).getArguments().getParcelableArrayList("DATA");
		c.recreate();
		advance(600);
		SubBrowseByGenreFragment screen = fragment(c.get().getSupportFragmentManager(), SubBrowseByGenreFragment.class);
		sort(screen.getView(), 2);
		// The restored fragment still sorts its page A to Z after MainActivity is recreated.
		assertEquals(Arrays.asList("Coffee for Two", "Paper Hearts", "Summer Letters"), names(page(screen.getChildFragmentManager())));

		ActivityController<BrowseByGenreActivity> a = Robolectric.buildActivity(BrowseByGenreActivity.class,
				new Intent().putParcelableArrayListExtra("DATA", genres).putExtra("TITLE", 1)).setup();
		advance(600);
		a.recreate();
		advance(600);
		sort(a.get().findViewById(android.R.id.content), 2);
		assertEquals(Arrays.asList("Coffee for Two", "Paper Hearts", "Summer Letters"), names(page(a.get().getSupportFragmentManager())));
	}

	@Test
	public void browseAllListsOngoingAndCompletedBooks() {
		MainActivity main = home();
		// The completed button opens BrowseAllFragment with that button selected and five books;
		// the ongoing button switches to nine, starting with The Last Train.
		section(main, MainBrowseAll.class).findViewById(R.id.btn_browse_all_completed).performClick();
		advance(600);
		BrowseAllFragment screen = (BrowseAllFragment) top(main, BrowseAllFragment.class);
		assertTrue(screen.getView().findViewById(R.id.btn_browse_all_completed).isSelected());
		assertEquals(Arrays.asList("Blade of Ash", "Coffee for Two", "Hospital Nights", "Dragon Keeper", "Dad Jokes Daily"),
				names(page(screen.getChildFragmentManager())));
		screen.getView().findViewById(R.id.btn_browse_all_ongoing).performClick();
		advance(200);
		ListView ongoing = page(screen.getChildFragmentManager());
		assertEquals(9, size(ongoing));
		assertEquals("The Last Train", names(ongoing).get(0));

		BrowseAllActivity activity = start(BrowseAllActivity.class, new Intent().putExtra("TITLE", 1));
		advance(600);
		// With TITLE 1 the Activity form's shown page has five books, the same count as the
		// completed list.
		assertEquals(5, size(page(activity.getSupportFragmentManager())));
	}

	@Test
	public void browseAllScreensSortAfterTheyAreRecreated() {
		// The five completed books of browseAllListsOngoingAndCompletedBooks in A-to-Z order, the
		// result expected after sort choice 2 on both recreated screens.
		List<String> sorted = Arrays.asList("Blade of Ash", "Coffee for Two", "Dad Jokes Daily", "Dragon Keeper", "Hospital Nights");
		ActivityController<MainActivity> c = homeToRecreate();
		section(c.get(), MainBrowseAll.class).findViewById(R.id.btn_browse_all_completed).performClick();
		advance(600);
		c.recreate();
		advance(600);
		BrowseAllFragment screen = fragment(c.get().getSupportFragmentManager(), BrowseAllFragment.class);
		sort(screen.getView(), 2);
		assertEquals(sorted, names(page(screen.getChildFragmentManager())));

		ActivityController<BrowseAllActivity> a = Robolectric.buildActivity(BrowseAllActivity.class, new Intent().putExtra("TITLE", 1)).setup();
		advance(600);
		a.recreate();
		advance(600);
		sort(a.get().findViewById(android.R.id.content), 2);
		assertEquals(sorted, names(page(a.get().getSupportFragmentManager())));
	}
}
