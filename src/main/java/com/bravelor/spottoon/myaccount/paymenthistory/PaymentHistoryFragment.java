/*
 * Shows the user's payment history as an expandable list with one group per order date, loaded
 * page by page from the server. onViewCreated wires pull-to-refresh, which restarts from page 0
 * through requestInit, and a scroll listener that calls request for the next page once scrolling
 * stops at the bottom. Each response is parsed into PaymentHistoryData rows and merged into
 * paymentGroups, which the inner adapter reads by group position. page and lastItemsVisiblePage
 * are shared by the scroll listener, the response handler and the adapter: while page is below
 * lastItemsVisiblePage another page may be fetched and the list end shows a spinner, otherwise an
 * end-of-list message.
 */
package com.bravelor.spottoon.myaccount.paymenthistory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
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

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link PaymentHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 결제내역
 */
public class PaymentHistoryFragment extends BaseFragment {

    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    RelativeLayout layout_empty = null;
    /**
     * Filled only by the response handler in request and read by the adapter. It is created in
     * onViewCreated, so requestInit and every adapter call depend on onViewCreated having run
     * first.
     */
    HashMap<Integer, List<PaymentHistoryData>> paymentGroups = null;
    PaymentHistoryAdapter adapter;
    FloatingGroupExpandableListView list;
    /**
     * The floating-group list view is given this wrapper rather than the adapter itself; data
     * changes are still announced through adapter.notifyDataSetChanged.
     */
    WrapperExpandableListAdapter wrapperAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PaymentHistoryFragment.
     */
    public static PaymentHistoryFragment newInstance() {
        PaymentHistoryFragment fragment = new PaymentHistoryFragment();
        return fragment;
    }

    public PaymentHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view, getString(R.string.str_title_payment_hishtory), true, false);
        layout_empty = (RelativeLayout) view.findViewById(R.id.layout_empty);
        // Kept hidden until the first response's finally block decides between the empty view and
        // the list.
        layout_empty.setVisibility(View.GONE);
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        // Pull-to-refresh works only from the top edge; further pages are loaded by the scroll
        // listener below, not by pulling at the bottom.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A refresh throws away every loaded group and starts again from the first page.
                requestInit();
            }
        });
        // Must exist before requestInit on the last line of this method, which clears it.
        paymentGroups = new HashMap<Integer, List<PaymentHistoryData>>();
        list = (FloatingGroupExpandableListView) view.findViewById(R.id.expandableListView);
        adapter = new PaymentHistoryAdapter(getContext());
        wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        list.setAdapter(wrapperAdapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when scrolling settles keeps a fling past the bottom from firing a
                // request on every onScroll callback.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //스크롤이 멈추고 나서, 리스트뷰의 짱끝에 있고 더 이상 업데이트할 페이지가 있냐?
                    if (lastItemsVisibleFlag && page < lastItemsVisiblePage) {
                        // Lowering lastItemsVisiblePage to page before the request makes the check
                        // above fail until the response arrives. Example: page 1 and
                        // lastItemsVisiblePage 2; the list stops at the bottom,
                        // lastItemsVisiblePage becomes 1 and later idle events do nothing; a
                        // non-empty response then sets page 2 and lastItemsVisiblePage 3.
                        lastItemsVisiblePage = page;
                        request();
                    }
                }
            }

            // Records whether the last item is on screen, so that onScrollStateChanged can act on
            // it once scrolling stops.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //현재 리스트뷰의 아이템이 전체 아이템수(totalItemCount)와 가장 나중에 있는 아이템(lastItem)이 일치하는가?
                //혹시 adapter가 아직 내용이 없는 것은 아닌가? (totalItemCount > 0)
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
        // The first page loads as soon as the view is ready.
        requestInit();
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
     * Resets paging to the first page: page 0 and lastItemsVisiblePage 1, so that the first
     * response can enable or stop further paging.
     */
    private void requestInit(){
        // Clearing and notifying before the request keeps the list from showing old groups while
        // the first page is loading.
        paymentGroups.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        lastItemsVisiblePage = page + 1;
        request();
    }

    private void request(){
        // Paired with dismissProgress in both onResult and onError, so the indicator is cleared
        // whether the call succeeds or fails.
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestPaymentHistory(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject result) {
                // Groups at or after this index are created by this response; the finally block
                // expands only those.
                int groupStart = paymentGroups.size();
                try {
                    // getJSONArray throws a JSONException when "rows" is absent; control then goes
                    // straight to the finally block and page stays unchanged.
                    JSONArray rows = result.getJSONArray("rows");
                    if(rows.length() > 0){
                        // page counts only non-empty responses, so an empty page leaves page equal
                        // to lastItemsVisiblePage and no further page is requested.
                        ++page;
                        // Example with a page size rows of 20: a first response of 7 rows gives
                        // page 1 and, by the next check, lastItemsVisiblePage 1, so paging stops.
                        // A short later page (5 rows as page 3) still gives lastItemsVisiblePage
                        // 4, so one more request is made; its empty response ends paging.
                        lastItemsVisiblePage = page + 1;
                        //첫 페이지가  전부 가져와지지 않았다면 더 이상 가져올 수 없음
                        if(page == 1 && rows.length() < PaymentHistoryFragment.this.rows) lastItemsVisiblePage = page;
                    }

                    // The whole array is parsed before any merging, so a JSONException on one
                    // element leaves none of this response's rows in paymentGroups.
                    List<PaymentHistoryData> parsedRows = new ArrayList<PaymentHistoryData>();
                    for(int i=0; i < rows.length(); i++){
                        JSONObject row = rows.getJSONObject(i);
                        PaymentHistoryData data = new PaymentHistoryData(row);
                        parsedRows.add(data);
                    }

                    // order date -> group key of the groups already loaded
                    HashMap<String, Integer> groupKeyByDate = new HashMap<String, Integer>();
                    // Every row in a group shares its orderDate, so the first row is enough to
                    // index the group.
                    for(Iterator<Integer> i = paymentGroups.keySet().iterator(); i.hasNext();){
                        Integer key = i.next();
                        List<PaymentHistoryData> group = paymentGroups.get(key);
                        groupKeyByDate.put(group.get(0).orderDate, key);
                    }

                    // New groups take keys counting up from the current size, so paymentGroups keys
                    // always run 0..size-1 with no gaps; the adapter looks groups up by position
                    // and relies on that.
                    Integer nextGroupKey = paymentGroups.size();
                    for(int i=0; i < parsedRows.size(); i++){
                        PaymentHistoryData data = parsedRows.get(i);
                        // Grouping is an exact string match on orderDate, and groups keep the
                        // order in which each date first appears. Example: existing groups {0: A},
                        // response dates A, A, B; both A rows are appended to group 0 and B
                        // becomes group 1.
                        if(!groupKeyByDate.containsKey(data.orderDate)){
                            List<PaymentHistoryData> newGroup = new ArrayList<PaymentHistoryData>();
                            newGroup.add(data);
                            paymentGroups.put(nextGroupKey, newGroup);
                            groupKeyByDate.put(data.orderDate, nextGroupKey);
                            nextGroupKey++;
                        } else {
                            Integer groupKey = groupKeyByDate.get(data.orderDate);
                            List<PaymentHistoryData> group = paymentGroups.get(groupKey);
                            group.add(data);
                        }
                    }

                } catch (JSONException e) {
                    // The error is only printed; the user sees whatever the finally block leaves
                    // on screen.
                    e.printStackTrace();
                } finally {
                    // This also runs after a JSONException, so rows added before the failure are
                    // still shown and the empty view depends on what paymentGroups holds.
                    if(paymentGroups.size() == 0) layout_empty.setVisibility(View.VISIBLE);
                    else layout_empty.setVisibility(View.GONE);
                    mSwipyRefreshLayout.setRefreshing(false);
                    // The adapter must be notified before expandGroup so the list already knows
                    // about the new group positions.
                    adapter.notifyDataSetChanged();

                    // Groups that only received appended rows keep their current expanded or
                    // collapsed state.
                    for(int i=groupStart; i < paymentGroups.size(); i++) list.expandGroup(i);

                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject error) {
                // page and lastItemsVisiblePage are left as they were; after a failed
                // scroll-triggered request they are equal, so more pages load only after a
                // pull-to-refresh.
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, page, rows);
    }

    /**
     * Inner class, so it reads paymentGroups, page and lastItemsVisiblePage straight from the
     * fragment and always reflects their current values.
     */
    class PaymentHistoryAdapter extends BaseExpandableListAdapter {

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;

        public PaymentHistoryAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return paymentGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // groupPosition is used directly as the paymentGroups key, which works because the keys are
            // contiguous from 0.
            List<PaymentHistoryData> data = paymentGroups.get(groupPosition);
            return data.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // A group's header label is the orderDate of its first row.
            return paymentGroups.get(groupPosition).get(0).orderDate;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<PaymentHistoryData> data = paymentGroups.get(groupPosition);
            return data.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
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
            HeaderViewHolder holder;
            // Inflates and looks up views only for a new row; recycled rows reuse the holder
            // stored in the tag.
            if(convertView == null){
                holder = new HeaderViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.row_header_payment_history, parent, false);
                holder.txt_payment_date = (TextView) convertView.findViewById(R.id.txt_payment_date);
                holder.layout_end_of_the_list = (LinearLayout) convertView.findViewById(R.id.layout_end_of_the_list);
                holder.pb_end_of_the_list = (ProgressBar) convertView.findViewById(R.id.pb_end_of_the_list);
                holder.txt_end_of_the_list = (TextView) convertView.findViewById(R.id.txt_end_of_the_list);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            final String orderDate = (String)getGroup(groupPosition);
            holder.txt_payment_date.setText(orderDate);
            // An expanded header never shows the list-end marker, because its last child row shows
            // it instead.
            if(isExpanded){
                holder.txt_end_of_the_list.setVisibility(View.GONE);
                holder.pb_end_of_the_list.setVisibility(View.GONE);
            } else {
                // Only a collapsed last group shows the marker: a spinner while another page can
                // be requested, otherwise the end-of-list text.
                if (groupPosition == getGroupCount() - 1) {
                    if (page < lastItemsVisiblePage) {
                        holder.txt_end_of_the_list.setVisibility(View.GONE);
                        holder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                        holder.pb_end_of_the_list.setVisibility(View.GONE);
                    }
                } else {
                    holder.txt_end_of_the_list.setVisibility(View.GONE);
                    holder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.row_payment_history, parent, false);
                holder.txt_payment_title = (TextView) convertView.findViewById(R.id.txt_payment_title);
                holder.txt_payment_sub_title = (TextView) convertView.findViewById(R.id.txt_payment_sub_title);
                holder.layout_payment_textview = (LinearLayout) convertView.findViewById(R.id.layout_payment_textview);
                holder.txt_payment_pay_title = (TextView) convertView.findViewById(R.id.txt_payment_pay_title);
                holder.txt_payment_pay_kinds = (TextView) convertView.findViewById(R.id.txt_payment_pay_kinds);
                holder.layout_payment_imageview = (LinearLayout) convertView.findViewById(R.id.layout_payment_imageview);
                holder.iv_payment = (ImageView) convertView.findViewById(R.id.iv_payment);
                holder.layout_end_of_the_list = (LinearLayout) convertView.findViewById(R.id.layout_end_of_the_list);
                holder.pb_end_of_the_list = (ProgressBar) convertView.findViewById(R.id.pb_end_of_the_list);
                holder.txt_end_of_the_list = (TextView) convertView.findViewById(R.id.txt_end_of_the_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PaymentHistoryData data = (PaymentHistoryData) getChild(groupPosition, childPosition);
            // The null check comes first because paymentType stays null when parsing stopped
            // before reaching it. Point payments show an icon; others show price and payment name.
            if(data.paymentType != null && data.paymentType.equals("CUSTOMER_POINT")){
                holder.layout_payment_textview.setVisibility(View.GONE);
                holder.layout_payment_imageview.setVisibility(View.VISIBLE);

                holder.iv_payment.setImageResource(R.drawable.noti_icon_3);

            } else {
                holder.layout_payment_textview.setVisibility(View.VISIBLE);
                holder.layout_payment_imageview.setVisibility(View.GONE);

                holder.txt_payment_pay_title.setText(data.price);
                holder.txt_payment_pay_kinds.setText(data.paymentName);
            }

            holder.txt_payment_sub_title.setText(data.orderName);

            // Only the last child of the last group shows the marker, using the same page test as
            // the header.
            if (isLastChild) {
                if(groupPosition < getGroupCount() - 1){
                    holder.txt_end_of_the_list.setVisibility(View.GONE);
                    holder.pb_end_of_the_list.setVisibility(View.GONE);
                } else {
                    if(page < lastItemsVisiblePage && groupPosition == getGroupCount() - 1){
                        holder.txt_end_of_the_list.setVisibility(View.GONE);
                        holder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                    } else {
                        holder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                        holder.pb_end_of_the_list.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.txt_end_of_the_list.setVisibility(View.GONE);
                holder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Payment rows cannot be selected.
            return false;
        }

        class ViewHolder {
            TextView txt_payment_title;
            TextView txt_payment_sub_title;

            LinearLayout layout_payment_textview;
            TextView txt_payment_pay_title;
            TextView txt_payment_pay_kinds;

            LinearLayout layout_payment_imageview;
            ImageView iv_payment;

            LinearLayout layout_end_of_the_list = null;
            ProgressBar pb_end_of_the_list = null;
            TextView txt_end_of_the_list = null;
        }

        class HeaderViewHolder {
            TextView txt_payment_date;

            LinearLayout layout_end_of_the_list = null;
            ProgressBar pb_end_of_the_list = null;
            TextView txt_end_of_the_list = null;
        }

    }

    /**
     * One payment row built from a JSON object of the response's "rows" array; orderDate is the
     * grouping key.
     */
    public class PaymentHistoryData implements Comparable<PaymentHistoryData> {
        long orderId = 0;
        String orderName = null;
        String orderDate = null;
        String expiredDate = null;
        String price = null;
        String paymentType = null;
        String paymentName = null;
        private Date parsedOrderDate = null;
        /**
         * Fields are read in order, and a missing key stops reading there. Example: with no
         * "price", price, paymentType and paymentName stay null while the earlier fields keep
         * their values.
         */
        PaymentHistoryData(JSONObject data){
            try {
                orderId = data.getLong("orderId");
                orderName = data.getString("orderName");
                orderDate = data.getString("orderDate");
                // The parsed date is set right after orderDate is read and is used only by
                // compareTo.
                setParsedOrderDate(ViewUtils.parseDateEnStrToDate(orderDate));
                price = data.getString("price");
                paymentType = data.getString("paymentType");
                paymentName = data.getString("paymentName");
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

        @Override
        public int compareTo(PaymentHistoryData another) {
            // Sorts newest first by parsed date; rows whose date was not parsed compare as equal
            // to any other row.
            if(getParsedOrderDate() == null || another.getParsedOrderDate() == null) return 0;

            return another.getParsedOrderDate().compareTo(getParsedOrderDate());
        }
    }
}
