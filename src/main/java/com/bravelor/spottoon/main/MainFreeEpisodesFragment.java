/*
 * Shows a horizontal strip of free episodes on the main screen and opens the toon viewer when a
 * row is tapped. init() empties the strip and the item list, then calls request(). On success,
 * request() parses the "rows" array into FreeEpisodeData items, and makeView() builds one inflated
 * row per item. If deepLink() was called beforehand, SubFreeEpisodesFragment then opens. Each
 * row's tag is its index in mItems, which the shared click listener uses to find the item, build
 * BookHomeData and EpisodeListData, and hand them to showToonView(). The sub-title bar always
 * opens SubFreeEpisodesFragment.
 */
package com.bravelor.spottoon.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.BookHomeData;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.freepisodes.FreeEpisodeData;
import com.bravelor.spottoon.main.freepisodes.SubFreeEpisodesFragment;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFreeEpisodesFragment extends BaseFragment{
	HorizontalScrollView mScrollView = null;
	LinearLayout mParent = null;
	LinearLayout layout_sub_title = null;
	LinearLayout layout_free_episode =null;
	
	/**
	 * Set by deepLink(). The next successful load opens SubFreeEpisodesFragment and clears it. Any
	 * row tap clears it too, whether or not the sign check passes.
	 */
	boolean isDeepLink = false;
	
	
	/**
	 * Shared by every row built in makeView(). The tag set there is the row's index into mItems,
	 * so a tap on the third row reads mItems.get(2). Nothing opens unless isSignCheck() passes.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isSignCheck()){
				FreeEpisodeData data = (FreeEpisodeData) mItems.get((Integer) v.getTag());
				// Kept in a field because showToonView() reads mBookHomeData when building the
				// intent, so it must be assigned before that call.
				mBookHomeData = new BookHomeData(data.url);			
				EpisodeListData epData = new EpisodeListData(data);
				showToonView(epData);
			}
			isDeepLink = false;
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		
		mMainView = inflater.inflate(R.layout.fragment_main_free_episodes, container, false);		
		txt_main_sub_title = (TextView) mMainView.findViewById(R.id.txt_sub_title );
		txt_main_sub_title.setText( getString(R.string.str_title_free_episodes));
		layout_sub_title = (LinearLayout)mMainView.findViewById(R.id.layout_sub_title);
		layout_sub_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showFragment(SubFreeEpisodesFragment.newInstance());
			}
		});
		
		
		layout_free_episode =(LinearLayout)mMainView.findViewById(R.id.layout_free_episode);
		mScrollView = (HorizontalScrollView) mMainView.findViewById(R.id.scrollView);
		mParent = (LinearLayout) mMainView.findViewById(R.id.layout_parent);
		
		// The list is recreated with each new view, and init() clears it again before every
		// request.
		mItems = new ArrayList<Object>();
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
		// Clearing both before requesting means a repeated init() rebuilds the strip instead of
		// appending a second copy, and keeps each row's tag equal to its index in mItems.
		mParent.removeAllViews();
		mItems.clear();	
		request();
	}
	
	private void request(){	
		showProgress();
		RSHttpRequeter rs = new RSHttpRequeter(getContext());
		// Requests free episodes, passing null, the page and rows values, and the string "NEWEST".
		rs.RequestFreeEpisode(new RSRequestResultListener() {			
			@Override
			public void onResult(JSONObject jsonObject) {
				try{
					// If "rows" is missing or an entry isn't an object, the JSONException skips
					// makeView() and the deep-link step. Items parsed before the failure stay in
					// mItems with no rows drawn, and the finally block still hides the progress
					// indicator.
					final  JSONArray rows = jsonObject.getJSONArray("rows");
					JSONObject jsonObj;
					for(int i =0;i <rows.length();i++){
						jsonObj = rows.getJSONObject(i);
						FreeEpisodeData data = new FreeEpisodeData(jsonObj);
						mItems.add(data);
					}
					
					makeView();
					
					// The deep link opens only after the strip is drawn. A parse failure or
					// onError leaves the flag set, so a later successful load still acts on it.
					if(isDeepLink){
						mActivity.showFragment(SubFreeEpisodesFragment.newInstance());
						isDeepLink = false;
					}
				}catch(JSONException e){e.printStackTrace();}
				finally{
					dismissProgress();
				}
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				// Error
				dismissProgress();
			}
		}, null, page, rows, "NEWEST");
	}
	
	/**
	 * Appends one row_main_vertical row per item to mParent in list order. It does not clear
	 * mParent first, so it relies on init() having emptied it. For a response with 3 rows the tags
	 * are 0, 1 and 2.
	 */
	private void makeView(){
		int position = 0;
		for(Object item : mItems){
			FreeEpisodeData data = (FreeEpisodeData) item;
			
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
			SRFontUtils.setFontBold(getContext(), txt_episode);
			
			mImageLoader.displayImage(data.getSquareImageUrl(), imageView, mDisplayImageOptions);
			
			txt_name.setText(data.bookName);
			txt_writers.setText(data.writers);
			txt_episode.setText(data.episodeName);	
			position++;
		}
	}
	
	
	/**
	 * Set by the row click listener just before showToonView(), which pairs it with the episode
	 * data in the intent; it is null until the first tap.
	 */
	BookHomeData mBookHomeData = null;
	private void showToonView(EpisodeListData data){
		// If BaseLibrary.isAgeRestrict() reports a restriction for this episode, no activity is
		// started.
		if(BaseLibrary.isAgeRestrict(data,getActivity())){ 
			return; 
		}		
		Intent intent = new Intent(mActivity, ToonViewActivity.class);
		// Book and episode data travel as one extra under the plain string key
		// "IntentEpisodeHomeData", so the reading side must use the same spelling.
		IntentEpisodeHomeData episodeHomeData = new IntentEpisodeHomeData(mBookHomeData, data);
		intent.putExtra("IntentEpisodeHomeData", episodeHomeData);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Only sets the flag; nothing opens until the next successful request(). If the load has
	 * already finished, the flag waits for the next one.
	 */
	public void deepLink(){
		isDeepLink = true;
	}
	
}
