/*
 * Shows a horizontal strip of trending books on the main screen and opens a book's detail screen
 * when one is tapped. init() clears the strip and mItems, then calls request(). On success,
 * request() parses the "books" array into NewReleaseData, builds one row per item in makeView(),
 * and opens TrendingFragment if deepLink() was called. Each row's tag is its index in mItems,
 * which the shared click listener uses to find the book. The sub-title bar always opens
 * TrendingFragment.
 */
package com.bravelor.spottoon.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.newrelease.NewReleaseData;
import com.bravelor.spottoon.main.trending.TrendingFragment;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTrendingFragment extends BaseFragment {

	HorizontalScrollView mScrollView = null;
	LinearLayout mParent = null;

	/**
	 * -1 means no deep link, and deepLink() sets 0. Only the sign is checked; the load that opens
	 * the full list, or a row tap, resets it to -1.
	 */
	int showDeepLinkIndex = -1;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// TAG is assigned here, not declared, so the click listener's log output carries this
		// class's name.
		TAG = MainTrendingFragment.class.getSimpleName();
		mInflater = inflater;
		mMainView = inflater.inflate(R.layout.fragment_main_trending, container, false);

		txt_main_sub_title = (TextView) mMainView.findViewById(R.id.txt_sub_title);
		txt_main_sub_title.setText(getString(R.string.str_title_trending));
		LinearLayout layout_sub_title = (LinearLayout) mMainView.findViewById(R.id.layout_sub_title);
		layout_sub_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showFragment(TrendingFragment.newInstance());
			}
		});

		mScrollView = (HorizontalScrollView) mMainView.findViewById(R.id.scrollView);
		mParent = (LinearLayout) mMainView.findViewById(R.id.layout_parent);
		mItems = new ArrayList<>();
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
		// Clearing both before the request means a repeated init() rebuilds the strip instead of
		// appending to it, and keeps each row's tag equal to its index in mItems.
		mParent.removeAllViews();
		mItems.clear();
		request();
	}

	private void request() {
		showProgress();
		RSHttpRequeter rs = new RSHttpRequeter(getContext());
		rs.RequestTrending(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObject) {
				try {
					// If "books" is missing or an entry isn't an object, the JSONException skips
					// makeView() and the deep-link step. Items parsed before the failure stay in
					// mItems without rows, and showDeepLinkIndex stays at 0 for a later load.
					final JSONArray books = jsonObject.getJSONArray("books");

					JSONObject jsonObj;

					for(int i=0; i< books.length(); i++) {
						jsonObj = books.getJSONObject(i);
						NewReleaseData data = new NewReleaseData(jsonObj);
						mItems.add(data);
					}

					makeView();
					// TrendingFragment opens only after the strip is built; onError leaves the
					// index as it is.
					if(showDeepLinkIndex >= 0){
						mActivity.showFragment(TrendingFragment.newInstance());
						showDeepLinkIndex = -1;
					}

				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				finally{
					dismissProgress();
				}
			}

			@Override
			public void onError(JSONObject jsonObject) {
				// Error
				dismissProgress();
			}
		}, page, rows);
	}

	/**
	 * Appends one row_main_vertical row per item to mParent in list order, tagged 0, 1, 2 and so
	 * on. It does not clear mParent, relying on init() for that. The layout's episode line is
	 * hidden, so each row shows only the cover, name and writers.
	 */
	private void makeView() {
		int position = 0;

		for(Object item : mItems) {
			NewReleaseData data = (NewReleaseData) item;

			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.row_main_vertical, null);
			layout.setTag(position);
			mParent.addView(layout);
			layout.setOnClickListener(mOnClickListener);

			ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
			TextView txt_name = (TextView) layout.findViewById(R.id.txt_name);
			TextView txt_writers = (TextView) layout.findViewById(R.id.txt_writers);
			TextView txt_episode = (TextView) layout.findViewById(R.id.txt_episode);

			SRFontUtils.setFontRegular(getContext(), txt_name);
			SRFontUtils.setFontRegular(getContext(), txt_writers);
			SRFontUtils.setFontRegular(getContext(), txt_episode);

			txt_episode.setVisibility(View.GONE);

			mImageLoader.displayImage(data.getSquareImageUrl(), imageView, mDisplayImageOptions);

			txt_name.setText(data.name);
			txt_writers.setText(data.writers);
			position ++;
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The reset happens before the age check, so it applies even when the tap opens
			// nothing.
			showDeepLinkIndex = -1;
			Log.d(TAG, "v " + v.getTag());
			NewReleaseData data = (NewReleaseData) mItems.get((Integer) v.getTag());
			// A restricted book opens nothing. Otherwise DetailActivity receives book id, season
			// id and name as one extra under the string key "IntentBookHomeData".
			if(BaseLibrary.isAgeRestrict(data,getActivity())){ return; }
			IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId,data.seasonId,data.name);
			Intent intent = new Intent(getContext(), DetailActivity.class);
			intent.putExtra("IntentBookHomeData",bookHomeData);
			startActivity(intent);
		}
	};

	/**
	 * If the load has already finished, the index waits for the next successful one.
	 */
	public void deepLink(){
		showDeepLinkIndex = 0;
	}
}
