/*
 * Shows a two-page pager of BrowseByGenreFragment lists, one per top button (ongoing at 0,
 * completed at 1), with a SortView that sets the sort for the pages. onCreate wires the buttons,
 * the sort listener and the adapter, then sends a delayed message that sets up and reloads the
 * starting page. Button clicks move the pager, and the page-change listener records the position
 * in nTabSelectedIndex and the adapter's CurrentIndex and re-highlights the buttons. The adapter
 * keeps each page it builds or restores in mFragmentArr, so the handler, listener and sort
 * callback can reach it by position.
 */
package com.bravelor.spottoon.main.browseall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.main.browsebygenre.BrowseByGenreFragment;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

/**
 * Browse all activity
 */

public class BrowseAllActivity extends BaseActivity {

	ViewPagerAdapter mPagerAdapter = null;
	ViewPager mPager;
	HorizontalScrollView scrollView = null;
	LinearLayout layout_browse_all_top_button = null;
	ArrayList<Button> mTabButtonArr;
	SortView layout_sort= null;

	int nTabSelectedIndex = 0;
	Button btn_browse_all_ongoing = null;
	Button btn_browse_all_completed = null;

	/**
	 * Runs 500 ms after onCreate. It looks up the page at nTabSelectedIndex, initialises it if
	 * needed and then reloads it; if the adapter has not stored that page yet, nothing happens.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			BaseFragment fragment = mPagerAdapter.getFragment(nTabSelectedIndex);
			if(fragment != null){
				if(fragment.IsInited == false) {
					fragment.initDelayed(0);
				}
				fragment.reload();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_by_genre);

		setTitle(getString(R.string.str_title_browse_all), true, false);

		// Page to open, from the TITLE extra with 0 as default; 0 highlights the ongoing button
		// and any other value the completed one, so 1 opens the completed page.
		nTabSelectedIndex = getIntent().getIntExtra("TITLE", 0);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		scrollView.setVisibility(View.GONE);
		layout_browse_all_top_button = (LinearLayout) findViewById(R.id.layout_browse_all_top_button);
		layout_browse_all_top_button.setVisibility(View.VISIBLE);

		mTabButtonArr = new ArrayList<Button>();
		btn_browse_all_ongoing = (Button) findViewById(R.id.btn_browse_all_ongoing);
		// The tag is the page index that mPageOnClickListener gives to the pager, so tags must
		// follow the order in which buttons are added to mTabButtonArr.
		btn_browse_all_ongoing.setTag(0);
		btn_browse_all_ongoing.setOnClickListener(mPageOnClickListener);
		mTabButtonArr.add(btn_browse_all_ongoing);

		btn_browse_all_completed = (Button) findViewById(R.id.btn_browse_all_completed);
		btn_browse_all_completed.setTag(1);
		btn_browse_all_completed.setOnClickListener(mPageOnClickListener);
		mTabButtonArr.add(btn_browse_all_completed);

		if(nTabSelectedIndex==0) {
			btn_browse_all_ongoing.setSelected(true);
		} else {
			btn_browse_all_completed.setSelected(true);
		}

		layout_sort = (SortView) findViewById(R.id.layout_sort);
		// mPagerAdapter is read only when a sort is chosen, so this listener can be set before the
		// adapter exists.
		layout_sort.setSortViewListener(new SortView.SortViewListener() {
			@Override
			public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
				// The current page first gets the chosen url as its sort. reloadAllFragment then
				// sets the sort of each stored page from the SortView's current params, and only
				// the current page is reloaded.
				BrowseByGenreFragment fragment = (BrowseByGenreFragment) mPagerAdapter.getCurrentFragment();
				fragment.sort = seassonsData.url;
				mPagerAdapter.reloadAllFragment();
				fragment.reload();
			}
		});

		mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		ViewPagerOnPageChangeListener listener = new ViewPagerOnPageChangeListener();
		mPager.addOnPageChangeListener(listener);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(nTabSelectedIndex);

		mHandler.sendEmptyMessageDelayed(0, 500);
	}
	private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			// The sort callback finds the current page through CurrentIndex, and the delayed
			// handler reads nTabSelectedIndex. Unlike the handler, this only initialises the page
			// and does not reload it.
			mPagerAdapter.CurrentIndex = position;
			nTabSelectedIndex = position;

			BaseFragment fragment = mPagerAdapter.getFragment(position);
			if(fragment != null){
				if(fragment.IsInited == false) {
					fragment.initDelayed(0);
				}
			}

			// After 100 ms all buttons are cleared and the one at position is selected; position
			// is a valid button index because getCount returns the button count.
			layout_browse_all_top_button.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (Button button : mTabButtonArr) {
						button.setSelected(false);
					}
					mTabButtonArr.get(position).setSelected(true);
				}
			}, 100);
		}
	}

	private View.OnClickListener mPageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int page = (Integer) v.getTag();
			// Jumps without animation; if the page changes, onPageSelected updates the indexes and
			// the highlight.
			mPager.setCurrentItem(page, false);
		}
	};

	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public int CurrentIndex = 0;
		public SparseArray<BaseFragment> mFragmentArr = new SparseArray<BaseFragment>(2);

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Sets the sort of each stored page at positions 0 up to the array's size to the
		 * SortView's current params, without reloading any of them.
		 */
		public void reloadAllFragment() {
			BrowseByGenreFragment fragment = null;
			for(int i=0; i<mFragmentArr.size(); i++) {
				fragment = (BrowseByGenreFragment) mFragmentArr.get(i);
				fragment.sort = layout_sort.getSortCurrentParams();
			}
		}

		@Override
		public int getCount() {
			return mTabButtonArr.size();
		}

		public BaseFragment getFragment(final int position) {
			return mFragmentArr.get(position);
		}

		public BaseFragment getCurrentFragment() {
			return getFragment(CurrentIndex);
		}

		@Override
		public Fragment getItem(final int position) {
			// A stored page is reused with a refreshed sort. Otherwise a new page is built with
			// ViewType 1 and with isPublish true only for position 0 (position 1 gets false), and
			// it is stored before being returned.
			BrowseByGenreFragment fragment = null;
			if(mFragmentArr.get(position) != null) {
				fragment = (BrowseByGenreFragment) mFragmentArr.get(position);
				fragment.sort = layout_sort.getSortCurrentParams();
			}
			else {
				fragment =  new BrowseByGenreFragment();
				fragment.sort = layout_sort.getSortCurrentParams();
				fragment.ViewType = 1;
				if(position==0)
					fragment.isPublish = true;
				else
					fragment.isPublish = false;

				mFragmentArr.put(position, fragment);
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager hands back the page it restored without calling getItem, so
			// that page is kept here too.
			BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
			mFragmentArr.put(position, fragment);
			return fragment;
		}
	}
}
