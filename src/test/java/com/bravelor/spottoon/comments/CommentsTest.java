/*
 * Exercises the comments screen for episode 1101 against the stub server. It covers reaching the
 * screen from the book's episode list and the viewer, reading best comments, then further pages,
 * then replies, and writing, replying, editing, deleting, liking and reporting. Each step is
 * checked twice, on the visible rows and on the server's own comment lists read over plain HTTP.
 * The viewer and the intent that opened the screen are kept in fields, so a test can hand the
 * screen's result back to the viewer.
 */
package com.bravelor.spottoon.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** Episode 1101's comments, opened from the viewer's comment button. */
public class CommentsTest extends AppTest {
	/**
	 * Set by comments(). The leaving test reads the viewer's comment count before and after the
	 * result comes back.
	 */
	private ToonViewActivity viewer;
	/**
	 * The intent the viewer started, needed to return the result to the viewer and to start the
	 * screen a second time.
	 */
	private Intent opened;

	/** Opens episode 1101 from its book's episode list, then its comments from the viewer. */
	private CommentsActivity comments() {
		// The episode list is searched group by group rather than at a fixed position, so the test
		// does not depend on how episodes are grouped.
		DetailActivity detail = start(DetailActivity.class, new Intent().putExtra("IntentBookHomeData", new IntentBookHomeData(1, 11, "Iron Tide")));
		ExpandableListView episodes = detail.findViewById(R.id.expandableListView);
		ExpandableListAdapter a = episodes.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (((EpisodeListData) a.getChild(g, c)).episodeId == 1101) {
					// The click uses the flat position of the packed child position, which is what
					// performItemClick expects on an ExpandableListView.
					episodes.performItemClick(null, episodes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
				}
			}
		}
		settle();
		viewer = next(detail, ToonViewActivity.class);
		viewer.findViewById(R.id.layout_comment).performClick();
		opened = shadowOf(viewer).peekNextStartedActivityForResult().intent;
		// peek leaves the started request in place, so next() below can still take it.
		assertEquals(10103, shadowOf(viewer).peekNextStartedActivityForResult().requestCode);
		return next(viewer, CommentsActivity.class);
	}

	/** Scrolls the list until a comment or reply showing this text is on screen. */
	private static View row(CommentsActivity c, String text) {
		// Only rows on screen exist as child views. Each position is selected in turn and the main
		// looper idled so the list lays it out, then the visible children are searched. Every row
		// view must contain a txt_comments_content view.
		ExpandableListView list = c.findViewById(R.id.expandableListView);
		for (int pos = 0; pos < list.getCount(); pos++) {
			list.setSelection(pos);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i);
				if (text.equals(((TextView) v.findViewById(R.id.txt_comments_content)).getText().toString())) {
					return v;
				}
			}
		}
		throw new AssertionError("no row " + text);
	}

	private void click(View row, int id) {
		row.findViewById(id).performClick();
		settle();
	}

	private void send(CommentsActivity c, String text) {
		((EditText) c.findViewById(R.id.txt_comments)).setText(text);
		c.findViewById(R.id.btn_comments_send).performClick();
		settle();
	}

	private PopupWindow menu(CommentsActivity c, String text) {
		click(row(c, text), R.id.layout_btn_comments_menu);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Presses the button with this label on the alert showing, and returns the alert's message. */
	private String press(String label) {
		// The message is read before the click, since pressing a button dismisses the alert. If no
		// button has the label, nothing is pressed, but the message is still returned.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			if (label.contentEquals(dialog.getButton(which).getText())) {
				dialog.getButton(which).performClick();
			}
		}
		settle();
		return message;
	}

	private JSONObject serverComment(String query, String text) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/api/comment/" + query).openStream()) {
			// A Scanner with the \A delimiter reads the whole response as one token. The first row
			// whose commentContents equals the text exactly is returned, or null when none
			// matches.
			JSONArray rows = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("rows");
			for (int i = 0; i < rows.length(); i++) {
				if (rows.getJSONObject(i).getString("commentContents").equals(text)) {
					return rows.getJSONObject(i);
				}
			}
			return null;
		}
	}

	private JSONObject top(String text) throws Exception {
		// Top-level comments of episode 1101 as customer 1 sees them. A deleted comment comes back
		// with empty content, which is how tests find it with "".
		return serverComment("list?episodeId=1101&customerId=1", text);
	}

	@Test
	public void readsBestThenPagesThenReplies() {
		CommentsActivity c = comments();
		ExpandableListView list = c.findViewById(R.id.expandableListView);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// The first page holds 13 comments. The first three carry the top-comment mark and the
		// fourth does not.
		assertEquals(13, a.getGroupCount());
		String[] expected = {"What an opening!", "Who else thinks the captain is hiding something?", "The storm pages are beautiful.", "Best new series this year."};
		for (int g = 0; g < expected.length; g++) {
			View v = a.getGroupView(g, false, null, list);
			assertEquals(expected[g], ((TextView) v.findViewById(R.id.txt_comments_content)).getText().toString());
			assertEquals(g < 3 ? View.VISIBLE : View.GONE, v.findViewById(R.id.iv_top_comment).getVisibility());
		}

		// Reaching the end loads one more comment, 14 in all. A second attempt adds nothing, and
		// the last row reads "End of the list".
		scrollToEnd(list);
		assertEquals(14, a.getGroupCount());
		scrollToEnd(list);
		assertEquals(14, a.getGroupCount());
		assertTrue(texts(list.getChildAt(list.getChildCount() - 1)).contains("End of the list"));

		View first = row(c, "What an opening!");
		assertTrue(texts(first).contains("View 2 replies"));
		// Pressing "View 2 replies" expands the comment: its label turns to "Hide replies" and
		// both replies become rows of the list.
		click(first, R.id.layout_btn_view_more_relise);
		assertTrue(texts(row(c, "What an opening!")).contains("Hide replies"));
		assertTrue(texts(row(c, "Same here.")).contains("Sunny"));
		row(c, "Agreed, hooked already.");

		list.setSelection(0);
		View pull = c.findViewById(R.id.swipyrefreshlayout);
		long t = SystemClock.uptimeMillis();
		// A downward drag at the top, from y 10 to 310 in 60-pixel steps, pulls to refresh. The
		// list reloads to the first page of 13 and the expanded comment closes.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 5; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 310, 0));
		settle();
		assertEquals(13, a.getGroupCount());
		assertFalse(list.isGroupExpanded(0));
	}

	/** A drag upward at the end of the list, as a reader reaching the last row. */
	private void scrollToEnd(ExpandableListView list) {
		// Jumps to the last row first, so the drag happens at the end of the list. The drag then
		// moves up 200 pixels in 40-pixel steps, and the final advance lets the loading finish.
		list.setSelection(list.getCount() - 1);
		settle();
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = list.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 200, 0));
		advance(1000);
	}

	@Test
	public void writingNeedsSignIn() throws Exception {
		CommentsActivity c = comments();
		// Signed out, the text field is replaced by a sign-in prompt, and both the send button and
		// the prompt open the sign-in screen.
		assertEquals(View.GONE, c.findViewById(R.id.txt_comments).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.txt_comments_sign).getVisibility());
		c.findViewById(R.id.btn_comments_send).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.findViewById(R.id.txt_comments_sign).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void writesRepliesAndEditsByTheFieldsTag() throws Exception {
		signIn("reader@example.com", "reader123");
		CommentsActivity c = comments();
		EditText field = c.findViewById(R.id.txt_comments);

		// 250 letters, a newline and 250 more make 501 characters, one over the 500 limit.
		String half = new String(new char[250]).replace('\0', 'a');
		String tooLong = half + "\n" + half;
		send(c, tooLong);
		// The too-long text is refused with a toast, kept in the field and never sent. The counter
		// shows 501/500 in red.
		assertEquals("Maxim length", ShadowToast.getTextOfLatestToast());
		assertEquals(tooLong, field.getText().toString());
		TextView counter = c.findViewById(R.id.txt_text_length);
		assertEquals(View.VISIBLE, counter.getVisibility());
		assertEquals("501/500", counter.getText().toString());
		assertEquals(android.graphics.Color.RED, counter.getCurrentTextColor());
		assertNull(top(tooLong));

		send(c, "Fresh from the dock");
		assertEquals("Reader", top("Fresh from the dock").getString("customerName"));
		// A sent comment clears the field and hides the counter again.
		assertEquals("", field.getText().toString());
		assertEquals(View.GONE, counter.getVisibility());
		assertTrue(texts(row(c, "Fresh from the dock")).contains("Reader"));

		click(row(c, "The storm pages are beautiful."), R.id.layout_reply);
		// Reply mode changes the hint. The reply goes under comment 2, raising its commentCount to
		// 1, and the hint then returns to "Leave a comment".
		assertEquals("Leave a reply", field.getHint().toString());
		send(c, "Mine too");
		assertEquals("Reader", serverComment("childlist?commentId=2", "Mine too").getString("customerName"));
		assertEquals("1", top("The storm pages are beautiful.").getString("commentCount"));
		assertTrue(texts(row(c, "The storm pages are beautiful.")).contains("View 1 replies"));
		assertEquals("Leave a comment", field.getHint().toString());

		// Edit loads the comment into the field, and the next send replaces that comment on the
		// server rather than adding another.
		menu(c, "Fresh from the dock").getContentView().findViewById(R.id.btn_menu_edit).performClick();
		settle();
		assertEquals("Fresh from the dock", field.getText().toString());
		send(c, "Fresh from the harbour & #2?");
		assertNull(top("Fresh from the dock"));
		assertEquals("Reader", top("Fresh from the harbour & #2?").getString("customerName"));
		row(c, "Fresh from the harbour & #2?");
	}

	@Test
	public void typedPunctuationReachesTheServerAsTyped() throws Exception {
		// Signs up a customer whose email and password contain +, & and # straight through the
		// request class, then signs in with them. The comment sent next checks that & and #
		// survive unchanged.
		new RSHttpRequeter(RuntimeEnvironment.getApplication()).RequestSignUp(IGNORE, "ada+comics@postbox.test", "Sun&Rain#9", "Ada", "19900101", "F");
		settle();
		signIn("ada+comics@postbox.test", "Sun&Rain#9");
		CommentsActivity c = comments();
		send(c, "Salt & steel, page #3?");
		assertEquals("Ada", top("Salt & steel, page #3?").getString("customerName"));
		row(c, "Salt & steel, page #3?");
	}

	@Test
	public void deletesOwnCommentAfterConfirmation() throws Exception {
		signIn("reader@example.com", "reader123");
		CommentsActivity c = comments();
		String mine = "Who else thinks the captain is hiding something?";
		View content = menu(c, mine).getContentView();
		// On the reader's own comment the report section is hidden.
		assertEquals(View.GONE, content.findViewById(R.id.layout_report).getVisibility());
		content.findViewById(R.id.btn_menu_delete).performClick();
		// "No" keeps the comment. "Yes" marks it deleted on the server, empties its text and shows
		// the deleted message in its row.
		assertEquals("Delete this comment?", press("No"));
		assertFalse(top(mine).getBoolean("isDel"));
		menu(c, mine).getContentView().findViewById(R.id.btn_menu_delete).performClick();
		press("Yes");
		assertTrue(top("").getBoolean("isDel"));
		assertEquals(View.VISIBLE, row(c, "").findViewById(R.id.layout_comments_delete_message_hide).getVisibility());

		click(row(c, "What an opening!"), R.id.layout_btn_view_more_relise);
		// Replies use their own confirmation text.
		menu(c, "Agreed, hooked already.").getContentView().findViewById(R.id.btn_menu_delete).performClick();
		assertEquals("Delete this reply?", press("Yes"));
		assertTrue(serverComment("childlist?commentId=1", "").getBoolean("isDel"));
	}

	@Test
	public void likesAndUnlikesCommentsAndReplies() throws Exception {
		signIn("reader@example.com", "reader123");
		CommentsActivity c = comments();
		String first = "What an opening!";
		// The reader already likes this comment at a count of 2. The first press takes the like
		// back, to 1, and the second restores 2.
		assertEquals("2", ((TextView) row(c, first).findViewById(R.id.txt_liked_count)).getText().toString());
		click(row(c, first), R.id.layout_like);
		assertFalse(top(first).getBoolean("isLiked"));
		assertEquals("1", ((TextView) row(c, first).findViewById(R.id.txt_liked_count)).getText().toString());
		click(row(c, first), R.id.layout_like);
		assertEquals("2", top(first).getString("likedCount"));

		// Each round presses the replies toggle and then the like on "Same here.". The server
		// count goes to 1 and then to 0, so the second press takes back the first.
		for (String expected : new String[] {"1", "0"}) {
			click(row(c, first), R.id.layout_btn_view_more_relise);
			click(row(c, "Same here."), R.id.layout_like);
			assertEquals(expected, serverComment("childlist?commentId=1", "Same here.").getString("likedCount"));
		}
		click(row(c, first), R.id.layout_btn_view_more_relise);
		assertEquals("0", ((TextView) row(c, "Same here.").findViewById(R.id.txt_liked_count)).getText().toString());
	}

	@Test
	public void reportsWithTheChosenReasonCode() throws Exception {
		signIn("reader@example.com", "reader123");
		CommentsActivity c = comments();
		View content = menu(c, "Reading this on the bus.").getContentView();
		// On someone else's comment the edit and delete menu is hidden, and only reporting is
		// offered.
		assertEquals(View.GONE, content.findViewById(R.id.layout_menu).getVisibility());
		content.findViewById(R.id.btn_menu_report).performClick();
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		// Confirming with no reason chosen leaves the dialog open.
		report.findViewById(R.id.btn_dialog_right).performClick();
		assertTrue(report.isShowing());
		ListView reasons = report.findViewById(R.id.listView);
		// Finds the reason by its label, so the test does not depend on the order of the reasons.
		for (int i = 0; i < reasons.getCount(); i++) {
			if (texts(reasons.getAdapter().getView(i, null, reasons)).contains("Spam")) {
				reasons.performItemClick(null, i, i);
			}
		}
		report.findViewById(R.id.btn_dialog_right).performClick();
		settle();
		// The server records the SPAM code for this report. After the thank-you alert, the row
		// shows its reported message.
		assertEquals("SPAM", StubServer.reportType(1, 6));
		assertEquals("Thank you. Your report has been received.", press("Okay"));
		assertEquals(View.VISIBLE, row(c, "Reading this on the bus.").findViewById(R.id.layout_comments_report_message_hide).getVisibility());
	}

	@Test
	public void leavingReturnsOkAndTheViewerShowsTheNewCount() {
		signIn("reader@example.com", "reader123");
		CommentsActivity c = comments();
		// The viewer shows 13 before any comment is written.
		assertEquals("13", ((TextView) viewer.findViewById(R.id.txt_comment_count)).getText().toString());
		send(c, "Counted");
		// Leaving by the title's back button finishes with RESULT_OK. The result is handed to the
		// viewer by hand with the original request, and the viewer's count becomes 14.
		c.findViewById(R.id.btn_title_left).performClick();
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(viewer).receiveResult(opened, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		settle();
		assertEquals("14", ((TextView) viewer.findViewById(R.id.txt_comment_count)).getText().toString());

		// Started again with the same intent and left at once, the screen still returns RESULT_OK
		// even though nothing was written.
		CommentsActivity again = start(CommentsActivity.class, opened);
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void aFailedBestCommentsRequestStillListsTheComments() {
		// Every request to the best-comments endpoint now fails. The list must still load and show
		// the plain comments, here the fourth one.
		StubServer.edit("/api/comment/best", answer -> {
			throw new Exception("down");
		});
		// Starts the screen directly with the episode id as a long extra, without going through
		// the viewer.
		row(start(CommentsActivity.class, new Intent().putExtra("EpisodeId", 1101L)), "Best new series this year.");
	}
}
