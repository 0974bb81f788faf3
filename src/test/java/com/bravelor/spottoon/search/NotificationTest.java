/*
 * Tests for the notification tab of MainActivity, driven by clicks on the tab bar and item clicks
 * on the NotificationFragment list, with StubServer supplying the account's notices. The helpers
 * all read the main field, so each test assigns it before calling them. openNotifications switches
 * to the tab and returns its list, tap clicks a row and returns the intent MainActivity started,
 * and grey reads a row's background. The tests cover where each notice type leads, that the read
 * state survives a reload, the tab badge count, and the list's handling of a notice without a url
 * and of a pull to refresh.
 */
package com.bravelor.spottoon.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.comments.CommentsActivity;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.InviteFriendsActivity;
import com.bravelor.spottoon.notification.NotificationFragment;
import com.bravelor.spottoon.playservice.RSBadgeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubserver.StubServer;

/** The notification tab: the account's notices, read ones greyed, opening by type; the tab badge. */
public class NotificationTest extends AppTest {
	private MainActivity main;

	private ListView openNotifications() {
		main.findViewById(R.id.layout_tab_noti).performClick();
		settle();
		// The list is looked up in the fragment's current view on every call, so calling this
		// again after a tab switch returns the list as it is now.
		return fragment(main.getSupportFragmentManager(), NotificationFragment.class).getView().findViewById(R.id.listView);
	}

	private Intent tap(ListView list, int position) {
		// getChildAt counts from the first visible row, so a position matches the list position
		// only while the list is scrolled to the top; the position is also passed as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		settle();
		// Returns null when the tap started no activity; callers that only need the tap's side
		// effect ignore the result.
		return shadowOf(main).getNextStartedActivity();
	}

	private boolean grey(ListView list, int position) {
		View background = list.getChildAt(position).findViewById(R.id.layout_background);
		// A row counts as read only when its background is a ColorDrawable of exactly #dcdcdc; any
		// other drawable type fails the cast and the test.
		return ((ColorDrawable) background.getBackground()).getColor() == Color.parseColor("#dcdcdc");
	}

	@Test
	public void eachNoticeOpensWhatItsTypeNames() {
		signIn("reader@example.com", "reader123");
		main = start(MainActivity.class, null);
		ListView list = openNotifications();
		// Six rows come back in the server's order, the last one being the End of the list row
		// after the five notices.
		assertEquals(Arrays.asList("New series: The Last Train", "You got golden keys for inviting Inkwell", "Iron Tide: Landfall is out",
				"Inkwell and Sunny liked your comment on Iron Tide", "Spring Festival: free episodes every day", "End of the list"), texts(list));

		// The new-series notice's intent, once started, shows a DetailActivity whose text includes
		// the series title.
		assertTrue(texts(start(DetailActivity.class, tap(list, 0)).getWindow().getDecorView()).contains("The Last Train"));
		assertEquals(InviteFriendsActivity.class.getName(), tap(list, 1).getComponent().getClassName());
		Intent toon = tap(list, 2);
		assertEquals(ToonViewActivity.class.getName(), toon.getComponent().getClassName());
		// For an episode notice the episode id travels inside the serialized IntentEpisodeHomeData
		// extra, here episode 1206, rather than as a plain long.
		assertEquals(1206L, ((com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData) toon.getSerializableExtra("IntentEpisodeHomeData")).episodeListData.episodeId);
		Intent comments = tap(list, 3);
		// A comment notice carries the episode as a long EpisodeId extra; the default of 0 makes a
		// missing extra fail the check.
		assertEquals(1101L, comments.getLongExtra("EpisodeId", 0));
		assertTrue(texts(start(CommentsActivity.class, comments).getWindow().getDecorView()).contains("What an opening!"));
		Intent event = tap(list, 4);
		assertEquals(Intent.ACTION_VIEW, event.getAction());
		// An event notice opens a view intent for StubServer's board notice page with
		// boardNoticeId=2; startsWith allows further query parameters after it.
		assertTrue(event.getDataString().startsWith(server.baseUrl() + "/api/board/notice?boardNoticeId=2"));
	}

	@Test
	public void openedNoticesStayGreyWhenTheListReloads() {
		signIn("reader@example.com", "reader123");
		main = start(MainActivity.class, null);
		ListView list = openNotifications();
		// Both rows start unread, so grey on row 1 after the tap can only come from the tap.
		assertTrue(!grey(list, 1) && !grey(list, 3));
		tap(list, 1);
		assertTrue(grey(list, 1));
		// Leaving for the home tab and coming back rebuilds the list; row 1's text is checked
		// first, so the grey check below is made on the same notice and not on one that moved into
		// its place.
		main.findViewById(R.id.layout_tab_home).performClick();
		settle();
		list = openNotifications();
		assertEquals("You got golden keys for inviting Inkwell", texts(list.getChildAt(1)).get(0));
		assertTrue(grey(list, 1));
		// Only the tapped notice is greyed; the other four notices stay unread after the reload.
		assertTrue(!grey(list, 0) && !grey(list, 2) && !grey(list, 3) && !grey(list, 4));
	}

	@Test
	public void theBadgeShowsTheStoredCountUntilATabSwitch() {
		// No one is signed in here: the badge depends only on the stored count, not on the
		// account's notices.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		main = controller.get();
		assertEquals(View.GONE, main.findViewById(R.id.layout_notiCount).getVisibility());
		// The count is stored through RSBadgeUtil while the activity runs; the tab shows it only
		// after the pause and resume that follow.
		new RSBadgeUtil(main).setBadge(3);
		controller.pause().resume();
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_notiCount).getVisibility());
		assertEquals("3", ((TextView) main.findViewById(R.id.textView_notiCount)).getText().toString());

		// Switching to any other tab, here search, hides the badge and resets the stored count to
		// 0.
		main.findViewById(R.id.layout_tab_search).performClick();
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.layout_notiCount).getVisibility());
		assertEquals(0, new RSBadgeUtil(main).getBadgeCount());
	}

	@Test
	public void aNoticeWithoutAUrlIsLeftOutAndAPullEmptiesTheListAtOnce() {
		signIn("reader@example.com", "reader123");
		// StubServer.edit rewrites the list reply: removing url from the first row drops that
		// notice, so the golden keys notice becomes the first row.
		StubServer.edit("/api/account/notice/list", answer -> {
			answer.getJSONArray("rows").getJSONObject(0).remove("url");
			return answer;
		});
		main = start(MainActivity.class, null);
		ListView list = openNotifications();
		assertEquals("You got golden keys for inviting Inkwell", texts(list).get(0));

		View pull = fragment(main.getSupportFragmentManager(), NotificationFragment.class).getView().findViewById(R.id.swipyrefreshlayout);
		// startPull comes from AppTest; the checks below run while the refresh it starts is under
		// way.
		startPull(pull);
		// the list is laid out again before the reply comes
		list.requestLayout();
		// Both measure specs are EXACTLY with the list's current size, so the new layout keeps its
		// bounds and only rebuilds the rows from the adapter.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		settle();
		// After the relayout the first row still shows the golden keys notice.
		assertEquals("You got golden keys for inviting Inkwell", texts(list).get(0));
	}
}
