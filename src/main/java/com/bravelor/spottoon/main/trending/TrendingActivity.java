/*
 * Shows the trending books as a numbered list that loads more pages as the user scrolls. onCreate
 * connects a pull-from-top refresh and the first load to requestInit, which empties the list and
 * calls request for page 0. Each reply appends its books to mItems, which the adapter renders. The
 * scroll listener sends a request only while page is below lastItemsVisiblePage, and request moves
 * page forward as books arrive, so the two let one page request through at a time.
 */
package com.bravelor.spottoon.main.trending;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.newrelease.NewReleaseData;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingActivity extends BaseActivity {

    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    /** Counts the list resets; a reply to a request sent before the last reset is dropped. */
    int resetCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending);

        setTitle(getString(R.string.str_title_trending), true, false);


        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // Only a pull from the top edge fires onRefresh; loading more at the bottom is left to the
        // scroll listener.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A refresh drops everything loaded so far and starts again from page 0.
                requestInit();
            }
        });

        // mListView, mItems, mAdapter, page, rows and lastItemsVisiblePage are declared outside
        // this class; this screen only fills them in.
        mListView = (ListView) findViewById(R.id.listView);
        // Holds only NewReleaseData objects, which request adds and which the click handler and
        // adapter cast back.
        mItems = new ArrayList<Object>();
        mAdapter = new TrendingAdapter(TrendingActivity.this,
                R.layout.row_trending, mItems);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                NewReleaseData data = (NewReleaseData) mItems.get(position);

                // When isAgeRestrict returns true, no screen is opened from here.
                if (!BaseLibrary.isAgeRestrict(data, TrendingActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                    IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                    // DetailActivity receives the book id, season id and name as one extra under
                    // the key IntentBookHomeData.
                    intent.putExtra("IntentBookHomeData", bookHomeData);
                    startActivity(intent);
                }
            }
        });

        // The next page loads when scrolling stops with the last row on screen, as in the
        // best-seller list.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lastItemsVisibleFlag && page < lastItemsVisiblePage) {
                    // Setting lastItemsVisiblePage equal to page closes the gate until a reply
                    // with books moves both forward, so more idle stops at the bottom send no
                    // duplicate request. Example: with page 1 and lastItemsVisiblePage 2, the
                    // first stop sends page 1, and after that 1 < 1 is false.
                    lastItemsVisiblePage = page;
                    request();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 15 and visibleItemCount 5 with 20 rows gives 20 >= 20,
                // so the flag is true; an empty list always gives false.
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        requestInit();
    }

    private void requestInit() {
        mItems.clear();
        // Clearing and notifying first removes the old rows at once rather than when the reply
        // arrives.
        mAdapter.notifyDataSetChanged();
        resetCount++;
        page = 0;
        // This opens the scroll gate, since 0 < 1.
        lastItemsVisiblePage = page + 1;
        request();
    }

    private void request() {
        // The count at send time is kept so that onResult can tell whether a reset happened while
        // the request was in flight.
        final int sentReset = resetCount;
        showProgress();
        // page and rows are read at this call, so the request asks for the number of pages
        // received so far and rows books per page.
        new RSHttpRequeter(getApplicationContext()).RequestTrending(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (sentReset != resetCount) {
                    return;
                }
                try {
                    // A reply without a books array throws JSONException, which skips paging and
                    // appending but still runs the finally block.
                    JSONArray books = jsonObject.getJSONArray("books");
                    // An empty page leaves page equal to lastItemsVisiblePage, as the scroll gate
                    // set them, so no more pages are requested until a refresh.
                    if(books.length() > 0){
                        page++;
                        // Example: if rows were 20 and 20 books came back, page becomes 1 and
                        // lastItemsVisiblePage becomes 2, marking another page as expected.
                        lastItemsVisiblePage = page + 1;

                        // A short first page means there are no further pages
                        if (page == 1 && books.length() < rows) {
                            // Example: with rows at 20 and only 12 books on the first page, page
                            // and lastItemsVisiblePage are both 1.
                            lastItemsVisiblePage = page;
                        }
                    }
                    // Books are appended in reply order; if one entry fails to parse, the entries
                    // before it stay in the list.
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject jsonObj = books.getJSONObject(i);
                        NewReleaseData data = new NewReleaseData(jsonObj);
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs after success and after a parse failure alike, so the list is
                    // redrawn and both progress indicators stop.
                    mAdapter.notifyDataSetChanged();
                    mSwipyRefreshLayout.setRefreshing(false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // After a scroll-triggered request fails, page equals lastItemsVisiblePage, so
                // only a refresh starts paging again.
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, page, rows);
    }

    private class TrendingAdapter extends ArrayAdapter<Object> {

        private LayoutInflater mInflater = null;
        /**
         * This is reassigned on every getView call and only carries the holder of the row being
         * bound.
         */
        private ViewHolder mViewHolder = null;
        private int mResourceId = 0;

        public TrendingAdapter(Context context, int resourceId,
                               ArrayList<Object> arr) {
            super(context, resourceId, arr);

            mInflater = LayoutInflater.from(context);
            mResourceId = resourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;

            // Views are inflated and looked up only when no recycled row is offered; a recycled
            // row brings its holder back through its tag.
            if (view == null) {
                mViewHolder = new ViewHolder();

                view = mInflater.inflate(mResourceId, null);
                mViewHolder.txt_number = (TextView) view.findViewById(R.id.txt_number);
                mViewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) view.findViewById(R.id.txt_writers);
                mViewHolder.txt_liked_count = (TextView) view.findViewById(R.id.txt_liked_count);

                // Fonts are set once per inflated row; recycled rows keep them.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);
                SRFontUtils.setFontBold(getContext(), mViewHolder.txt_number);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            final NewReleaseData data = (NewReleaseData) getItem(position);

            // The rank is one-based, so position 0 shows 1.
            mViewHolder.txt_number.setText(Integer.toString(position + 1));
            mImageLoader.displayImage(data.getSquareImageUrl(), mViewHolder.imageView, mDisplayImageOptions);
            mViewHolder.txt_name.setText(data.name);
            mViewHolder.txt_writers.setText(data.writers);
            mViewHolder.txt_liked_count.setText(data.likedCount);


            return view;
        }
    }

    private class ViewHolder {
        public TextView txt_number = null;
        public ImageView imageView = null;
        public TextView txt_name = null;
        public TextView txt_writers = null;
        public TextView txt_liked_count;

    }
}
