/*
 * Base for fragments hosted by a BaseActivity. It keeps the host activity from onAttach and builds
 * image-loading options with a placeholder and memory and disk caching. It applies the global font
 * to each created view and wires a title bar with optional left and right buttons. A reload
 * requested while the fragment is hidden is held until onHiddenChanged reports it shown. Hooks
 * such as reload, initListView, scrollToTop and onBackPressed are empty or return defaults here,
 * while tracker, sign-in, progress and tutorial-preference calls are passed on to the activity.
 */
package com.bravelor.spottoon.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
	protected BaseActivity mActivity;
	protected ImageLoader mImageLoader = null;
	protected DisplayImageOptions mDisplayImageOptions = null;
	protected String TAG = "BaseFragment";
	protected boolean loading = true;
	protected int pastVisiblesItems, visibleItemCount, totalItemCount;
	public boolean IsInited = false;
	public boolean IsAutoInitMode = false;
	boolean mIsReservedReload = false;
	/**
	 * Starts true and changes only in onHiddenChanged, which runs on hide and show transactions.
	 * Until the first show, reserveReload therefore only sets the pending flag.
	 */
	boolean mIsHidden = true;
	protected LinearLayoutManager mLayoutManager;
	protected View mMainView;
	protected LayoutInflater mInflater;
	protected LinearLayout layout_top_title_bar = null;
	public TextView txt_title = null;

	protected ImageButton btn_title_left = null;
	protected ImageButton btn_title_right = null;

 	protected int page = 0;
	protected int rows = 10;
	protected boolean lastItemsVisibleFlag = false;
	/**
	 * Computed once at construction from page 0, so it starts at 1 and does not follow later
	 * changes to page.
	 */
	protected int lastItemsVisiblePage = page + 1;

	protected TextView txt_main_sub_title = null;
	protected ListView mListView = null;
	protected SwipeMenuListView mSwipeListView = null;
	protected ArrayAdapter<Object> mAdapter = null;
	protected ArrayList<Object> mItems = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.d(TAG, "onAttach");
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		mActivity = (BaseActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dumb_square).cacheInMemory(true).cacheOnDisk(true).build();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SRFontUtils.setGlobalFont(getContext(), (ViewGroup)view);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
 
	private View.OnClickListener mOnBtnTitle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListView != null)
				mListView.smoothScrollToPosition(0);
		}
	};

	protected View.OnClickListener mOnBtnTitleLeft = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
			mActivity.removeCurrentFragment();
		}
	};

	protected View.OnClickListener mOnBtnTitleRight = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	public void setTracker(String info) {
		mActivity.setTracker(info);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mIsHidden = hidden;

		// A pending reload runs once, when the fragment becomes visible, and the flag is cleared
		// before it runs.
		if (mIsReservedReload == true && mIsHidden == false) {
			mIsReservedReload = false;
			reload();
		}
	}

	protected void init() {
		Log.d(TAG, "init");
		IsInited = false;
	}

	/**
	 * Does nothing until mMainView is set or once IsInited is true. A value of msec that is 0 or
	 * less runs init at once; for example, 300 posts it on the main view to run 300 ms later. Each
	 * call that passes the check posts its own init.
	 */
	public void initDelayed(int msec) {
		if (mMainView == null || IsInited) {
			return;
		}

		if (msec > 0) {
			mMainView.postDelayed(new Runnable() {
				@Override
				public void run() {
					init();
				}
			}, msec);
		} else {
			init();
		}
	}

	public void reload() {
	}

	/**
	 * While visible it reloads at once; while hidden it defers the reload to onHiddenChanged.
	 */
	public void reserveReload() {
		if (mIsHidden == false) {
			mIsReservedReload = false;
			reload();
		} else {
			mIsReservedReload = true;
		}
	}

	public void initListView() {

	}

	public void scrollToTop() {
	}

	public void setTitle(String title) {
		// Null or blank titles, such as "  ", leave the current title text unchanged.
		if (title == null) {
			return;
		}

		if (title.trim().length() == 0) {
			return;
		}

		txt_title.setText(title);
	}

	/**
	 * Must run before the one-argument setTitle gets a non-blank title, since txt_title starts
	 * null. The view v must contain the three title-bar ids.
	 */
	public void setTitle(View v, String title, boolean isLeft, boolean isRight) {
		txt_title = (TextView) v.findViewById(R.id.txt_title_title);
		btn_title_left = (ImageButton) v.findViewById(R.id.btn_title_left);
		btn_title_right = (ImageButton) v.findViewById(R.id.btn_title_right);
		SRFontUtils.setFontBold(getContext(), txt_title);
		setTitle(title);

		if (isLeft) {
			btn_title_left.setOnClickListener(mOnBtnTitleLeft);
			setTopLeftButton();
		}
		// mOnBtnTitleRight does nothing here. The listener is read at this call, so a subclass
		// must assign its own before calling this method for the right button to act.
		if (isRight) {
			btn_title_right.setOnClickListener(mOnBtnTitleRight);
			setTopRightButton();
		}
	}

	public void setTopLeftButton() {
		btn_title_left.setVisibility(View.VISIBLE);
	}

	public void setTopRightButton() {
		btn_title_right.setVisibility(View.VISIBLE);
	}

	public boolean onBackPressed() {
		return false;
	}

	public Tracker getTracker() {
		BaseApplication application = (BaseApplication) getActivity().getApplication();
		return application.getTracker(BaseApplication.TrackerName.APP_TRACKER);
	}

	/**
	 * Returns null for a null name or an unknown class; the lookup failure is only logged.
	 */
	public Class<?> getClassToString(String name) {
		Class<?> cls = null;
		try {
			if (name != null) {
				cls = Class.forName(name);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return cls;
	}

	public boolean isSignCheck() {
		return mActivity.isSignCheck();
	}

	public boolean isSign(){
		return mActivity.isSign();
	}

	protected void showProgress() {
		mActivity.showProgress();
	}

	protected void dismissProgress() {
		mActivity.dismissProgress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The context argument is ignored, and the lookup by key is done by the activity.
	 */
	public boolean getPreferencesTutorial( Context context, String key) {
		return mActivity.getPreferencesTutorial(key);
	}

	public void savePreferencesTutorial( Context context, String key, boolean isSavedOption) {
		mActivity.savePreferencesTutorial(key,isSavedOption);
	}

}
