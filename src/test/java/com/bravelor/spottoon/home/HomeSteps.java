/*
 * Supplies the steps the home tests share on top of AppTest's start, settle and advance. Views are
 * found by walking MainActivity's fragment managers: home sections are children of MainFragment,
 * while an opened overlay is the last fragment in the activity's own list. List helpers rebuild
 * rows through the adapter, so they read every row whether or not it is on screen, and gesture
 * helpers send synthetic touch events and then advance time.
 */
package com.bravelor.spottoon.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.main.MainFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the home tests: the home tab, its sections and overlays, lists and gestures. */
abstract class HomeSteps extends AppTest {

	/** MainActivity on its home tab (a signed-in start opens the library, so the tab is tapped). */
	MainActivity home() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.layout_tab_home).performClick();
		settle();
		return main;
	}

	static List<View> sections(MainActivity main, Class<?> cls) {
		// Only MainFragment's child managers are searched, and views come back in fragment-list
		// order; section() takes the first and throws IndexOutOfBoundsException when there is
		// none.
		List<View> out = new ArrayList<>();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainFragment) {
				for (Fragment g : f.getChildFragmentManager().getFragments()) {
					if (cls.isInstance(g)) {
						out.add(g.getView());
					}
				}
			}
		}
		return out;
	}

	static View section(MainActivity main, Class<?> cls) {
		return sections(main, cls).get(0);
	}

	/** The overlay MainActivity shows on top, which must be of the given class. */
	static Fragment top(MainActivity main, Class<?> cls) {
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		// The most recently added fragment counts as the top; assertEquals compares exact classes,
		// so a subclass fails the check.
		Fragment f = all.get(all.size() - 1);
		assertEquals(cls, f.getClass());
		return f;
	}

	/** The list on the page a pager of fragments shows now. */
	static ListView page(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			// The shown page is taken to be the first fragment whose user-visible hint is true.
			if (f.getUserVisibleHint()) {
				return f.getView().findViewById(R.id.listView);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Picks choice i (0 newest, 1 most views, 2 A to Z) of the screen's sort bar. */
	void sort(View screen, int i) {
		screen.findViewById(R.id.layout_sort).findViewById(R.id.layout_parent).performClick();
		// The choices live in a popup, so they are read from the application's most recent
		// PopupWindow; the null view passes i as both position and id.
		ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		choices.performItemClick(null, i, i);
		settle();
	}

	static int count(MainActivity main, Class<?> cls) {
		int n = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Counts only fragments held directly by the activity, not those nested in
			// MainFragment.
			n += cls.isInstance(f) ? 1 : 0;
		}
		return n;
	}

	/** The book the activity asked DetailActivity to open. */
	static IntentBookHomeData detail(Activity from) {
		// Robolectric's getNextStartedActivity removes the intent from its queue, so each tap can
		// be checked only once; with no started activity the null intent makes the next line
		// throw.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		return (IntentBookHomeData) intent.getSerializableExtra("IntentBookHomeData");
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.txt_name)).getText().toString();
	}

	/** Row i of a ListView or RecyclerView, made and bound by the list's own adapter. */
	static View row(View list, int i) {
		if (list instanceof ListView) {
			ListView lv = (ListView) list;
			// A null convertView makes the adapter inflate a fresh row for each call.
			return lv.getAdapter().getView(i, null, lv);
		}
		RecyclerView rv = (RecyclerView) list;
		// The holder is created with view type 0 and then bound to position i.
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
		rv.getAdapter().bindViewHolder(h, i);
		return h.itemView;
	}

	static int size(View list) {
		return list instanceof ListView ? ((ListView) list).getAdapter().getCount() : ((RecyclerView) list).getAdapter().getItemCount();
	}

	static List<String> names(View list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < size(list); i++) {
			out.add(name(row(list, i)));
		}
		return out;
	}

	/** The last row shows the end-of-list text. */
	static boolean endShown(View list) {
		// On an empty list size - 1 is -1, which the adapter rejects.
		return row(list, size(list) - 1).findViewById(R.id.txt_end_of_the_list).getVisibility() == View.VISIBLE;
	}

	/** The drawable resource an ImageView shows. */
	static int res(View image) {
		// getCreatedFromResId gives the resource id the shown drawable was loaded from.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** A finger moved from fromY to toY: a pull down from the top, or a scroll up to the end. */
	void drag(View v, int fromY, int toY) {
		// DOWN at fromY, ten MOVEs in equal steps 10 ms apart, then UP at toY at 1000 ms, all at x
		// = 100; for 10 to 400 the steps run 10 + 390 × i / 10 in integer math, giving 49, 88, …
		// 400.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
		// Advancing 2000 ms lets the released gesture's animation and any load it started finish.
		advance(2000);
	}

	void pull(View screen) {
		// A downward drag from 10 to 400 on the refresh layout triggers its pull to refresh.
		drag(screen.findViewById(R.id.swipyrefreshlayout), 10, 400);
	}

	void scrollToEnd(ListView lv) {
		// Four upward drags of 390 px each, from 400 to 10, scroll the list far enough to load its
		// later pages.
		for (int i = 0; i < 4; i++) {
			drag(lv, 400, 10);
		}
	}
}
