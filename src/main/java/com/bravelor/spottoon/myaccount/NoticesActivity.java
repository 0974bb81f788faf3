/*
 * Fetches notices from the server and shows each as a collapsible row whose header holds the title
 * and creation date. When the row expands, its HTML body is rendered in a WebView. onCreate wires
 * NoticesAdapter through WrapperExpandableListAdapter into the floating-group list before calling
 * request, and request fills the shared mItems list that the adapter reads.
 */
package com.bravelor.spottoon.myaccount;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesActivity extends BaseActivity {


	FloatingGroupExpandableListView list;
	NoticesAdapter adapter;
    WrapperExpandableListAdapter wrapperAdapter;

	/**
	 * One notice parsed from a JSON row. If a key is missing, parsing stops at that key and the
	 * remaining fields keep their defaults (0 or null).
	 */
	class NoticesData {
		int noticeId = 0;
		String title = null;
		String contents = null;
		String type = null;
		String dateCreated = null;

		NoticesData(JSONObject jsonObj) {
			try {
				noticeId = jsonObj.getInt("noticeId");
				title = jsonObj.getString("title");
				String content = jsonObj.getString("contents");
				// The raw contents are wrapped in a minimal HTML page with a light grey
				// background, so the WebView receives a full document rather than a fragment.
				contents = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\" >"+content+"</body></html>";
				type = jsonObj.getString("type");
				dateCreated = jsonObj.getString("dateCreated");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notices);

		setTitle(getString(R.string.str_title_notices), true, false);

		// The adapter is handed this same list instance, so rows that request adds later appear
		// once the adapter is notified.
		mItems = new ArrayList<Object>();

		//get the listview
		list = (FloatingGroupExpandableListView) findViewById(R.id.expandableListView);
		//this loads the notices into an adapter
		adapter = new NoticesAdapter(NoticesActivity.this, mItems);
		wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		//setting the adapter
		list.setAdapter(wrapperAdapter);

		request();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	private void request() {
		showProgress();

		RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
		requester.RequestNotice(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObj) {
				try {
					// Rows are appended to mItems without clearing it. If one row fails to parse,
					// the loop stops, and the rows already added stay in the list.
					JSONArray arr = jsonObj.getJSONArray("rows");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject row = arr.getJSONObject(i);
						NoticesData data = new NoticesData(row);
						mItems.add(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					adapter.notifyDataSetChanged();
					dismissProgress();
				}
			}

			@Override
			public void onError(JSONObject jsonObj) {
                dismissProgress();
			}
		});
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	class NoticesAdapter extends BaseExpandableListAdapter {

		/**
		 * Reassigned on every group bind, like the child holder below; each only holds the current
		 * row's views.
		 */
		private ViewHolder mViewHolder = null;
		private ChildListViewHolder mChildListViewHolder;
		private final Context mContext;
		private final LayoutInflater mLayoutInflater;
		private ArrayList<Object> mParentList;

		public NoticesAdapter(final Context context, final ArrayList<Object> parentList) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mParentList = parentList;
		}

		@Override
		public int getGroupCount() {
			return mParentList.size();
		}

		@Override
		public Object getGroup(final int groupPosition) {
			// The group object is the notice title string, which getGroupView casts back to
			// String.
			return ((NoticesData)mParentList.get(groupPosition)).title;
		}

		public String getGroupSubTitle(final int groupPosition) {
			return ((NoticesData)mParentList.get(groupPosition)).dateCreated;
		}

		@Override
		public long getGroupId(final int groupPosition) {
			// Ids are list positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.ex_row_notices_parent, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				mViewHolder.txt_sub_title = (TextView) convertView.findViewById(R.id.txt_sub_title);
				mViewHolder.iv_ar_bright = (ImageView) convertView.findViewById(R.id.iv_ar_bright);

				// 전체폰트 적용
				SRFontUtils.setGlobalFont(mContext, (ViewGroup) convertView);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.txt_title.setText((String) getGroup(groupPosition));
			mViewHolder.txt_sub_title.setText(getGroupSubTitle(groupPosition));

			// The arrow drawable is chosen from the expanded state on every bind, so recycled
			// headers never keep a stale arrow.
			if(isExpanded) mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_t);
			else mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_b);

			return convertView;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			// Each notice has exactly one child, its HTML body, so childPosition is always 0.
			return 1;
		}

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			return ((NoticesData)mParentList.get(groupPosition)).contents;
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
			final String childData = (String) getChild(groupPosition, childPosition);
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.ex_row_notices_child, parent, false);
				mChildListViewHolder = new ChildListViewHolder();
				mChildListViewHolder.webview = (WebView) convertView.findViewById(R.id.webview);
				// Wide viewport with overview mode fits the page to the view width. Built-in pinch
				// zoom is enabled, while the on-screen zoom buttons are hidden on API 11 and up,
				// where setDisplayZoomControls exists.
				mChildListViewHolder.webview.getSettings().setSupportZoom(true);
				mChildListViewHolder.webview.getSettings().setUseWideViewPort(true);
				mChildListViewHolder.webview.getSettings().setLoadWithOverviewMode(true);// fit the page to the view width
				mChildListViewHolder.webview.getSettings().setBuiltInZoomControls(true);// allow zoom to be used
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mChildListViewHolder.webview.getSettings().setDisplayZoomControls(false);
				convertView.setTag(mChildListViewHolder);
			} else {
				mChildListViewHolder = (ChildListViewHolder) convertView.getTag();
			}

			// With a null base URL, relative links and resources in the HTML have no base to
			// resolve against; the body is reloaded on every bind, since the view may be recycled.
			mChildListViewHolder.webview.loadDataWithBaseURL(null, childData, "text/html", "UTF-8", null); //draw html

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			// Child rows are not selectable, so taps inside the body do not trigger a child click
			// on the list.
			return false;
		}

		///////////////////////////////////////////////////////////////////////
		class ViewHolder {
			public TextView txt_title = null;
			public TextView txt_sub_title = null;
			public ImageView iv_ar_bright = null;
		}

		class ChildListViewHolder {
			WebView webview = null;
		}
	}


}
