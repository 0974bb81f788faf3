/*
 * Lists one day's free episodes page by page: requestInit resets to page 0, and request fetches
 * one page for freeDayData.code with the current sort and appends its rows to mItems. The page
 * counter and lastItemsVisiblePage together decide whether scrolling to the bottom asks for the
 * next page and whether the last row shows a spinner or the end text. A pull from the top restarts
 * the list. Tapping a row opens the episode viewer once isSignCheck and BaseLibrary.isAgeRestrict
 * allow it. The activity must set freeDayData and sort before init runs, because request reads
 * both.
 */
package com.bravelor.spottoon.main.freepisodes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.bravelor.spottoon.detail.BookHomeData;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeEpisodesFragment extends BaseFragment
{
    /**
     * Set by the pager adapter; its code selects the day in every request, so it must be non-null
     * before request runs.
     */
    public FreeDayData freeDayData = null;
    FreeEpisodesAdapter adapter = null;
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    /**
     * Sort parameter sent with every request; the activity overwrites it when the sort or the page
     * changes, and the next load uses it.
     */
    public String sort = null;
    /**
     * Built from the tapped row's url just before showToonView, which passes it on with the
     * episode.
     */
    BookHomeData mBookHomeData = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_free_episodes, container, false);

        mSwipyRefreshLayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        // Only a pull from the top is handled here; loading further pages is driven by the scroll
        // listener.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction)
            {
                // A pull restarts from page 0 and discards the loaded rows.
                requestInit();
            }
        });

        // mItems is inherited; the adapter and the click handler both index it by list position.
        mItems = new ArrayList<>();
        mListView = (ListView) mMainView.findViewById(R.id.listView);
        adapter = new FreeEpisodesAdapter(getContext(), R.layout.row_free_episode);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (isSignCheck())
                {
                    FreeEpisodeData data = (FreeEpisodeData) mItems.get(position);

                    // mBookHomeData must be set before showToonView, which reads it.
                    mBookHomeData = new BookHomeData(data.url);

                    EpisodeListData epData = new EpisodeListData(data);
                    showToonView(epData);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Loads only when scrolling stops with the last row visible and
                // more pages are expected. Lowering lastItemsVisiblePage to page blocks a second
                // request until the response raises it.
                if (scrollState == SCROLL_STATE_IDLE && lastItemsVisibleFlag && page < lastItemsVisiblePage)
                {
                    lastItemsVisiblePage = page;
                    request();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // With first row 15, 5 visible and 20 in total, 15 + 5 >= 20 marks the bottom; the
                // total check keeps an empty list from counting as the bottom.
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        return mMainView;
    }

    @Override
    protected void init()
    {
        // Loads the list from the start after the base init.
        super.init();
        requestInit();
    }

    /**
     * Restarts at page 0. Setting lastItemsVisiblePage one ahead marks more pages as possible.
     */
    private void requestInit()
    {
        // The list is emptied and redrawn before the request, so rows from an earlier sort or day
        // do not stay visible while it runs.
        mItems.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        lastItemsVisiblePage = page + 1;
        request();
    }

    /**
     * Fetches the page number held in page, with rows as the page size; page advances only in this
     * listener.
     */
    private void request()
    {
        showProgress();
        new RSHttpRequeter(getContext()).RequestFreeEpisode(new RSRequestResultListener()
        {
            @Override
            public void onResult(JSONObject jsonObject)
            {
                try
                {
                    JSONArray books = jsonObject.getJSONArray("rows");

                    // An empty response leaves page unchanged. After the scroll listener lowered
                    // lastItemsVisiblePage, this stops further loading and shows the end text.
                    if (books.length() > 0)
                    {
                        // With rows at 20, a first full response moves page from 0 to 1 and the
                        // limit to 2, which keeps the footer spinner and allows the next scroll
                        // request.
                        page++;
                        lastItemsVisiblePage = page + 1;
                        // 이 페이지가 첫페이지시 데이터가 rows 보다 작을 경우만 다음 마지막 페이지를 현재값으로만 바꾼다. => 마지막페이지 호출안되도록하고 싶어서
                        if (page == 1 && books.length() < rows)
                            lastItemsVisiblePage = page;
                    }

                    // Rows are appended, so pages accumulate until requestInit clears them.
                    for (int i = 0; i < books.length(); i++)
                    {
                        JSONObject jsonObj = books.getJSONObject(i);
                        FreeEpisodeData data = new FreeEpisodeData(jsonObj);
                        mItems.add(data);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs after success or a parse error: it stops the pull indicator and redraws
                    // the rows and the footer from the updated page state.
                    mSwipyRefreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject)
            {
                // Raises the limit the scroll listener lowered, so a later scroll asks again.
                lastItemsVisiblePage = page + 1;
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, freeDayData.code, page, rows, sort);
    }


    private void showToonView(EpisodeListData data)
    {
        // A true result from the age check stops here, before the viewer opens.
        if (BaseLibrary.isAgeRestrict(data, getActivity()))
            return;

        Intent intent = new Intent(mActivity, ToonViewActivity.class);
        IntentEpisodeHomeData episodeHomeData = new IntentEpisodeHomeData(mBookHomeData, data);
        // ToonViewActivity receives the book and the episode under this key.
        intent.putExtra("IntentEpisodeHomeData", episodeHomeData);
        mActivity.startActivity(intent);
    }

    /**
     * Reads mItems and the fragment's page state directly, so every change to them must be
     * followed by notifyDataSetChanged.
     */
    private class FreeEpisodesAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = null;
        private ViewHolder mViewHolder = null;
        private int mResourceId;

        public FreeEpisodesAdapter(Context context, int resourceId)
        {
            mInflater = LayoutInflater.from(context);
            mResourceId = resourceId;
        }

        @Override
        public int getCount()
        {
            return mItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Inflating and font setup happen only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (view == null)
            {
                mViewHolder = new ViewHolder();
                view = mInflater.inflate(mResourceId, null);

                mViewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) view.findViewById(R.id.txt_writers);
                mViewHolder.txt_episode = (TextView) view.findViewById(R.id.txt_episode);

                mViewHolder.layout_end_of_the_list = (LinearLayout) view.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar) view.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) view.findViewById(R.id.txt_end_of_the_list);

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);
                SRFontUtils.setFontBold(getContext(), mViewHolder.txt_episode);

                view.setTag(mViewHolder);
            }
            else
            {
                mViewHolder = (ViewHolder) view.getTag();
            }

            FreeEpisodeData data = (FreeEpisodeData) getItem(position);
            // Images load through the inherited loader with the inherited display options.
            mImageLoader.displayImage(data.getSquareImageUrl(), mViewHolder.imageView, mDisplayImageOptions);
            mViewHolder.txt_name.setText(data.bookName);
            mViewHolder.txt_writers.setText(data.writers);
            mViewHolder.txt_episode.setText(data.episodeName);

            // Only the last row shows a footer: a spinner while page < lastItemsVisiblePage,
            // otherwise the end-of-list text.
            if (position == getCount() - 1)
            {
                if (page < lastItemsVisiblePage)
                {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                }
                else
                {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            }
            else
            {
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            return view;
        }

        private class ViewHolder
        {
            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_writers = null;
            public TextView txt_episode = null;

            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;
        }
    }
}
