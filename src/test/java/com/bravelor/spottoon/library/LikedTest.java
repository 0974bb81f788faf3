/*
 * Covers the liked tab: a liked book row expands into its liked episodes, and an unlike made in
 * the viewer removes that episode once the viewer returns. A charged episode either asks about a
 * golden key or uses one automatically, as the server setting says. An account with no keys is
 * sent to payment for a charged episode but to the viewer for a free one. Likes are set up through
 * RSHttpRequeter before the tab is shown or pulled.
 */
package com.bravelor.spottoon.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.mylibrary.liked.LikedFragment;
import com.bravelor.spottoon.payment.PaymentActivity;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LikedTest extends LibrarySteps {

	@Test
	public void likedBooksOpenToTheirLikedEpisodesAndAnUnlikeInTheViewerRemovesOne() {
		MainActivity main = library("reader@example.com", "reader123");
		View list = show(main, R.id.btn_liked, LikedFragment.class);
		assertEquals(asList("The Ninth Gate", "Iron Tide"), names(list));
		tap(row(list, "Iron Tide"));
		// Tapping the book row expands it in place, and its two liked episodes follow it in the
		// list.
		assertEquals(asList("The Ninth Gate", "Iron Tide", "Breakwater", "The Storm"), names(list));

		tap(row(list, "Breakwater"));
		Intent intent = started(main, ToonViewActivity.class);
		assertEquals(1102, episodeId(intent));
		ToonViewActivity viewer = start(ToonViewActivity.class, intent);
		// In the viewer, the like button toggles the like off for episode 1102.
		viewer.findViewById(R.id.layout_like).performClick();
		settle();
		viewer.finish();
		// The cancelled result is handed to MainActivity as if the viewer had closed, which is
		// when the library is expected to drop the unliked episode.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		settle();
		tap(row(list, "Iron Tide"));
		List<String> names = names(list);
		// Only the part from Iron Tide onward is compared, so whatever sits above it does not
		// matter; Breakwater must be gone from that part.
		assertEquals(asList("Iron Tide", "The Storm"), names.subList(names.indexOf("Iron Tide"), names.size()));
	}

	@Test
	public void aChargedLikedEpisodeOpensTheWayTheServerSays() throws JSONException {
		MainActivity main = library("reader@example.com", "reader123");
		RSHttpRequeter app = new RSHttpRequeter(main);
		// Liking episode 1106 first makes the charged episode High Water appear under Iron Tide.
		app.RequestLiked(IGNORE, 1106, true);
		settle();
		View list = show(main, R.id.btn_liked, LikedFragment.class);
		tap(row(list, "Iron Tide"));
		tap(row(list, "High Water"));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.str_golden_key_use_first), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		// The negative button of the golden key question is the choice under test. It must open
		// the viewer with isUseGoldenKey set and leave auto-redeem switched on at the server.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		Intent viewer = started(main, ToonViewActivity.class);
		assertEquals(1106, episodeId(viewer));
		assertTrue(viewer.getBooleanExtra("isUseGoldenKey", false));
		assertTrue(answer(l -> app.RequestAutoRedeem(l)).getBoolean("isAutoRedeem"));

		tap(row(list, "High Water"));
		// With auto-redeem on, the next tap shows only a toast and opens the viewer. The default
		// of true passed to getBooleanExtra means the extra must be set to false explicitly.
		assertEquals(main.getString(R.string.str_golden_key_use_auto), ShadowToast.getTextOfLatestToast());
		assertFalse(started(main, ToonViewActivity.class).getBooleanExtra("isUseGoldenKey", true));
		assertEquals(1, answer(l -> app.RequestInvitelist(l)).getInt("remainPoint"));
	}

	@Test
	public void withNoKeysAChargedLikedEpisodeOpensPaymentAndAFreeOneTheViewer() {
		MainActivity main = library("friend@example.com", "friend123");
		View list = show(main, R.id.btn_liked, LikedFragment.class);
		// An account with no likes shows the add prompt instead of rows.
		assertTrue(texts(list).contains(main.getString(R.string.str_my_lib_liked_add_title)));
		RSHttpRequeter app = new RSHttpRequeter(main);
		app.RequestLiked(IGNORE, 3106, true);
		app.RequestLiked(IGNORE, 3101, true);
		settle();
		// Pulling the most-liked list's refresh layout reloads it, so the two new likes show up
		// under one book.
		pull(list.findViewById(R.id.swipyrefreshlayout_most));
		assertEquals(asList("Blade of Ash"), names(list));
		tap(row(list, "Blade of Ash"));
		tap(row(list, "Ash"));
		// The charged episode 3106 goes to PaymentActivity with its id as a long extra; the
		// default of 0 means a missing extra fails the check.
		assertEquals(3106, started(main, PaymentActivity.class).getLongExtra("episodeId", 0));
		tap(row(list, "Embers"));
		assertEquals(3101, episodeId(started(main, ToonViewActivity.class)));
	}
}
