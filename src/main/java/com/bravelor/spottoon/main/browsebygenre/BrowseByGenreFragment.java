/*
 * Loads a book list from the server page by page into a pull-to-refresh ListView, and opens a
 * book's detail screen when a row is tapped. requestInit clears the list and sends the first
 * request. Reaching the idle bottom of the list sends the next request, through request for a
 * genre or requestBrowseAll otherwise. Both replies append rows and advance page, and the last row
 * shows a loading spinner or the end-of-list text. The settings the requests depend on survive
 * recreation through the saved instance state.
 */
package com.bravelor.spottoon.main.browsebygenre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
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

/**
 * A paged book list, either for one genre (ViewType 0) or for all published books. page counts the
 * pages loaded so far. page < lastItemsVisiblePage means another page may be requested, and
 * equality means the list is complete.
 */
public class BrowseByGenreFragment extends BaseFragment {
    public int ViewType = 0; // 0: by genre, otherwise: all published books
    /**
     * Sent only by requestBrowseAll, that is, when ViewType is not 0.
     */
    public Boolean isPublish = true;
    /**
     * Passed unchanged to both requests; the activity's adapter and sort listener set it.
     */
    public String sort = null;
    public long genreId = 0;
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    private DisplayImageOptions wideDisplayImageOptions = null;
    /**
     * False until the first reload. init loads only while it is false, and reload resets the list
     * only once it is true.
     */
    boolean isInit = false;
    /** Counts the list resets; a reply to a request sent before the last reset is dropped. */
    int resetCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the pager restores after recreation is not built by its adapter's getItem, so it
        // takes back the settings that getItem gave it.
        if (savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState.
            ViewType = savedInstanceState.getInt("ViewType");
            isPublish = savedInstanceState.getBoolean("isPublish");
            sort = savedInstanceState.getString("sort");
            genreId = savedInstanceState.getLong("genreId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ViewType", ViewType);
        outState.putBoolean("isPublish", isPublish);
        outState.putString("sort", sort);
        outState.putLong("genreId", genreId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_browse_by_genre, container, false);
        // Wide images show a placeholder while loading and are cached in memory and on disk.
        wideDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dumb_wide)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mSwipyRefreshLayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        // Pulling from the top resets the list and loads page one again.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });

        mListView = (ListView) mMainView.findViewById(R.id.listView);
        mItems = new ArrayList<>();
        mAdapter = new TrendingAdapter(getContext(), R.layout.row_genre, mItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BrowseByGenreData item = (BrowseByGenreData) mItems.get(position);

                // The detail screen opens only when BaseLibrary.isAgeRestrict returns false for
                // the row.
                if(BaseLibrary.isAgeRestrict(item, getActivity()) == false) {
                    IntentBookHomeData intentBookHomeData = new IntentBookHomeData(item.bookId, item.seasonId, item.name);
                    Intent intent = new Intent(getContext(), DetailActivity.class);
                    intent.putExtra("IntentBookHomeData", intentBookHomeData);
                    startActivity(intent);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 스크롤링이 멈추고 마지막 뷰(꽉차게 보이는 상태)가 전체 목록에 마지막 뷰라면
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemsVisibleFlag == true) {
                    // A next page is requested only when scrolling stops with the last row in view
                    // and page < lastItemsVisiblePage. Setting lastItemsVisiblePage to page first
                    // blocks a second request until a reply moves the two apart again. If the
                    // reply is empty, or the request fails, they stay equal and the list counts as
                    // complete.
                    if (page < lastItemsVisiblePage) {
                        lastItemsVisiblePage = page;
                        if (ViewType == 0) {
                            request(sort, genreId);
                        } else {
                            requestBrowseAll(sort, isPublish);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 화면에 보이는 첫번째 리스트 아이템의 번호(firstVisibleItem) + 화면에 보이는 리스트 아이템의 갯수(visibleItemCount)가 전체 아이템 갯수 보다 크거나 같을때
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        return mMainView;
    }

    @Override
    protected void init() {
        super.init();
        if (isInit == false) {
            requestInit();
        }
    }

    @Override
    public void reload() {
        super.reload();

        // The first call only sets isInit. Later calls clear the list and fetch page one again.
        if (isInit) {
            requestInit();
        }

        isInit = true;
    }

    /**
     * Resets and reloads at once, and marks the fragment as loaded, so later reload calls also
     * reset.
     */
    public void sortReload() {
        isInit = true;
        requestInit();
    }

    private void requestInit() {
        // Clearing and notifying before the request empties the list on screen at once. Bumping
        // resetCount makes any reply still on its way from before the reset get dropped.
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        resetCount++;
        page = 0;
        // page 0 with lastItemsVisiblePage 1 marks the list as open for more.
        lastItemsVisiblePage = page + 1;
        if (ViewType == 0) {
            request(sort, genreId);
        } else {
            requestBrowseAll(sort, isPublish);
        }
    }

     private void request(String sort, long genreId) {
        // The reset count at sending time; the reply compares it with resetCount.
        final int sentReset = resetCount;
        showProgress();
        RSHttpRequeter httpRequeter = new RSHttpRequeter(getContext());
        httpRequeter.RequestBrowseByGenre(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (sentReset != resetCount) {
                    return;
                }

                try {
                    JSONArray items = jsonObject.getJSONArray("rows");
                    // Example, if rows were 20: a first reply of 7 gives page 1 and
                    // lastItemsVisiblePage 1, so the list is complete. A first reply of 20 gives 1
                    // and 2, leaving room for a next page. Only the first page is checked for a
                    // short reply; a short later page still allows one more request, and an empty
                    // reply ends the list.
                    if (items.length() > 0) {
                        page++;
                        lastItemsVisiblePage = page + 1;
                        if (page == 1 && items.length() < rows) {
                            lastItemsVisiblePage = page;
                        }
                    }

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);

                        BrowseByGenreData data = new BrowseByGenreData(item);
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success and after a parse error, so the list redraws and both
                    // indicators stop either way.
                    mAdapter.notifyDataSetChanged();
                    mSwipyRefreshLayout.setRefreshing(false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // Only stops the indicators. After a failed next-page request, page equals
                // lastItemsVisiblePage, so scrolling asks for nothing until a reset.
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, page, rows, sort, genreId);
    }

    /**
     * Same flow as request, but it uses the published-books call and passes isPublish instead of a
     * genre id.
     */
    private void requestBrowseAll(String sort, Boolean isPublish) {
        final int sentReset = resetCount;
        showProgress();
        RSHttpRequeter httpRequeter = new RSHttpRequeter(getContext());
        httpRequeter.RequestBookPublish(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (sentReset != resetCount) {
                    return;
                }

                try {
                    JSONArray items = jsonObject.getJSONArray("rows");
                    if (items.length() > 0) {
                        page++;
                        lastItemsVisiblePage = page + 1;
                        if (page == 1 && items.length() < rows) {
                            lastItemsVisiblePage = page;
                        }
                    }

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);

                        BrowseByGenreData data = new BrowseByGenreData(item);
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mAdapter.notifyDataSetChanged();
                    mSwipyRefreshLayout.setRefreshing(false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, page, rows, sort, isPublish);
    }

    /**
     * Binds rows of mItems; the fragment adds to that list and calls notifyDataSetChanged.
     */
    private class TrendingAdapter extends ArrayAdapter<Object> {
        private int mResourceId;
        private LayoutInflater mInflater = null;

        public TrendingAdapter(Context context, int resourceId, ArrayList<Object> arr) {
            super(context, resourceId, arr);
            mInflater = LayoutInflater.from(context);
            mResourceId = resourceId;
        }

        /**
         * One holder field is shared across getView calls; it points at the holder of the row
         * being bound.
         */
        private ViewHolder mViewHolder = null;
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                mViewHolder = new ViewHolder();
                v = mInflater.inflate(mResourceId, null);

                mViewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) v.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) v.findViewById(R.id.txt_writers);
                mViewHolder.txt_hash_tag = (TextView) v.findViewById(R.id.txt_hash_tag);

                mViewHolder.layout_end_of_the_list = (LinearLayout) v.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar) v.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) v.findViewById(R.id.txt_end_of_the_list);

                // Fonts are set once per inflated row, and recycled rows keep them.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) v);

                v.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) v.getTag();
            }

            BrowseByGenreData item = (BrowseByGenreData) this.getItem(position);
            mImageLoader.displayImage(item.getWideImageUrl(), mViewHolder.imageView, wideDisplayImageOptions);

            mViewHolder.txt_name.setText(item.name);
            mViewHolder.txt_writers.setText(item.writers);
            mViewHolder.txt_hash_tag.setText(item.hashTag);

            // Only the last row shows a footer: the spinner while page < lastItemsVisiblePage,
            // otherwise the end-of-list text. Other rows hide both, since a recycled view may
            // still carry a footer.
            if (position == getCount() - 1) {
                if (page < lastItemsVisiblePage) {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            } else {
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            return v;
        }
    }

    /**
     * Views of one row, found once on inflation and kept in the row's tag for reuse.
     */
    private class ViewHolder {
        public ImageView imageView = null;
        public TextView txt_name = null;
        public TextView txt_writers = null;
        public TextView txt_hash_tag = null;

        public LinearLayout layout_end_of_the_list = null;
        public ProgressBar pb_end_of_the_list = null;
        public TextView txt_end_of_the_list = null;
    }
}
