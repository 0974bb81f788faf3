/*
 * Hosts the same two-page browse view as a fragment: an ongoing page and a completed page of
 * BrowseByGenreFragment lists, switched by two top buttons and sorted through a SortView.
 * newInstance stores the starting page in the arguments, and onCreate reads it into
 * nTabSelectedIndex. onViewCreated wires the buttons, the sort listener and an adapter on the
 * child fragment manager, then sends a delayed message that sets up and reloads the starting page.
 * The page-change listener keeps nTabSelectedIndex and the adapter's CurrentIndex in step with the
 * pager. The adapter stores each page by position in mFragmentArr, and the handler, listener and
 * sort callback all look pages up there.
 */
package com.bravelor.spottoon.main.browseall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.main.browsebygenre.BrowseByGenreFragment;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

/**
 * Browse all fragment
 */

public class BrowseAllFragment extends BaseFragment {

	// The fragment initialization parameter
	private static final String ARG_PARAM1 = "DATA";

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
	 * Fires 500 ms after onViewCreated. It sets up the page for nTabSelectedIndex if needed and
	 * reloads it. If the adapter has not built that page yet, nothing happens.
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

	/**
	 * Puts the starting page index under DATA in the arguments; 0 opens the ongoing page and any
	 * other value highlights the completed button.
	 */
	public static BrowseAllFragment newInstance(int indexTitle) {
		BrowseAllFragment fragment = new BrowseAllFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, indexTitle);
		fragment.setArguments(args);
		return fragment;
	}

	public BrowseAllFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, for example when the empty constructor is used directly, the
			// fragment starts on page 0.
			nTabSelectedIndex = getArguments().getInt(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_browse_all, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle(view, getString(R.string.str_title_browse_all), true, false);
		// The horizontal scroll strip is hidden and the two-button row is shown in its place.
		scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
		scrollView.setVisibility(View.GONE);
		layout_browse_all_top_button = (LinearLayout) view.findViewById(R.id.layout_browse_all_top_button);
		layout_browse_all_top_button.setVisibility(View.VISIBLE);

		mTabButtonArr = new ArrayList<Button>();
		btn_browse_all_ongoing = (Button) view.findViewById(R.id.btn_browse_all_ongoing);
		// Tags are the page indexes that mPageOnClickListener passes to the pager, and they match
		// each button's position in mTabButtonArr, which the page listener indexes by page.
		btn_browse_all_ongoing.setTag(0);
		btn_browse_all_ongoing.setOnClickListener(mPageOnClickListener);
		mTabButtonArr.add(btn_browse_all_ongoing);

		btn_browse_all_completed = (Button) view.findViewById(R.id.btn_browse_all_completed);
		btn_browse_all_completed.setTag(1);
		btn_browse_all_completed.setOnClickListener(mPageOnClickListener);
		mTabButtonArr.add(btn_browse_all_completed);

		if(nTabSelectedIndex==0) {
			btn_browse_all_ongoing.setSelected(true);
		} else {
			btn_browse_all_completed.setSelected(true);
		}

		layout_sort = (SortView) view.findViewById(R.id.layout_sort);
		// The callback dereferences mPagerAdapter only when it fires, so it can be attached before the
		// adapter is created.
		layout_sort.setSortViewListener(new SortView.SortViewListener() {
			@Override
			public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
				// The current page gets the chosen url as its sort first. reloadAllFragment then
				// assigns the SortView's current params to each stored page, and only the current
				// page is reloaded.
				BrowseByGenreFragment fragment = (BrowseByGenreFragment) mPagerAdapter.getCurrentFragment();
				fragment.sort = seassonsData.url;
				mPagerAdapter.reloadAllFragment();
				fragment.reload();
			}
		});

		// The child fragment manager makes the pages children of this fragment rather than of the
		// hosting activity.
		mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		mPager = (ViewPager) view.findViewById(R.id.pager);
		ViewPagerOnPageChangeListener listener = new ViewPagerOnPageChangeListener();
		mPager.addOnPageChangeListener(listener);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(nTabSelectedIndex);

		// If the adapter has not built the starting page by the time the message fires, the
		// handler finds null and skips it.
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
			// CurrentIndex feeds getCurrentFragment for the sort callback, and nTabSelectedIndex
			// feeds the delayed handler. Here the page is only initialised if needed, not
			// reloaded.
			mPagerAdapter.CurrentIndex = position;
			nTabSelectedIndex = position;

			BaseFragment fragment = mPagerAdapter.getFragment(position);
			if(fragment != null){
				if(fragment.IsInited == false) {
					fragment.initDelayed(0);
				}
			}

			// After 100 ms every button is cleared and the one at position is selected, e.g.
			// moving to page 1 highlights only the completed button.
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
			// Switches without animation; a real page change then runs onPageSelected, which moves
			// the highlight.
			mPager.setCurrentItem(page, false);
		}
	};

	/**
	 * Adapter whose pages are also kept in mFragmentArr by position, with CurrentIndex marking the
	 * page the user is on.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public int CurrentIndex = 0;
		public SparseArray<BaseFragment> mFragmentArr = new SparseArray<BaseFragment>(2);

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Walks positions 0 up to the array's size and gives each stored page the SortView's
		 * current params; no page is reloaded here.
		 */
		public void reloadAllFragment() {
			BrowseByGenreFragment fragment = null;
			for(int i = 0; i< mFragmentArr.size(); i++) {
				fragment = (BrowseByGenreFragment) mFragmentArr.get(i);
				fragment.sort = layout_sort.getSortCurrentParams();
			}
		}

		@Override
		public int getCount() {
			// One page per top button, which keeps every page position a valid index into
			// mTabButtonArr.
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
			// An already stored page is returned with a refreshed sort. A new page gets the
			// current sort and ViewType 1, and isPublish is true only at position 0, so page 1
			// gets false; it is stored before being returned so later lookups find it.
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
