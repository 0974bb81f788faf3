/*
 * Shows a best-seller preview as a swipeable pager of up to five pages with three titles each,
 * plus a row of page buttons kept in step with the pager. init() calls request(), which fetches
 * the list, splits the rows into pages in the shared mItems list and hands that same list to
 * BestSellerPagerAdapter. makeView() then builds one button per page, and
 * ViewPagerOnPageChangeListener highlights the button of the page on screen. Tapping a title opens
 * its detail screen unless it is age-restricted, and tapping the subtitle bar opens the full
 * best-seller list.
 */
package com.bravelor.spottoon.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.bestsellers.BestSellerData;
import com.bravelor.spottoon.main.bestsellers.BestSellersFragmet;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBestSellersFragment extends BaseFragment{
	ViewPager mPager = null;
	/**
	 * Upper bound on pages: request() stops grouping once mItems holds this many pages, and
	 * getCount() never reports more.
	 */
	int MAX_PAGE= 5;
	private BestSellerPagerAdapter mAdapter = null;
	
	LinearLayout layout_page = null;
	/**
	 * One button per page, rebuilt by makeView(); each button's tag is its page index, which
	 * onPageSelected() and mPageOnClickListener read.
	 */
	ArrayList<Button> mPageBtn = null;
	
	
	ViewPagerOnPageChangeListener listener = null;

	/**
	 * Used only for the top slot of each page; the center and bottom slots use the inherited
	 * mDisplayImageOptions.
	 */
	private DisplayImageOptions wideDisplayImageOptions = null;
	
	/**
	 * Set by deepLink(); request() consumes it after the next successful parse to open the full
	 * list, and tapping a title clears it.
	 */
	boolean isDeepLink = false;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mMainView = mInflater.inflate(R.layout.fragment_main_best_sellers, container, false);
		
		// Shows a placeholder while loading and caches images both in memory and on disk.
		wideDisplayImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.dumb_wide)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
		
		txt_main_sub_title = (TextView)mMainView.findViewById(R.id.txt_sub_title);
		txt_main_sub_title.setText(getString(R.string.str_title_best_sellers));
		LinearLayout layout_sub_title = (LinearLayout)mMainView.findViewById(R.id.layout_sub_title);
		layout_sub_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.showFragment(BestSellersFragmet.newInstance());
			}
		});
		
		layout_page = (LinearLayout)mMainView.findViewById(R.id.layout_page);
		
		mPageBtn = new ArrayList<Button>();
		
		// Each element of mItems is one page: an inner list of up to three BestSellerData.
		mItems = new ArrayList<Object>();
		mPager = (ViewPager)mMainView.findViewById(R.id.pager);
		// The adapter starts with its own empty list until request() passes it mItems.
		mAdapter = new BestSellerPagerAdapter(getContext());
		mPager.setAdapter(mAdapter);
		
		listener = new ViewPagerOnPageChangeListener();
		mPager.addOnPageChangeListener(listener);
		
		return mMainView;
	}
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SRFontUtils.setFontBold(getContext(), txt_main_sub_title);
	}


	@Override
	protected void init() {
		super.init();
		
		request();
	}
	
	/**
	 * Clears the pages and refreshes the pager before the network call, so old pages are not shown
	 * while loading; the trailing 15 equals MAX_PAGE pages of three rows.
	 */
	private void request() {
		mItems.clear();
		mAdapter.notifyDataSetChanged(mItems);
		showProgress();
		RSHttpRequeter requester = new RSHttpRequeter(getContext());
		requester.RequestBestSeller(new RSRequestResultListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) {
				// Records that the fragment state was invalid, so the finally block skips every
				// view update.
				boolean isIllegalStateException = false;
				try {
					ArrayList<Object> items = new ArrayList<Object>();
					JSONArray rows = jsonObject.getJSONArray("rows");
					
					// group the rows into pages of three, up to MAX_PAGE pages
					int row = 0;
					for(int i = 0; i < rows.length(); i++) {
						JSONObject jsonObj = rows.getJSONObject(i);
						BestSellerData data = new BestSellerData(jsonObj);
						
						// The rank icon is looked up by name from the row position: index 0 gives
						// icon_1 and index 4 gives icon_5; getIdentifier() returns 0 when no such
						// drawable exists.
						String drawableName = "icon_"+Integer.toString(i+1);
						// getResources() throws IllegalStateException if the fragment is no longer
						// attached, which the second catch handles.
						int resID = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
						data.resource = resID;
						items.add(data);
						
						// Worked example with 7 rows: rows 1-3 and 4-6 each close a page here, and
						// row 7 stays in items for the step after the loop.
						if (++row == 3) {
							row = 0;
							mItems.add(items);
							items = new ArrayList<Object>();
						}
						
						// With 16 or more rows the loop ends right after the fifteenth row closes
						// the fifth page, so later rows are ignored.
						if(mItems.size() == MAX_PAGE) {
							break;
						}
					}
					
					// Adds the last partial page, if there is one; after a break items is empty,
					// so nothing extra is added.
					if (row < 3) {
						if(items.size() > 0) {
							mItems.add(items);
						}
					}
					
					// Passes the same mItems reference, so the adapter reads the list filled
					// above.
					mAdapter.notifyDataSetChanged(mItems);
					
					
					// A pending deep link opens the full list only once data has arrived, once.
					if(isDeepLink) {
						mActivity.showFragment(BestSellersFragmet.newInstance());
						isDeepLink = false;
					}
				} catch (JSONException e) {
					// Rows of the page still being filled are lost, and isDeepLink stays set for
					// the next successful response.
					e.printStackTrace();
					// the pages completed before the bad row went into the pager's list
					mAdapter.notifyDataSetChanged(mItems);
				}catch (IllegalStateException e) {
					e.printStackTrace();
					isIllegalStateException = true;
				}finally {
					// the views are left untouched when the fragment state was invalid
					if (!isIllegalStateException) {
						// Returns to the first page without animation, so the pager matches the
						// freshly built buttons.
						mPager.setCurrentItem(0, false);
						makeView();
						
						if(mItems.size() > 0) {
							// Called directly because setCurrentItem() reports no selection when
							// the pager is already on that page; skipped for an empty result.
							listener.onPageSelected(0);
						}
						
						dismissProgress();
					}
				}
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				// Only hides the progress indicator; because request() cleared mItems first, the
				// pager stays empty after a failure.
				dismissProgress();
			}
		}, page, 15);
	}
	
	
	
	/**
	 * Turns a page-button tap into a pager move; the page-change listener then updates which
	 * button is selected.
	 */
	private View.OnClickListener mPageOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int page = (Integer)v.getTag();
			mPager.setCurrentItem(page);
		}
	};
	/**
	 * Rebuilds the buttons from scratch to match mItems.size(), so repeated requests do not add
	 * duplicate buttons.
	 */
	private void makeView(){
		layout_page.removeAllViews();
		mPageBtn.clear();
		
		for(int i= 0; i < mItems.size(); i++) {
			Button btn = new Button(getContext());
			btn.setBackgroundResource(R.drawable.sel_btn_pager_page);
			btn.setTag(i);

			// Size and margins are raw pixels, not density-scaled units.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50, 50);
			params.setMargins(5, 0, 5, 0);
			btn.setLayoutParams(params);
			
			
			btn.setOnClickListener(mPageOnClickListener);
			
			layout_page.addView(btn, params);
			
			// The first button starts selected, matching the reset to page 0 in request().
			if (i == 0) {
				btn.setSelected(true);
			}
			
			mPageBtn.add(btn);
		}
	}
	
	/**
	 * Opens the detail screen for the tapped title, read from the BestSellerData that
	 * instantiateItem() stored as the slot's tag; a tap also drops any pending deep link.
	 */
	private View.OnClickListener mToonOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isDeepLink = false;
				
				BestSellerData data = (BestSellerData)v.getTag();
				// Nothing opens when BaseLibrary.isAgeRestrict() returns true for this title.
				if (BaseLibrary.isAgeRestrict(data, getActivity()) == false) {
					Intent intent = new Intent(getContext(), DetailActivity.class);
					IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
					intent.putExtra("IntentBookHomeData", bookHomeData);
					startActivity(intent);
				}
			}
		};
	
	/**
	 * Builds each page view on demand from one inner list of titles; the page view itself is the
	 * key returned to the pager, which is why isViewFromObject() compares identity.
	 */
	private class BestSellerPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Object> items = null;
		
		public BestSellerPagerAdapter(Context c) {
			items = new ArrayList<Object>();
			mInflater = LayoutInflater.from(c);
		}

		/**
		 * Keeps a reference to the given list rather than a copy, then asks the pager to refresh.
		 */
		public void notifyDataSetChanged(ArrayList<Object> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Caps the count at MAX_PAGE: 7 pages would report 5, and an empty list reports 0.
			if (items.size() > 0) {
				if (items.size() > MAX_PAGE) {
					return MAX_PAGE;
				}else {
					return items.size();
				}
			}else {
				return 0;
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page has three fixed slots (top, center, bottom); each starts hidden and is
			// shown only if the page holds an item for it, so a last page with one title shows
			// just the top slot.
			View v = mInflater.inflate(R.layout.row_main_best_seller, null);
			ArrayList<Object> pageItems = (ArrayList<Object>)items.get(position);
			
			{
				RelativeLayout layout_top = (RelativeLayout)v.findViewById(R.id.layout_top);
				layout_top.setVisibility(View.GONE);
				
				if (pageItems.size() > 0) {
					BestSellerData data = (BestSellerData)pageItems.get(0);
					
					layout_top.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView)v.findViewById(R.id.imageView);
					ImageView iv_icon_count = (ImageView)v.findViewById(R.id.iv_icon_count);
					TextView txt_name = (TextView)v.findViewById(R.id.txt_name);
					TextView txt_writers = (TextView)v.findViewById(R.id.txt_writers);
					
					SRFontUtils.setFontBold(getContext(), txt_name);
					SRFontUtils.setFontRegular(getContext(), txt_writers);
					
					mImageLoader.displayImage(data.getWideImageUrl(), imageView, wideDisplayImageOptions);
					iv_icon_count.setImageResource(data.resource);
					txt_name.setText(data.name);
					txt_writers.setText(data.writers);

					// The tag carries this slot's data to mToonOnClickListener.
					layout_top.setTag(data);
					layout_top.setOnClickListener(mToonOnClickListener);
				}
			}
			
			{
				RelativeLayout layout_center = (RelativeLayout)v.findViewById(R.id.layout_center);
				layout_center.setVisibility(View.GONE);
				
				if (pageItems.size() > 1) {
					BestSellerData data = (BestSellerData)pageItems.get(1);
					
					layout_center.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView)v.findViewById(R.id.imageView1);
					ImageView iv_icon_count = (ImageView)v.findViewById(R.id.iv_icon_count1);
					TextView txt_name = (TextView)v.findViewById(R.id.txt_name1);
					TextView txt_writers = (TextView)v.findViewById(R.id.txt_writers1);
					
					SRFontUtils.setFontBold(getContext(), txt_name);
					SRFontUtils.setFontRegular(getContext(), txt_writers);
					
					mImageLoader.displayImage(data.getWideImageUrl(), imageView, mDisplayImageOptions);
					iv_icon_count.setImageResource(data.resource);
					txt_name.setText(data.name);
					txt_writers.setText(data.writers);

					layout_center.setTag(data);
					layout_center.setOnClickListener(mToonOnClickListener);
				}
			}
			
			{
				RelativeLayout layout_bottom = (RelativeLayout)v.findViewById(R.id.layout_bottom);
				layout_bottom.setVisibility(View.GONE);
				
				if (pageItems.size() > 2) {
					BestSellerData data = (BestSellerData)pageItems.get(2);
					layout_bottom.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView)v.findViewById(R.id.imageView2);
					ImageView iv_icon_count = (ImageView)v.findViewById(R.id.iv_icon_count2);
					TextView txt_name = (TextView)v.findViewById(R.id.txt_name2);
					TextView txt_writers = (TextView)v.findViewById(R.id.txt_writers2);
					
					SRFontUtils.setFontBold(getContext(), txt_name);
					SRFontUtils.setFontRegular(getContext(), txt_writers);
					
					mImageLoader.displayImage(data.getWideImageUrl(), imageView, mDisplayImageOptions);
					iv_icon_count.setImageResource(data.resource);
					txt_name.setText(data.name);
					txt_writers.setText(data.writers);
					
					layout_bottom.setTag(data);
					layout_bottom.setOnClickListener(mToonOnClickListener);
				}
			}
			
			((ViewPager)container).addView(v, 0);
			return v;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem() returned as its key.
			container.removeView((View) object);
		}
	}
	
	/**
	 * Only page selection is used; the scroll callbacks are left empty.
	 */
	private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Selects the one button whose tag equals the new page index and clears all others.
			for(Button btn: mPageBtn) {
				int idx = (Integer)btn.getTag();
				if (idx == position) {
					btn.setSelected(true);
				}else {
					btn.setSelected(false);
				}
			}
		}
	}


	/**
	 * Defers opening the full list until request() has parsed data, instead of opening it at once.
	 */
	public void deepLink() {
		isDeepLink = true;
	}
}
