/*
 * Fragment form of the paged best-seller list. It keeps its own adapter field and takes the list,
 * paging state and image loader from BaseFragment. All view wiring and the first load run in
 * onViewCreated, so each new view starts with a new list from page 0. requestInit resets and
 * reloads on pull-down, the scroll listener loads the next page when idle at the end, and
 * resetCount discards replies from before a reset.
 */
package com.bravelor.spottoon.main.bestsellers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestSellersFragmet extends BaseFragment {

    private BaseAdapter mAdapter = null;
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    /** Counts the list resets; a reply to a request sent before the last reset is dropped. */
    int resetCount = 0;

    /**
     * No arguments Bundle is set, so the fragment carries no state from its creator.
     */
    public static BestSellersFragmet newInstance() {
        BestSellersFragmet fragment = new BestSellersFragmet();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With attachToRoot false, the container only supplies layout parameters, and the returned
        // view is attached by the framework.
        return inflater.inflate(R.layout.fragment_best_seller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list and its listeners are built here, not in onCreate, because they need the
        // inflated view. Running this again after the view is rebuilt discards the old items and
        // starts a new load.
        super.onViewCreated(view, savedInstanceState);

        setTitle(view, getString(R.string.str_title_best_sellers), true, false);

        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        // Only a pull from the top refreshes; further pages come from the scroll listener.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });

        mListView = (ListView) view.findViewById(R.id.listView);
        // A new list is created with each view, and the adapter reads this field directly.
        mItems = new ArrayList<Object>();
        mAdapter = new BestSellerDetailAdapter(getContext(), R.layout.row_best_sellers, mItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into mItems.
                BestSellerData data = (BestSellerData) mItems.get(position);

                // The age check gets the hosting activity. When it returns true, no detail screen
                // opens.
                if (!BaseLibrary.isAgeRestrict(data, getActivity())) {
                    IntentBookHomeData intentData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("IntentBookHomeData", intentData);
                    startActivity(intent);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE) {
                    // page < lastItemsVisiblePage means another page is expected. Setting them
                    // equal before request() closes this gate, so repeated idle events during a
                    // pending request start no second load.
                    if(lastItemsVisibleFlag && page < lastItemsVisiblePage) {
                        lastItemsVisiblePage = page;
                        request();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The flag is true while the last row is at least partly visible; for example,
                // first 15, visible 6 and total 20 gives 21 >= 20. With total 0 it stays false, so
                // an empty list never pages.
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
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
     * The order matters: the screen is emptied, in-flight replies are made stale through
     * resetCount, and page 0 with a gate of 1 lets the first reply advance paging.
     */
    private void requestInit() {
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        resetCount++;
        page = 0;
        lastItemsVisiblePage = page + 1;
        request();
    }

    private void request() {
        // Records which reset this request belongs to.
        final int sentReset = resetCount;
        showProgress();
        new RSHttpRequeter(getContext()).RequestBestSeller(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A reply to a request from before the latest reset is ignored, so old rows never
                // mix into the new list.
                if (sentReset != resetCount) {
                    return;
                }
                try {
                    JSONArray booksList = jsonObject.getJSONArray("rows");
                    // page advances and the gate reopens only when rows arrive. An empty reply
                    // leaves page equal to lastItemsVisiblePage, which ends paging and shows the
                    // end text.
                    if (booksList.length() > 0) {
                        page++;
                        lastItemsVisiblePage = page + 1;
                        // 1page 아이템 리턴개수가 요청개수보다 작다면 페이지는1이다
                        if (page == 1 && booksList.length() < rows) {
                            lastItemsVisiblePage = page;
                        }
                    }
                    // If a row is not a JSON object, getJSONObject throws into the catch, and the
                    // rows already added are kept.
                    for(int i = 0; i < booksList.length(); i++){
                        JSONObject jsonObj = booksList.getJSONObject(i);
                        BestSellerData data = new BestSellerData(jsonObj);
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success or JSONException alike, so the list is redrawn and both
                    // progress indicators stop.
                    mAdapter.notifyDataSetChanged();
                    mSwipyRefreshLayout.setRefreshing(false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // Nothing is added. After a scroll-triggered failure the gate stays closed until a
                // pull-down refresh calls requestInit.
                mAdapter.notifyDataSetChanged();
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, page, rows);
    }

    /**
     * Binds the fragment's mItems to rows, reading the list directly for its count and items.
     */
    private class BestSellerDetailAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * Reassigned on every getView call to the holder of the row being bound.
         */
        private ViewHolder mViewHolder = null;
        private Context mContext = null;
        private int mResourceId;

        public BestSellerDetailAdapter(Context context, int resourceId, ArrayList<Object> items) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            mResourceId = resourceId;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A new row is inflated once, with its child views cached in a ViewHolder tag and
            // fonts applied. Recycled rows reuse that tag.
            if (v == null) {
                mViewHolder = new ViewHolder();
                v = mInflater.inflate(mResourceId, null);
                mViewHolder.txt_number = (TextView) v.findViewById(R.id.txt_number);
                mViewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) v.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) v.findViewById(R.id.txt_writers);
                mViewHolder.txt_hash_tag = (TextView) v.findViewById(R.id.txt_hash_tag);
                mViewHolder.layout_end_of_the_list = (LinearLayout)v.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar)v.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) v.findViewById(R.id.txt_end_of_the_list);

                SRFontUtils.setGlobalFont(mContext, (ViewGroup) v);
                SRFontUtils.setFontBold(mContext, mViewHolder.txt_number);

                v.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) v.getTag();
            }
            BestSellerData data = (BestSellerData) getItem(position);

            // Shows a 1-based rank, so position 0 displays "1".
            mViewHolder.txt_number.setText(Integer.toString(position+1));
            mImageLoader.displayImage(data.getSquareImageUrl(), mViewHolder.imageView, mDisplayImageOptions);
            mViewHolder.txt_name.setText(data.name);
            mViewHolder.txt_writers.setText(data.writers);
            mViewHolder.txt_hash_tag.setText(data.hashTag);

            // Only the last row shows a footer: a spinner while page < lastItemsVisiblePage, and
            // the end text otherwise. Every other row hides both, clearing footer state left on a
            // recycled view.
            if(position == (getCount() - 1)){
                if(page < lastItemsVisiblePage) {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                }
                else {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            }
            else{
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            return v;
        }
    }

    /**
     * Holds one row's child views, found once at inflation.
     */
    private class ViewHolder {
        public TextView txt_number = null;
        public ImageView imageView = null;
        public TextView txt_name = null;
        public TextView txt_writers = null;
        public TextView txt_hash_tag = null;
        public LinearLayout layout_end_of_the_list = null;
        public ProgressBar pb_end_of_the_list = null;
        public TextView txt_end_of_the_list = null;
    }
}
