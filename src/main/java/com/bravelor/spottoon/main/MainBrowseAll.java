/*
 * Shows a browse-all section whose two buttons open BrowseAllFragment on tab 0 (the ongoing
 * button) or tab 1 (the completed button), and whose subtitle bar opens it on tab 0. deepLink()
 * maps a sub-view string to the same tab indexes and opens the fragment only when the string
 * matches.
 */
package com.bravelor.spottoon.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.main.browseall.BrowseAllFragment;
import com.bravelor.spottoon.utils.SRFontUtils;

public class MainBrowseAll extends BaseFragment implements View.OnClickListener{

	Button btn_browse_all_ongoing = null;
	Button btn_browse_all_completed = null;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mMainView = mInflater.inflate(R.layout.fragment_main_browse_all, container, false);
		
		txt_main_sub_title = (TextView)mMainView.findViewById(R.id.txt_sub_title);
		txt_main_sub_title.setText(getString(R.string.str_title_browse_all));
		
		btn_browse_all_ongoing = (Button)mMainView.findViewById(R.id.btn_browse_all_ongoing);
		btn_browse_all_completed = (Button)mMainView.findViewById(R.id.btn_browse_all_completed);
		btn_browse_all_ongoing.setOnClickListener(this);
		btn_browse_all_completed.setOnClickListener(this);
		
		LinearLayout layout_sub_title = (LinearLayout)mMainView.findViewById(R.id.layout_sub_title);
		layout_sub_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.showFragment(BrowseAllFragment.newInstance(0));
			}
		});
		
		return mMainView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SRFontUtils.setFontBold(getContext(), txt_main_sub_title);
		
	}

	
	
	/**
	 * Tab chosen by the last deepLink() call, or -1 when none; it is reset on every button tap and
	 * every deepLink() call.
	 */
	int showDeepLinkIndex = -1;
	
	/**
	 * Adds nothing to the base init(); this section requests no data.
	 */
	@Override
	protected void init() {
		super.init();
	}
	
	/**
	 * Handles the two buttons registered in onCreateView(); any other view id does nothing.
	 */
	@Override
	public void onClick(View v) {
		showDeepLinkIndex = -1;
		switch (v.getId()) {
		case R.id.btn_browse_all_ongoing:
			mActivity.showFragment(BrowseAllFragment.newInstance(0));
			break;
		case R.id.btn_browse_all_completed:
			mActivity.showFragment(BrowseAllFragment.newInstance(1));
			break;
		}
	}




	/**
	 * Accepts only "tab=1" (index 0) or "tab=2" (index 1); any other value, including null, leaves
	 * the index at -1 and opens nothing.
	 */
	public void deepLink(String subView) {
		showDeepLinkIndex = -1;
		
		
		if ("tab=1".equals(subView)) {
			showDeepLinkIndex = 0;
		}else if ("tab=2".equals(subView)) {
			showDeepLinkIndex = 1;
		}
		
		if (showDeepLinkIndex >= 0) {
			mActivity.showFragment(BrowseAllFragment.newInstance(showDeepLinkIndex));
		}
	}
}
