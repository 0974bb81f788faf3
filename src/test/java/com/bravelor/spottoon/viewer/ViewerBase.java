/*
 * Helpers that drive the reading screen as a reader would. detail starts DetailActivity for a book
 * and season and clicks the episode's row. open takes the ToonViewActivity that click started and
 * advances 3000 ms so its delayed loading has run. The static readers check titles, loaded HTML,
 * dialogs and requests for results.
 */
package com.bravelor.spottoon.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every subclass's tests run with PageShadow installed.
 */
@Config(shadows = PageShadow.class)
abstract class ViewerBase extends AppTest {

	/** Opens the book's season and taps the episode's row, as a reader would. */
	DetailActivity detail(long book, long season, String name, long episode) {
		Intent intent = new Intent().putExtra("IntentBookHomeData", new IntentBookHomeData(book, season, name));
		DetailActivity detail = start(DetailActivity.class, intent);
		ExpandableListView list = detail.findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int child = 0;
		// Only group 0 is searched, so the season's episodes must be in the first group, and the
		// loop stops only at a matching id.
		while (((EpisodeListData) adapter.getChild(0, child)).episodeId != episode) {
			child++;
		}
		// The child's packed position is turned into a flat list position, which performItemClick
		// takes; with group 0 expanded and first, child 2 is flat position 3, after its header at
		// 0.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
		settle();
		return detail;
	}

	ToonViewActivity open(long book, long season, String name, long episode) {
		ToonViewActivity viewer = next(detail(book, season, name, episode), ToonViewActivity.class);
		advance(3000);
		return viewer;
	}

	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
		advance(3000);
	}

	static String title(Activity viewer) {
		return ((TextView) viewer.findViewById(R.id.txt_top_title_title)).getText().toString();
	}

	static String html(Activity viewer) {
		return shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	static AlertDialog dialog(String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	/** The activity this one asked for a result with the request code, or fails. */
	static Intent forResult(Activity from, Class<?> cls, int requestCode) {
		// getNextStartedActivityForResult takes the entry off the queue, so a second call checks
		// the request after it.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return next.intent;
	}
}
