/*
 * Shows server notices in an expandable list where each group row shows a title and creation date
 * and expands to show that notice's HTML contents in a WebView. onViewCreated creates the shared
 * mItems list, hands the same list to NoticesAdapter, and sets that adapter on the floating-group
 * list through WrapperExpandableListAdapter. request() then fetches the notices, appends one
 * NoticesData per row to mItems and calls notifyDataSetChanged so the adapter redraws from the
 * filled list.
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
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesFragment extends BaseFragment {
	FloatingGroupExpandableListView list;
	NoticesAdapter adapter;
	WrapperExpandableListAdapter wrapperAdapter;

	public NoticesFragment() {

	}

	/**
	 * Takes no arguments, so the getArguments check in onCreate finds nothing to read.
	 */
	public static NoticesFragment newInstance() {
		NoticesFragment fragment = new NoticesFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notices, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(view, getString(R.string.str_title_notices), true, false);
		
		// A fresh list on each view creation means rows from an earlier view are not appended to
		// twice; the adapter keeps this same reference, so later additions show up after
		// notifyDataSetChanged.
		mItems = new ArrayList();
		list = (FloatingGroupExpandableListView) view.findViewById(R.id.expandableListView);
		adapter = new NoticesAdapter(getContext(), mItems);
		// The floating-group list takes its adapter through this wrapper, which delegates group
		// and child data to NoticesAdapter.
		wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		list.setAdapter(wrapperAdapter);
		request();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Shows progress, then on success parses the "rows" array into mItems; the finally block
	 * refreshes the list and hides progress even when parsing fails partway, keeping any rows
	 * already added.
	 */
	private void request() {
        showProgress();
		new RSHttpRequeter(getContext()).RequestNotice(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {                    
					JSONArray arr = jsonObject.getJSONArray("rows");
					for (int i = 0; i < arr.length(); i++) {
						NoticesData data = new NoticesData(arr.getJSONObject(i));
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
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        });
	}

	/**
	 * Fields are read in order noticeId, title, contents, type, dateCreated; a missing key throws
	 * and leaves that field and all later ones at their defaults, so a missing "type" leaves both
	 * type and dateCreated null.
	 */
	class NoticesData {
		int noticeId = 0;
		String title = null;
		String contents = null;
		String type = null;
		String dateCreated = null;
		
		NoticesData(JSONObject jsonObject) {
			try {
				noticeId = jsonObject.getInt("noticeId");
				title = jsonObject.getString("title");
				
				String content = jsonObject.getString("contents");
				// Wraps the HTML fragment in a full document with a light grey background, so
				// "<p>Hi</p>" becomes "<!DOCTYPE html><body bgcolor=\"#f5f5f5\"
				// ><p>Hi</p></body></html>".
				contents = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\" >"+content+"</body></html>";

				type = jsonObject.getString("type");
				dateCreated = jsonObject.getString("dateCreated");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Each notice is one group with exactly one child, and the group and child views read their
	 * text straight from the NoticesData at that position.
	 */
	class NoticesAdapter extends BaseExpandableListAdapter {
		private ChildListViewHolder mChildListViewHolder;
		private ViewHolder mViewHolder = null;
		private final Context mContext;
		private final LayoutInflater mLayoutInflater;
		private ArrayList<Object> mParentList;

		public NoticesAdapter(Context context, ArrayList<Object> parentList) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mParentList = parentList;
		}

		@Override
		public int getGroupCount() {
			return mParentList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Returns the title string rather than the NoticesData, which getGroupView casts back
			// to String.
			return ((NoticesData)mParentList.get(groupPosition)).title;
		}

		public String getGroupSubTitle(int groupPosition) {
			return ((NoticesData)mParentList.get(groupPosition)).dateCreated;
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, matching hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = convertView;
			
   			// A recycled row already carries its holder in its tag, so views are looked up only
   			// when a row is first inflated.
   			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.ex_row_notices_parent, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
				mViewHolder.txt_sub_title = (TextView) v.findViewById(R.id.txt_sub_title);
				mViewHolder.iv_ar_bright = (ImageView) v.findViewById(R.id.iv_ar_bright);
				
				// Fonts are set once at inflation; recycled rows keep them.
				SRFontUtils.setGlobalFont(mContext, (ViewGroup) v);
 				v.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) v.getTag();
			}
			
			mViewHolder.txt_title.setText((String)getGroup(groupPosition));
			mViewHolder.txt_sub_title.setText(getGroupSubTitle(groupPosition));

			// The arrow image follows the expanded state on every bind, since a recycled row may
			// come from a group in the other state.
			if (isExpanded) {
				mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_t);
			} else {
				mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_b);
			}
			
			return v;
		}

		//child > WebView
		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child, so childPosition is always 0 and getChildId always returns 0.
			return 1;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((NoticesData)mParentList.get(groupPosition)).contents;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final String childData = (String)getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.ex_row_notices_child, parent, false);
				mChildListViewHolder = new ChildListViewHolder();
				mChildListViewHolder.webview = (WebView) convertView.findViewById(R.id.webview);
				// These WebView settings are applied only when the row is inflated; recycled child
				// rows keep them.
				mChildListViewHolder.webview.getSettings().setSupportZoom(true);
				mChildListViewHolder.webview.getSettings().setUseWideViewPort(true);
	            // 한 화면에 렌더링 하는 속성 설정
				mChildListViewHolder.webview.getSettings().setLoadWithOverviewMode(true);
	            // 줌 컨틀를 사용할 것인지 설정
				mChildListViewHolder.webview.getSettings().setBuiltInZoomControls(true);
				
	            // setDisplayZoomControls exists from API 11; hiding the on-screen buttons leaves
	            // pinch zoom from setBuiltInZoomControls working.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            	mChildListViewHolder.webview.getSettings().setDisplayZoomControls(false);
	            }
					
				convertView.setTag(mChildListViewHolder);
			} else {
				mChildListViewHolder = (ChildListViewHolder) convertView.getTag();
			}
				
			// Reloads the HTML on every bind because a recycled WebView may still show another
			// notice.
			mChildListViewHolder.webview.loadDataWithBaseURL(null, childData, "text/html", "UTF-8", null);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable, so taps on the WebView row are not handled as list
			// selections.
			return false;
		}

		/** Holds child views for one row. */  
        class ChildListViewHolder {
            WebView webview = null;
        }
        
		/** Holds parent views for one row. */
		class ViewHolder {
			TextView txt_title = null;
			TextView txt_sub_title = null;
			ImageView iv_ar_bright = null;
		}
	}
}
