/*
 * Shows the trending books as a numbered list inside a fragment, loaded once per refresh rather
 * than page by page. onViewCreated builds the refresh control and the list, then calls
 * requestInit, which clears mItems and runs request for page 0 with 20 rows. The books in the
 * reply are appended and then rendered by the adapter. Tapping a row opens the book's detail
 * screen unless the book is age-restricted. The adapter also sets the footer of the last row from
 * page and lastItemsVisiblePage.
 */
package com.bravelor.spottoon.main.trending;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.bravelor.spottoon.main.newrelease.NewReleaseData;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingFragment extends BaseFragment {

    private SwipyRefreshLayout mSwipyRefreshLayout = null;


    /**
     * Creates the fragment without an arguments bundle; all setup waits for onViewCreated.
     */
    public static TrendingFragment newInstance() {
        TrendingFragment fragment = new TrendingFragment();
        return fragment;
    }

    public TrendingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_trending, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view, getString(R.string.str_title_trending), true, false);


        // Views are looked up in the view passed in, which is the layout inflated by onCreateView.
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top empties the list and reloads the first 20 books.
                requestInit();
            }
        });

        // mListView, mItems, mAdapter, page and lastItemsVisiblePage are declared outside this
        // class.
        mListView = (ListView) view.findViewById(R.id.listView);
        mItems = new ArrayList<Object>();
        // The adapter inflates rows and applies fonts with mActivity as its context.
        mAdapter = new TrendingAdapter(mActivity,
                R.layout.row_trending, mItems);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                NewReleaseData data = (NewReleaseData) mItems.get(position);

                // When isAgeRestrict returns true, no detail screen is opened.
                if (!BaseLibrary.isAgeRestrict(data, getActivity())) {
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                    // DetailActivity reads the book id, season id and name from the single extra
                    // stored under IntentBookHomeData.
                    intent.putExtra("IntentBookHomeData", bookHomeData);
                    startActivity(intent);
                }
            }
        });

        // The list is filled as soon as the view exists.
        requestInit();
    }

    /**
     * onAttach and onDetach only defer to the base class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void requestInit() {
        mItems.clear();
        // Notifying straight after clearing removes the old rows before the reply comes back.
        mAdapter.notifyDataSetChanged();
        page = 0;
        // Both values are 0 and nothing in this class changes them afterwards. As a result, the
        // last row's page < lastItemsVisiblePage test is false and it shows the end-of-list text.
        lastItemsVisiblePage = page;
        request();
    }

    private void request() {
        // The progress indicator stays up until one of the two callbacks dismisses it.
        showProgress();
        // Each call asks for page 0 with 20 rows, because page is reset to 0 and never raised in
        // this class.
        new RSHttpRequeter(getContext()).RequestTrending(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // A reply without a books array throws JSONException; the books already added
                    // stay, and the finally block still runs.
                    JSONArray books = jsonObject.getJSONArray("books");
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject jsonObj = books.getJSONObject(i);
                        NewReleaseData data = new NewReleaseData(jsonObj);
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The redraw and both indicator resets happen whether or not parsing
                    // succeeded.
                    mAdapter.notifyDataSetChanged();
                    mSwipyRefreshLayout.setRefreshing(false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // On error the list stays as requestInit cleared it, so the screen shows no rows
                // until a later refresh succeeds.
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, page, 20);
    }

    /**
     * Renders each NewReleaseData as a ranked row and adds a footer state to the last row.
     */
    private class TrendingAdapter extends ArrayAdapter<Object> {

        private LayoutInflater mInflater = null;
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

            // Inflation and view lookups happen only for new rows; a recycled row returns its
            // holder through its tag.
            if (view == null) {
                mViewHolder = new ViewHolder();

                view = mInflater.inflate(mResourceId, null);
                mViewHolder.txt_number = (TextView) view.findViewById(R.id.txt_number);
                mViewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) view.findViewById(R.id.txt_writers);
                mViewHolder.txt_liked_count = (TextView) view.findViewById(R.id.txt_liked_count);

                // Every row holds the footer views, but only the last row ever shows one part of
                // them.
                mViewHolder.layout_end_of_the_list = (LinearLayout) view.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar) view.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) view.findViewById(R.id.txt_end_of_the_list);

                // Fonts are set once per inflated row, and recycled rows keep them.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);
                SRFontUtils.setFontBold(getContext(), mViewHolder.txt_number);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            final NewReleaseData data = (NewReleaseData) getItem(position);

            // The rank is one-based, so the first book shows 1.
            mViewHolder.txt_number.setText(Integer.toString(position + 1));
            mImageLoader.displayImage(data.getSquareImageUrl(), mViewHolder.imageView, mDisplayImageOptions);
            mViewHolder.txt_name.setText(data.name);
            mViewHolder.txt_writers.setText(data.writers);
            mViewHolder.txt_liked_count.setText(data.likedCount);

            // Last row shows either a loading indicator or the end-of-list text
            if (position == getCount() - 1) {
                if (page < lastItemsVisiblePage) {
                    mViewHolder.txt_end_of_the_list.setVisibility( View.GONE );
                    mViewHolder.pb_end_of_the_list.setVisibility( View.VISIBLE );
                } else {
                    mViewHolder.txt_end_of_the_list.setVisibility( View.VISIBLE);
                    mViewHolder.pb_end_of_the_list.setVisibility( View.GONE );
                }
            } else {
                // Other rows hide both footer parts, because a recycled view may have been the
                // last row before.
                mViewHolder.txt_end_of_the_list.setVisibility( View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility( View.GONE );
            }

            return view;
        }
    }

    /**
     * Caches the child views of one row, including its footer, so rebinding does not search the
     * layout again.
     */
    private class ViewHolder {
        public TextView txt_number = null;
        public ImageView imageView = null;
        public TextView txt_name = null;
        public TextView txt_writers = null;
        public TextView txt_liked_count;

        public LinearLayout layout_end_of_the_list = null;
        public ProgressBar pb_end_of_the_list = null;
        public TextView txt_end_of_the_list = null;
    }
}
