/*
 * Drives the library screen of MainActivity through its views the way a user would, for the
 * library test classes that extend it. A row is found by its txt_name text, then climbed up to the
 * child of the enclosing RecyclerView or AbsListView. Gestures are built from raw MotionEvents
 * sent to the list or the refresh layout. Every gesture and click ends in settle(), so a step's
 * result is already in the views when the next step reads them. Intents are taken one at a time
 * with started(), and answer() turns a callback request into a returned JSONObject.
 */
package com.bravelor.spottoon.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.mylibrary.MyLibraryFragment;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Steps on the library tab: its tabs, rows, swipes, pulls and scrolls, done with touches where a user would touch. */
abstract class LibrarySteps extends AppTest {

	/** A signed-in start opens MainActivity on the library. */
	MainActivity library(String email, String password) {
		signIn(email, password);
		return start(MainActivity.class, null);
	}

	/**
	 * Looks only among MyLibraryFragment's child fragments and returns the first child of the
	 * asked class. With no library fragment or no match, it fails the test with the class's simple
	 * name as the message.
	 */
	static <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MyLibraryFragment)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (cls.isInstance(c)) return cls.cast(c);
		throw new AssertionError(cls.getSimpleName());
	}

	/**
	 * Clicks a tab button, lets the switch run, and returns the root view of that tab's fragment,
	 * so later lookups search only inside that tab.
	 */
	View show(MainActivity main, int button, Class<? extends Fragment> cls) {
		main.findViewById(button).performClick();
		settle();
		return tab(main, cls).getView();
	}

	/** The names (txt_name) of the rows on screen, in order. */
	static List<String> names(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	/**
	 * Walks depth first in child order and drops any subtree that is INVISIBLE or GONE, so the
	 * names follow on-screen order and hidden or collapsed parts add nothing.
	 */
	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v.getId() == R.id.txt_name) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The row of a list that shows this name. */
	static View row(View root, String name) {
		// Climbs from the matching label until its parent is a RecyclerView or AbsListView, so the
		// returned view is the list item itself, with the list as its parent.
		View v = find(root, name);
		if (v == null) throw new AssertionError(name + " is not shown");
		while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		return v;
	}

	/**
	 * Matches only a txt_name label that is shown, meaning it and all its ancestors are visible,
	 * and whose text is exactly the name. The first such label in depth-first order wins, and null
	 * means none.
	 */
	private static View find(View v, String name) {
		if (v.getId() == R.id.txt_name && v.isShown() && name.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), name);
			if (found != null) return found;
		}
		return null;
	}

	/** A tap on the row: its cover button, or the list's own item click. */
	void tap(View row) {
		// Rows with a btn_row_close button are clicked through that button. Any other row must sit
		// directly in an AbsListView, so that its position can be looked up for the item click.
		View cover = row.findViewById(R.id.btn_row_close);
		if (cover != null) {
			cover.performClick();
		} else {
			AbsListView list = (AbsListView) row.getParent();
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		settle();
	}

	/** Swipes the named row open; returns the row as shown then (a guide may have redrawn it). */
	View swipeOpen(View root, String name) {
		View row = row(root, name);
		View list = (View) row.getParent();
		// Swipes right to left across the row's vertical centre, in list coordinates. A row with
		// top 200 and height 100 is dragged at y 250, from ten pixels inside the right edge to x
		// 10.
		float y = row.getTop() + row.getHeight() / 2f;
		drag(list, list.getWidth() - 10, y, 10, y);
		// The row is looked up again rather than reused, because the swipe can redraw it and leave
		// another view showing the name.
		return row(root, name);
	}

	/** Swipes the named row open and taps the button it reveals, where it shows on screen. */
	View swipeAndTapButton(View root, String name) {
		View row = swipeOpen(root, name);
		View list = (View) row.getParent();
		int[] at = new int[2], origin = new int[2];
		View button = row.findViewById(R.id.btn_row_subscription);
		button.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// Turns the button's window position into the list's own coordinates and aims at the
		// button's centre. A button at window (400, 300) sized 80 by 60, in a list at (0, 100),
		// gives x 440 and y 230.
		float x = at[0] - origin[0] + button.getWidth() / 2f, y = at[1] - origin[1] + button.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The tap goes to the list as a down and an up 50 ms apart, not as performClick, so the
		// list's own touch handling decides what the point hits, as it would under a finger.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		advance(300);
		// Returns the row found right after the swipe, before the tap changed anything.
		return row;
	}

	void pull(View refreshLayout) {
		// Drags straight down from y 10 to y 410 along the horizontal centre of the refresh
		// layout.
		drag(refreshLayout, refreshLayout.getWidth() / 2f, 10, refreshLayout.getWidth() / 2f, 410);
	}

	void scrollToEnd(View list) {
		// Makes six upward drags, from ten pixels above the bottom to ten pixels below the top.
		// Each is followed by 100 ms of time, so a page load started at the end can answer before
		// the next drag.
		for (int i = 0; i < 6; i++) {
			drag(list, list.getWidth() / 2f, list.getHeight() - 10, list.getWidth() / 2f, 10);
			advance(100);
		}
	}

	void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Sends ten moves 10 ms apart, stepping evenly from start to end. Going from x 500 to x
		// 10, the fifth move is at x 255. The up then comes at t plus 1000, at the end point.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
		settle();
	}

	/** Picks an entry of a SortView (a sort order, or a season) from its drop-down. */
	void choose(View sortView, int index) {
		sortView.findViewById(R.id.layout_parent).performClick();
		// Opens the SortView's drop-down through its layout_parent, then clicks the entry in the
		// list of the most recently shown PopupWindow. Nothing else may open a popup between these
		// two steps.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) popup.getContentView().findViewById(R.id.listView)).performItemClick(index);
		settle();
	}

	/** The text of the row's guide, or null when none shows. */
	static String guide(View row) {
		return row.findViewById(R.id.layout_tutoial).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.txt_tutorial_msg)).getText().toString() : null;
	}

	JSONObject answer(Consumer<RSRequestResultListener> request) {
		// Both callbacks store into the same array slot, so a result and an error body come back
		// alike. The slot is read only after settle(), and stays null if neither callback ran by
		// then.
		JSONObject[] out = new JSONObject[1];
		request.accept(new RSRequestResultListener() {
			public void onResult(JSONObject o) { out[0] = o; }
			public void onError(JSONObject o) { out[0] = o; }
		});
		settle();
		return out[0];
	}

	static Intent started(MainActivity main, Class<?> cls) {
		// Takes the next started intent off Robolectric's queue, so each call consumes one. A
		// missing intent or another target fails with both names in the message.
		Intent intent = shadowOf(main).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
		return intent;
	}

	static long episodeId(Intent viewer) {
		// The episode id travels inside the IntentEpisodeHomeData extra, under its
		// episodeListData.
		return ((IntentEpisodeHomeData) viewer.getSerializableExtra("IntentEpisodeHomeData")).episodeListData.episodeId;
	}
}
