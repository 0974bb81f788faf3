/*
 * Shows the user's payment history as an expandable list with one group per order date, reloaded
 * by pulling down from the top. onCreate wires the views and the adapter, then requestInit clears
 * the groups, resets paging and calls request. The request callback parses the returned rows and
 * adds each one to the group with the same order date, or opens a new group for it. It then
 * redraws the list, expands only the groups it just added and shows or hides the empty-state
 * layout. The paymentGroups map is shared by that callback and the inner adapter, which reads it
 * by group position, so its keys must stay 0 to size-1.
 */
package com.bravelor.spottoon.myaccount.paymenthistory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryActivity extends BaseActivity {
	FloatingGroupExpandableListView list = null;
	private SwipyRefreshLayout mSwipyRefreshLayout = null;
	
	/**
	 * Shown only when no groups remain after a response is handled, and hidden at start so it does
	 * not appear before the first result.
	 */
	RelativeLayout layout_empty = null;
	
	// payment items grouped by order date, keyed by group position
	HashMap<Integer, List<PaymentHistoryData>> paymentGroups = null;
	
	/**
	 * The list is given the wrapper built around adapter, while every data change is signalled on
	 * adapter itself.
	 */
	WrapperExpandableListAdapter wrapperAdapter;
	PaymentHistoryAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_history);
		setTitle(getString(R.string.str_title_payment_hishtory), true, false);
		
		layout_empty = (RelativeLayout)findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		// A pull from the top drops everything loaded and reloads from the first page instead of
		// appending.
		mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				requestInit();
			}
		});
		
		paymentGroups = new HashMap<Integer, List<PaymentHistoryData>>();
		

		list = (FloatingGroupExpandableListView) findViewById(R.id.expandableListView);
		adapter = new PaymentHistoryAdapter(this);
		wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		list.setAdapter(wrapperAdapter);
		
		requestInit();
	}
	

    /**
     * Clears and redraws before requesting so the old groups disappear at once. page is reset to
     * 0, so the request asks for page 0 and lastItemsVisiblePage starts at 1.
     */
    private void requestInit() {
        paymentGroups.clear();
        adapter.notifyDataSetChanged();

        page = 0;
        lastItemsVisiblePage = page + 1;
        request();
    }
	
	/**
	 * Sends the current page and rows to the requester. page advances only in onResult, when the
	 * response holds at least one row, so an empty or failed response leaves it unchanged.
	 */
	private void request(){
		showProgress();
		RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
		requester.RequestPaymentHistory(new RSRequestResultListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) {
	            // Taken before any groups are added, so the expand loop in finally reaches only
	            // the groups this response creates.
	            int groupStart = paymentGroups.size();
	            try{
		            JSONArray array = jsonObject.getJSONArray("rows");
		            // page counts the non-empty responses, and lastItemsVisiblePage then runs one
		            // ahead of it: after the second page, page is 2 and lastItemsVisiblePage is 3.
		            if(array.length() > 0) {
		            	++page;
		                lastItemsVisiblePage = (page + 1);
		                // A first page shorter than rows means there is nothing further, so the
		                // visible page stays at 1. E.g. rows=20 and 7 items: page=1,
		                // lastItemsVisiblePage=1.
		                if(page == 1 && array.length() < rows) {
		                    lastItemsVisiblePage = page;
		                }
		            }
		            // All rows are parsed before grouping starts. If a JSONException is thrown
		            // here, grouping is skipped for the whole response, but finally still updates
		            // the view.
		            ArrayList<PaymentHistoryData> parsedRows = new ArrayList<PaymentHistoryData>();
		            
		            for(int i=0;i<array.length();i++){
		            	PaymentHistoryData data = new PaymentHistoryData(array.getJSONObject(i));
		            	parsedRows.add(data);
		            }

		            // map each existing group's order date to its group index
		            HashMap<String, Integer> groupKeyByDate = new HashMap<String, Integer>();
		            // A group is looked up by the orderDate of its first item, since every item in
		            // a group shares that date.
		            Iterator<Integer> it = paymentGroups.keySet().iterator();
		            while(it.hasNext()) {
		                Integer groupKey = it.next();
		                groupKeyByDate.put(paymentGroups.get(groupKey).get(0).orderDate, groupKey);
		            }
		            
		            // New groups take the next integer key, keeping the keys exactly 0..size-1.
		            // The adapter depends on this, because it treats paymentGroups as a list indexed by
		            // group position.
		            Integer nextGroupKey = paymentGroups.size();
		            // Example: group 0 holds date d1 and the rows arrive as d1, d2, d2. The first
		            // row joins group 0, the second opens group 1 and is recorded in
		            // groupKeyByDate, and the third joins group 1. Within each group, rows keep
		            // the order the server sent.
		            for(int i = 0; i < parsedRows.size(); i++) {
		            	PaymentHistoryData data = parsedRows.get(i);
		                if(!groupKeyByDate.containsKey(data.orderDate)) {
		                    List<PaymentHistoryData> newGroup = new ArrayList<PaymentHistoryData>();
		                    newGroup.add(data);
		                    paymentGroups.put(nextGroupKey, newGroup);
		                    groupKeyByDate.put(data.orderDate, nextGroupKey);
		                    ++nextGroupKey;
		                    continue;
		                }
		                Integer groupKey = groupKeyByDate.get(data.orderDate);
		                paymentGroups.get(groupKey).add(data);
		            }
		            
	            } catch (JSONException e) {
	                e.printStackTrace();
	            } finally {
	            	// Runs after success and after a JSONException alike, so the spinner, the
	            	// progress display and the empty view are reset every time, and any groups
	            	// built before an error are still shown.
	            	if(paymentGroups.size() == 0){
		            	layout_empty.setVisibility(View.VISIBLE);
		            } else {
		            	layout_empty.setVisibility(View.GONE);
		            }
	            	mSwipyRefreshLayout.setRefreshing(false);
	            	// The adapter is notified first so the list sees the new group count before
	            	// those groups are expanded.
	            	adapter.notifyDataSetChanged();
	            	for(int i = groupStart; i < paymentGroups.size(); ++i) {
	            		list.expandGroup(i);
	            	}
		            dismissProgress();
	            }
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				// On error only the indicators are cleared; the groups, page and empty view keep
				// their earlier state.
				mSwipyRefreshLayout.setRefreshing(false);
				dismissProgress();
			}
		}, page, rows);
	}
	
	
	//-------------------> PaymentHistoryData <-------------------
	public class PaymentHistoryData implements Comparable<PaymentHistoryData> {
		/**
		 * Each field keeps its default once a key before it fails to read, because the
		 * constructor's single try block stops at that point.
		 */
		long orderId = 0;
		String orderName = null;
		String orderDate = null;
		String expiredDate = null;
		String price = null;
		String paymentType = null;
		String paymentName = null;
		
		/**
		 * Built from orderDate through ViewUtils; compareTo orders items by this value.
		 */
		private Date parsedOrderDate = null;
		
		PaymentHistoryData(JSONObject jsonObject){
			
			try {
				orderId = jsonObject.getLong("orderId");
				orderName = jsonObject.getString("orderName");
				orderDate = jsonObject.getString("orderDate");
				
				// Parsed right after orderDate is read, so the date is kept even if a later key is
				// missing.
				setParsedOrderDate(ViewUtils.parseDateEnStrToDate(orderDate));
				
				price = jsonObject.getString("price");
				paymentType = jsonObject.getString("paymentType");
				paymentName = jsonObject.getString("paymentName");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public Date getParsedOrderDate() {
			return parsedOrderDate;
		}

		public void setParsedOrderDate(Date parsedOrderDate) {
			this.parsedOrderDate = parsedOrderDate;
		}
		
		/**
		 * Sorts newest first by swapping the operands: if this date is d1 and another is the later
		 * d2, the result is positive and this item goes after. If either date is null the result
		 * is 0, so the two count as equal.
		 */
		@Override
		public int compareTo(PaymentHistoryData another) {
			if (getParsedOrderDate() != null && another.getParsedOrderDate() != null) {
				return another.getParsedOrderDate().compareTo(getParsedOrderDate());
			} else
				return 0;
		}
	}
	//-------------------> PaymentHistoryAdapter <-------------------
	class PaymentHistoryAdapter extends BaseExpandableListAdapter{
		private final Context mContext;
		private final LayoutInflater mLayoutInflater;

		/**
		 * The inflater is fetched once from the given context's system service and reused for
		 * every row.
		 */
		public PaymentHistoryAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		

		@Override
		public int getGroupCount() {
			return paymentGroups.size();
		}

		/**
		 * Works only while paymentGroups has a key for every position from 0 to getGroupCount()-1,
		 * since the position is used directly as the map key.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			List<PaymentHistoryData> data = paymentGroups.get(groupPosition);
			return data.size();
		}

		/**
		 * A group's header text is its first item's orderDate string, which every item in the
		 * group shares.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return paymentGroups.get(groupPosition).get(0).orderDate;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<PaymentHistoryData> data = paymentGroups.get(groupPosition);
			return data.get(childPosition);
		}

		/**
		 * Ids are plain positions, so hasStableIds reports false.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			HeaderViewHolder viewHolder;
			// A recycled header already carries its HeaderViewHolder as its tag, so the lookups
			// run only on first inflation.
			if (convertView == null) {
				viewHolder = new HeaderViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.row_header_payment_history, parent, false);
				viewHolder.txt_payment_date = (TextView)convertView.findViewById(R.id.txt_payment_date);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HeaderViewHolder)convertView.getTag();
			}
			
			String orderDate = (String)getGroup(groupPosition);
			viewHolder.txt_payment_date.setText(orderDate);
			
			return convertView;
		}
		
		class HeaderViewHolder {
			TextView txt_payment_date;
		}

		/**
		 * Both payment layouts are set on every bind, because a reused row may still be showing
		 * the other layout from its previous item.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.row_payment_history, parent, false);
				viewHolder.txt_payment_title = (TextView)convertView.findViewById(R.id.txt_payment_title);
				viewHolder.txt_payment_sub_title = (TextView)convertView.findViewById(R.id.txt_payment_sub_title);
				
				viewHolder.layout_payment_textview = (LinearLayout)convertView.findViewById(R.id.layout_payment_textview);
				viewHolder.txt_payment_pay_title = (TextView)convertView.findViewById(R.id.txt_payment_pay_title);
				viewHolder.txt_payment_pay_kinds = (TextView)convertView.findViewById(R.id.txt_payment_pay_kinds);
				
				viewHolder.layout_payment_imageview = (LinearLayout)convertView.findViewById(R.id.layout_payment_imageview);
				viewHolder.iv_payment = (ImageView)convertView.findViewById(R.id.iv_payment);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			PaymentHistoryData data = (PaymentHistoryData)getChild(groupPosition, childPosition);
			// Point payments show an icon instead of the price and payment name; a null
			// paymentType takes the text branch.
			if(data.paymentType != null && data.paymentType.equals("CUSTOMER_POINT")){
				viewHolder.layout_payment_textview.setVisibility(View.GONE);
				viewHolder.layout_payment_imageview.setVisibility(View.VISIBLE);
				viewHolder.iv_payment.setImageResource(R.drawable.noti_icon_3);
			} else {
				viewHolder.layout_payment_textview.setVisibility(View.VISIBLE);
				viewHolder.layout_payment_imageview.setVisibility(View.GONE);
				viewHolder.txt_payment_pay_title.setText(data.price);
				viewHolder.txt_payment_pay_kinds.setText(data.paymentName);
			}
			
			viewHolder.txt_payment_sub_title.setText(data.orderName);
			
			return convertView;
		}

		/**
		 * Payment rows are for display only and cannot be selected.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
		/**
		 * Holds a row's views so findViewById runs only when the row is first inflated.
		 */
		class ViewHolder {
			TextView txt_payment_title;
			TextView txt_payment_sub_title;
			
			LinearLayout layout_payment_textview;
			TextView txt_payment_pay_title;
			TextView txt_payment_pay_kinds;
			
			LinearLayout layout_payment_imageview;
			ImageView iv_payment;
		}
	}
}
