/*
 * Runs the reading screen end to end against the stub server: webtoon and comic layouts, moving
 * between episodes as sign-in and payment allow, likes, comments, the three first-use guides, the
 * recommendation panel and sharing. Each test reaches a ToonViewActivity through ViewerBase's
 * detail and open helpers, then acts with clicks, touches and clock advances. It checks the
 * titles, counts, visibilities and started intents that result. Sign-in and the stub server's paid
 * marks and edits are set before the viewer opens, so its first load already sees them.
 */
package com.bravelor.spottoon.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.comments.CommentsActivity;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ViewerTest extends ViewerBase {

	@Test
	public void webtoonShowsItsPagesInOneScrollingPageWithTheEndNote() {
		ToonViewActivity viewer = open(1, 11, "Iron Tide", 1101);
		// The title is the book's name and the episode's title joined by a dot.
		assertEquals("Iron Tide.The Storm", title(viewer));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.webview).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.viewpager_comics).getVisibility());
		String html = html(viewer);
		int at = 0;
		// Each search starts where the previous page was found, so the pages must appear in order;
		// if page2 stood before page1 it would not be found after it and the assertion would fail.
		for (int page = 1; page <= 4; page++) {
			at = html.indexOf("/images/episode/1101/page" + page + ".png", at);
			assertTrue(at > 0);
		}
		// The end note must come after the last page's image.
		assertTrue(html.indexOf(viewer.getString(R.string.str_scroll_up_again_to_next_ep)) > at);
		assertTrue(html.contains("file:///android_res/drawable/btn_ar_bright_b_cl.png"));
		assertEquals("13", text(viewer, R.id.txt_comment_count));
		assertEquals("41", text(viewer, R.id.txt_liked_count));
		assertFalse(viewer.findViewById(R.id.btn_toon_prev).isEnabled());
		assertTrue(viewer.findViewById(R.id.btn_toon_next).isEnabled());
	}

	@Test
	public void comicShowsPagesWithCounterSeekBarAndSideButtonsInItsReadingOrder() {
		ToonViewActivity viewer = open(7, 71, "The Ninth Gate", 7101);
		ViewPager pager = viewer.findViewById(R.id.viewpager_comics);
		SeekBar seek = viewer.findViewById(R.id.seekbar_comics);
		assertEquals(View.GONE, viewer.findViewById(R.id.webview).getVisibility());
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(4, pager.getAdapter().getCount());
		// Read right to left: the first page is the last position, counted from the right.
		assertEquals(3, pager.getCurrentItem());
		// The counter is mirrored too: the total on the left, a backslash between, and the current
		// page on the right.
		assertEquals(3, seek.getMax());
		assertEquals(3, seek.getProgress());
		assertEquals("4 \\ 1", text(viewer, R.id.txt_toon_comics_left_page) + text(viewer, R.id.txt_toon_comics_center_page) + text(viewer, R.id.txt_toon_comics_right_page));

		// In this order the right button goes back a page, so on the first page it gives the
		// first-page toast.
		viewer.findViewById(R.id.btn_viewer_right).performClick();
		assertEquals(viewer.getString(R.string.str_comics_first_page), ShadowToast.getTextOfLatestToast());
		// The left button moves forward, from item 3 to 2, which is page 2, and the seek bar
		// follows.
		viewer.findViewById(R.id.btn_viewer_left).performClick();
		settle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, seek.getProgress());
		assertEquals("2", text(viewer, R.id.txt_toon_comics_right_page));

		// A press and release at x 0 sets the seek bar to 0, and the pager follows to item 0,
		// which in this order is page 4, the last.
		touch(seek, MotionEvent.ACTION_DOWN, 0, seek.getHeight() / 2f);
		touch(seek, MotionEvent.ACTION_UP, 0, seek.getHeight() / 2f);
		settle();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("4", text(viewer, R.id.txt_toon_comics_right_page));
		viewer.findViewById(R.id.btn_viewer_left).performClick();
		assertEquals(viewer.getString(R.string.str_comics_last_page), ShadowToast.getTextOfLatestToast());

		// Book 8 reads left to right: item 0 is page 1, the counter reads current / total, and the
		// right button moves forward.
		ToonViewActivity normal = open(8, 81, "Dragon Keeper", 8101);
		pager = normal.findViewById(R.id.viewpager_comics);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1 / 4", text(normal, R.id.txt_toon_comics_left_page) + text(normal, R.id.txt_toon_comics_center_page) + text(normal, R.id.txt_toon_comics_right_page));
		normal.findViewById(R.id.btn_viewer_right).performClick();
		settle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2", text(normal, R.id.txt_toon_comics_left_page));
	}

	/**
	 * Down time and event time are the same instant and the meta state is 0; the event is recycled
	 * after dispatch, so the view may not keep it.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Down then up at the view's centre makes a tap with no movement; the 500 ms advance lets any
	 * delayed reaction to it run.
	 */
	private void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		advance(500);
	}

	/**
	 * ids[i] and flags[i] name the same guide, so the two arrays must keep the same order; the
	 * result reads like "shown [ToonViewComment], seen []".
	 */
	private static String guides(ToonViewActivity viewer) {
		int[] ids = {R.id.layout_tutoial, R.id.layout_tutoial_like, R.id.layout_tutoial_page};
		String[] flags = {"ToonViewComment", "ToonViewLike", "ToonViewPage"};
		List<String> shown = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			if (viewer.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				shown.add(flags[i]);
			}
			if (viewer.getPreferencesTutorial(flags[i])) {
				seen.add(flags[i]);
			}
		}
		return "shown " + shown + ", seen " + seen;
	}

	@Test
	public void nextAndPreviousFollowTheChargeTypeAndThePullAtTheBottomOpensTheNext() {
		ToonViewActivity viewer = open(1, 11, "Iron Tide", 1103);
		click(viewer, R.id.btn_toon_next);
		// 1104 needs a signed-in reader, so next starts SignInActivity and the viewer stays on
		// 1103.
		assertEquals(SignInActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Iron Tide.Salt and Steel", title(viewer));

		click(viewer, R.id.btn_toon_prev);
		assertEquals("Iron Tide.Breakwater", title(viewer));
		View pull = viewer.findViewById(R.id.swipyrefreshlayout);
		// A drag from near the bottom to near the top is the pull at the end of the page, and it
		// opens the next episode, which is 1103 again.
		touch(pull, MotionEvent.ACTION_DOWN, 100, pull.getHeight() - 10);
		touch(pull, MotionEvent.ACTION_MOVE, 100, pull.getHeight() / 2f);
		touch(pull, MotionEvent.ACTION_UP, 100, 10);
		advance(3000);
		assertEquals("Iron Tide.Salt and Steel", title(viewer));

		signIn("reader@example.com", "reader123");
		click(viewer, R.id.btn_toon_next);
		assertEquals("Iron Tide.Night Watch", title(viewer));
		// Paid by this reader already, so it opens without asking the server's charge check.
		click(viewer, R.id.btn_toon_next);
		assertEquals("Iron Tide.The Captain", title(viewer));
		assertTrue(html(viewer).contains("/images/episode/1105/page1.png"));
	}

	@Test
	public void likeNeedsSignInThenTogglesWithTheServersCountAndShowsInTheLikedList() {
		ToonViewActivity viewer = open(4, 41, "Summer Letters", 4103);
		// Without a sign-in, the like starts SignInActivity and the count stays at 0.
		click(viewer, R.id.layout_like);
		assertEquals(SignInActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", text(viewer, R.id.txt_liked_count));

		signIn("reader@example.com", "reader123");
		// Once signed in, the count comes from the server's answer and the heart switches to the
		// filled drawable.
		click(viewer, R.id.layout_like);
		assertEquals("1", text(viewer, R.id.txt_liked_count));
		assertEquals(R.drawable.hart_90_cl, shadowOf(((android.widget.ImageView) viewer.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.btn_liked).performClick();
		settle();
		assertTrue(texts(main.findViewById(R.id.layout_center)).contains("Summer Letters"));

		click(viewer, R.id.layout_like);
		assertEquals("0", text(viewer, R.id.txt_liked_count));
		assertEquals(R.drawable.hart_90, shadowOf(((android.widget.ImageView) viewer.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentsReloadTheEpisodeOnScreenOnReturnAndATapTogglesTheBars() {
		signIn("reader@example.com", "reader123");
		ToonViewActivity viewer = open(1, 11, "Iron Tide", 1101);
		// Next is pressed first, so the comment request must carry the episode now on screen,
		// 1102, not the 1101 the viewer was opened with.
		click(viewer, R.id.btn_toon_next);
		click(viewer, R.id.layout_comment);
		Intent intent = forResult(viewer, CommentsActivity.class, 10103);
		assertEquals(1102, intent.getLongExtra("EpisodeId", 0));
		CommentsActivity comments = start(CommentsActivity.class, intent);
		((EditText) comments.findViewById(R.id.txt_comments)).setText("Read it twice.");
		comments.findViewById(R.id.btn_comments_send).performClick();
		settle();
		// Back ends CommentsActivity with its result, which receiveResult hands to the viewer as
		// if it had returned; the viewer reloads 1102 and shows the new comment count.
		comments.onBackPressed();
		shadowOf(viewer).receiveResult(intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		advance(3000);
		assertEquals("Iron Tide.Breakwater", title(viewer));
		assertEquals("1", text(viewer, R.id.txt_comment_count));

		View top = viewer.findViewById(R.id.layout_top);
		// The bars start hidden after the load, and each tap on the page flips both the top and
		// bottom bars.
		assertEquals(View.GONE, top.getVisibility());
		tap(viewer.findViewById(R.id.webview));
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_bottom).getVisibility());
		tap(viewer.findViewById(R.id.webview));
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.layout_bottom).getVisibility());
	}

	@Test
	public void theThreeGuidesShowOnceEachAndAreRemembered() {
		// detail and next are used without open's 3000 ms advance, so the first guide is checked
		// at the moment the viewer starts.
		ToonViewActivity viewer = next(detail(7, 71, "The Ninth Gate", 7101), ToonViewActivity.class);
		assertEquals("shown [ToonViewComment], seen []", guides(viewer));
		// The like guide follows the comment guide; the step sent 2 s after the pages are loaded
		// finds it showing and starts the page guide beside it.
		advance(2600);
		assertEquals("shown [ToonViewLike, ToonViewPage], seen [ToonViewComment]", guides(viewer));
		advance(2600);
		assertEquals("shown [], seen [ToonViewComment, ToonViewLike, ToonViewPage]", guides(viewer));

		ToonViewActivity again = open(7, 71, "The Ninth Gate", 7102);
		advance(2000);
		assertEquals("shown [], seen [ToonViewComment, ToonViewLike, ToonViewPage]", guides(again));
		// With every guide seen, the bars hide once the episode is up; a tap on the page shows them.
		assertEquals(View.GONE, again.findViewById(R.id.layout_top).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_viewer_left).getVisibility());
		ViewPager pager = again.findViewById(R.id.viewpager_comics);
		tap(pager.getChildAt(0).findViewById(R.id.iv_toon_comics));
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_top).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_viewer_left).getVisibility());
	}

	@Test
	public void theLastEpisodeOffersTheRecommendedBookAtTheBottomOfThePage() {
		signIn("reader@example.com", "reader123");
		// The paid mark lets the signed-in reader open 13206 without the charge step.
		stubserver.StubServer.markPaid(1, 13206);
		ToonViewActivity viewer = open(13, 132, "Hospital Nights", 13206);
		// This last episode has a recommendation, so there is no end note and the pull is turned
		// off.
		assertFalse(html(viewer).contains(viewer.getString(R.string.str_scroll_up_again_to_next_ep)));
		assertFalse(viewer.findViewById(R.id.swipyrefreshlayout).isEnabled());
		View panel = viewer.findViewById(R.id.layout_bottom_recommend);
		android.webkit.WebView web = viewer.findViewById(R.id.webview);
		((PageShadow) org.robolectric.shadow.api.Shadow.extract(web)).contentHeight = web.getHeight() + 1000;
		web.scrollTo(0, 1000);
		settle();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(java.util.Arrays.asList("After Dark", "Ian Frost", "20", "#drama #noir"), texts(panel));
		web.scrollTo(0, 600);
		settle();
		assertEquals(View.GONE, panel.getVisibility());

		web.scrollTo(0, 1000);
		settle();
		// A click opens DetailActivity for book 12 under the same extra key that detail uses, and
		// finishes the viewer.
		panel.performClick();
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, ((IntentBookHomeData) intent.getSerializableExtra("IntentBookHomeData")).bookId);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void shareHandsTheEpisodesLinkToThePickedApp() {
		// Three apps are registered for text/plain sends; each label is its package name, and the
		// share list is expected in this order.
		String[][] apps = {{"com.example.chat", "com.example.chat.Send"}, {"com.twitter.android", "com.twitter.Post"}, {"com.facebook.katana", "com.facebook.Share"}};
		for (String[] app : apps) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app[0];
			info.activityInfo.name = app[1];
			info.nonLocalizedLabel = app[0];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		ToonViewActivity viewer = open(1, 11, "Iron Tide", 1101);
		String link = server.baseUrl() + "/share/episode/1/11/Iron-Tide/1101";
		Intent[] sent = new Intent[2];
		for (int i = 0; i < 3; i++) {
			viewer.findViewById(R.id.btn_top_title_right).performClick();
			((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
			if (i < 2) {
				sent[i] = shadowOf(viewer).getNextStartedActivity();
				assertEquals(apps[i][1], sent[i].getComponent().getClassName());
			}
		}
		// The first app gets the bare link with the title as subject; the second gets the title
		// and link together in one text.
		assertEquals(link, sent[0].getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Iron Tide-The Storm", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Iron Tide-The Storm " + link, sent[1].getStringExtra(Intent.EXTRA_TEXT));
		// The third app's share is checked through the content ShareDialog last showed, including
		// the episode's square image.
		ShareLinkContent content = ShareDialog.getLastShownContent();
		assertEquals("Iron Tide-The Storm", content.getContentTitle());
		assertEquals(link, content.getContentUrl().toString());
		assertEquals(server.baseUrl() + "/images/episode/1101/squareL.png", content.getImageUrl().toString());
	}

	@Test
	public void withoutARecommendationThePullAfterTheLastEpisodeStaysOnIt() {
		signIn("reader@example.com", "reader123");
		stubserver.StubServer.markPaid(1, 13206);
		// Turns off haveRecommand in the stub server's /api/episode/ answers, so the last episode
		// has no recommendation.
		stubserver.StubServer.edit("/api/episode/", answer -> answer.put("haveRecommand", false));
		ToonViewActivity viewer = open(13, 132, "Hospital Nights", 13206);
		String last = title(viewer);
		View pull = viewer.findViewById(R.id.swipyrefreshlayout);
		// Now the pull stays enabled, but with no next episode it leaves the viewer on the last
		// one.
		assertTrue(pull.isEnabled());
		touch(pull, MotionEvent.ACTION_DOWN, 100, pull.getHeight() - 10);
		touch(pull, MotionEvent.ACTION_MOVE, 100, pull.getHeight() / 2f);
		touch(pull, MotionEvent.ACTION_UP, 100, 10);
		advance(3000);
		assertEquals(last, title(viewer));
	}
}
