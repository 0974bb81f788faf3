/*
 * Runs a search screen that stacks three lists: trending keywords, auto-complete suggestions and a
 * paged list of matching books. Each text change posts message 1010, whose handler requests
 * suggestions for the current text; the search key, a tap on a trending or suggestion row, and
 * pull-to-refresh call requestInit, which resets paging and calls request, while an idle scroll
 * reaching the last row calls request for the next page. Replies fill mTrendingItems, mAutoItems
 * or the inherited mItems, which the adapters read directly. showSearchResult picks the visible
 * list, and isRequest plus the page counters keep overlapping replies apart.
 */
package com.bravelor.spottoon.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class SearchFragment extends BaseFragment {

    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    private EditText txt_search = null;
    private ImageButton btn_keyword_clear = null;
    private LinearLayout layout_search_result = null;
    private TextView txt_search_result_count = null;
    private ListView mListView_trending = null;
    private TrendingAdapter mTrendingAdapter = null;
    private ArrayList<Object> mTrendingItems = null;
    private SearchResultAdapter mSearchResultAdapter = null;
    private ListView layout_auto_search_listview = null;
    private AutoAdapter mAutoAdapter = null;
    private ArrayList<Object> mAutoItems = null;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Code that fills the field itself disables it around setText, so those changes
            // neither request suggestions nor hide results; the clear button and init do not
            // disable it, so their setText(null) reaches the empty branch below.
            if (txt_search.isEnabled()) {
                int inputSize = txt_search.getText().toString().length();
                if (inputSize <= 0) {
                    showSearchResult(false);
                } else {
                    // Suggestions are not requested here directly; each change posts its own
                    // message 1010, and the handler reads the text when it runs, so it sends
                    // whatever the field holds at that moment.
                    mHandler.sendEmptyMessage(1010);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1010:
                    String keyword = txt_search.getText().toString();
                    requestSearchAutoCompleted(keyword);
                    break;
            }
        }
    };

    /**
     * Uses the given view's window token; callers pass the search field.
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        mMainView = mInflater.inflate(R.layout.fragment_search, container, false);

        btn_keyword_clear = (ImageButton) mMainView.findViewById(R.id.btn_keyword_clear);
        btn_keyword_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the field enabled, the watcher sees length 0 and calls
                // showSearchResult(false), which brings back the trending list.
                txt_search.setText(null);
            }
        });

        // 리스트뷰에 스와이프 리프레쉬 적용
        mSwipyRefreshLayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        // Only the top edge refreshes: pulling down reruns the search from page 0 with the field's
        // text as typed, untrimmed and possibly empty.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit(txt_search.getText().toString());
            }
        });

        txt_search = (EditText) mMainView.findViewById(R.id.txt_search);

        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Only the search action is handled; false is returned in every case, so the
                    // editor's default handling still runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Trimming means input of only spaces counts as empty and hides results
                        // instead of sending a request.
                        String keyword = txt_search.getText().toString().trim();
                        if (keyword.length() > 0) {
                            requestInit(keyword);
                        } else {
                            showSearchResult(false);
                        }
                        hideSoftKeyboard(txt_search);
                        break;
                }
                return false;
            }
        });

        txt_search.addTextChangedListener(mTextWatcher);

        mListView_trending = (ListView) mMainView.findViewById(R.id.listView_trending);

        mTrendingItems = new ArrayList<Object>();

        mTrendingAdapter = new TrendingAdapter(mActivity, R.layout.row_trending_title);
        mListView_trending.setAdapter(mTrendingAdapter);
        mListView_trending.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard(txt_search);
                // Row 0 is the header added by requestKeyword, so tapping it only hides the
                // keyboard.
                if (position > 0) {
                    // The field is disabled while it is filled so the watcher skips the suggestion
                    // request; the cursor is then moved to the end of the keyword.
                    txt_search.setEnabled(false);
                    SearchKeywordData data = (SearchKeywordData) mTrendingItems.get(position);
                    txt_search.setText(data.keyword);
                    txt_search.setSelection(data.keyword.length());
                    txt_search.setEnabled(true);
                    requestInit(data.keyword);
                }
            }
        });

        layout_search_result = (LinearLayout) mMainView.findViewById(R.id.layout_search_result);


        txt_search_result_count = (TextView) mMainView.findViewById(R.id.txt_search_result_count);

        mListView = (ListView) mMainView.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result list has no header rows, so the tapped position indexes mItems
                // directly.
                SearchData data = (SearchData) mItems.get(position);

                // When this returns true the tap is consumed and no screen opens.
                if (BaseLibrary.isAgeRestrict(data, getActivity())) {
                    return;
                }

                // The detail screen receives the book id, season id and name as one extra under
                // the key IntentBookHomeData.
                IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("IntentBookHomeData", bookHomeData);
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // A fetch starts only when the last row is visible and another page is still
                    // expected. Lowering lastItemsVisiblePage to page before the call blocks a
                    // second fetch of the same page until a non-empty reply or an error raises it again.
                    if (lastItemsVisibleFlag == true && page < lastItemsVisiblePage) {
                        lastItemsVisiblePage = page;
                        // The next page is requested with the field's current text, untrimmed.
                        request(txt_search.getText().toString());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row counts as visible once the visible range reaches the end: first 15,
                // visible 5, total 20 gives true; an empty list always gives false.
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        // Created before setSearchResultCount, which reads its size and so shows a count of 0 at
        // first.
        mItems = new ArrayList<Object>();

        setSearchResultCount();

        mSearchResultAdapter = new SearchResultAdapter(mActivity, R.layout.row_search_result);
        mListView.setAdapter(mSearchResultAdapter);

        mAutoItems = new ArrayList<Object>();

        layout_auto_search_listview = (ListView) mMainView.findViewById(R.id.layout_auto_search_listview);

        mAutoAdapter = new AutoAdapter(mActivity, R.layout.row_search_auto_keyword);
        layout_auto_search_listview.setAdapter(mAutoAdapter);
        layout_auto_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                hideSoftKeyboard(txt_search);
                txt_search.setEnabled(false);
                SearchKeywordData data = (SearchKeywordData) mAutoItems.get(position);
                txt_search.setText(data.keyword);
                txt_search.setSelection(data.keyword.length());
                txt_search.setEnabled(true);
                requestInit(data.keyword);
            }
        });

        // Start state: trending list shown, results and suggestions hidden, mItems empty.
        showSearchResult(false);

        return mMainView;
    }

    @Override
    protected void init() {
        super.init();
        showSearchResult(false);

        // All three lists are emptied and their adapters told before the trending keywords are
        // fetched again; requestKeyword rebuilds mTrendingItems from its header row.
        mItems.clear();
        mAutoItems.clear();
        mTrendingItems.clear();
        mAutoAdapter.notifyDataSetChanged();
        mSearchResultAdapter.notifyDataSetChanged();
        mTrendingAdapter.notifyDataSetChanged();

        // With the field enabled, clearing it also runs the watcher's empty branch, which calls
        // showSearchResult(false) again.
        txt_search.setText(null);

        requestKeyword();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 검색어 정보를 요청한다.
    private void requestKeyword() {

        // The list is rebuilt as a header row from the string resource at index 0 followed by one
        // row per server keyword; the trending adapter and the click handler treat index 0 as the
        // title.
        mTrendingItems.clear();

        SearchKeywordData data = new SearchKeywordData(getString(R.string.str_trending_searches));
        mTrendingItems.add(data);

        showProgress();

        new RSHttpRequeter(getContext()).RequestSearchKeyword(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // If a row fails to parse, the rows added before it stay in the list.
                    JSONArray keywords = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < keywords.length(); i++) {
                        JSONObject jsonObj = keywords.getJSONObject(i);
                        SearchKeywordData data = new SearchKeywordData(jsonObj);
                        mTrendingItems.add(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    // Runs even after a parse error: it shows the trending list and, through
                    // showSearchResult(false), also clears any loaded search results.
                    showSearchResult(false);
                    mTrendingAdapter.notifyDataSetChanged();

                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // On error only the progress indicator is dismissed; mTrendingItems holds just its
                // header row.
                dismissProgress();
            }
        });
    }

    // 검색어 자동완성을 요청한다.
    private void requestSearchAutoCompleted(String keyword) {

        new RSHttpRequeter(getContext()).RequestSearchAutoCompleted(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {

                // isRequest is set only by requestInit and cleared when a search replies or fails,
                // so a suggestion reply arriving during a new search is dropped instead of
                // replacing the results; next-page fetches from scrolling do not set it.
                if (isRequest == true) {
                    return;
                }

                try {
                    // Cleared inside the try so the list holds only this reply's rows; on a parse
                    // error it keeps the rows added before the failure.
                    mAutoItems.clear();
                    JSONArray keywords = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < keywords.length(); i++) {
                        JSONObject jsonObj = keywords.getJSONObject(i);
                        SearchKeywordData data = new SearchKeywordData(jsonObj);
                        mAutoItems.add(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    // This hides the suggestion list and clears search results first; the list is
                    // shown again just below only when rows arrived, so the order of these steps
                    // matters.
                    showSearchResult(false);
                    mAutoAdapter.notifyDataSetChanged();

                    if (mAutoItems.size() > 0) {
                        if (layout_auto_search_listview.getVisibility() != View.VISIBLE) {
                            layout_auto_search_listview.setVisibility(View.VISIBLE);
                        }
                    }

                    // If the field was emptied while the request was in flight, the suggestions
                    // are discarded and the trending list stays.
                    int keylength = txt_search.getText().toString().trim().length();
                    if (keylength == 0) {
                        mAutoItems.clear();
                        mAutoAdapter.notifyDataSetChanged();
                        showSearchResult(false);
                    }

                }
            }

            // Errors are ignored: the previous suggestions and their visibility stay as they were.
            @Override
            public void onError(JSONObject jsonObject) {

            }
        }, keyword);
    }


    // 검색어와 일치하는 작품을 요청한다.
    private void requestInit(String keyword) {
        // Set before the request so suggestion replies arriving meanwhile are dropped.
        isRequest = true;

        // The old results vanish at once, before the reply arrives, for every new keyword and
        // every refresh.
        mItems.clear();
        mSearchResultAdapter.notifyDataSetChanged();
        // Starting with page 0 and lastItemsVisiblePage 1 makes the last row show a progress
        // footer until the first reply arrives.
        page = 0;
        lastItemsVisiblePage = page + 1;
        request(keyword);
    }

    /**
     * Shared by requestInit, the callbacks in request and the check at the start of the suggestion
     * reply.
     */
    boolean isRequest = false;

    // 검색어와 일치하는 작품을 요청한다.
    private void request(String keyword) {
        // A reply for a page asked before a new search or a refresh reset the list is dropped.
        final int requested = page;

        showProgress();

        // Starting any page hides the suggestion list and drops its rows; the visibility check
        // skips this work when the list is already hidden.
        if (layout_auto_search_listview.getVisibility() != View.INVISIBLE) {
            layout_auto_search_listview.setVisibility(View.INVISIBLE);
            mAutoItems.clear();
            mAutoAdapter.notifyDataSetChanged();
        }

        // page is sent as the page index and rows as the page size; page and lastItemsVisiblePage
        // are inherited counters that the reply below updates.
        new RSHttpRequeter(getContext()).RequestSearch(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    if (requested != page)
                        return;
                    JSONArray books = jsonObject.getJSONArray("rows");
                    // page counts loaded pages and is sent as the next page index. For example,
                    // with rows 20 and a first reply of 20 items, page becomes 1 and
                    // lastItemsVisiblePage becomes 2, so scrolling fetches index 1. An empty reply
                    // leaves both unchanged and equal, which ends paging.
                    if (books.length() > 0) {
                        page++;
                        lastItemsVisiblePage = page + 1;
                        // A short first page ends paging at once: with rows 20 and 7 items, page
                        // becomes 1 and lastItemsVisiblePage is lowered to 1. A short later page,
                        // such as 7 items as the second page, still allows one more fetch, whose
                        // empty reply ends paging.
                        if (page == 1 && books.length() < rows) {
                            lastItemsVisiblePage = page;
                        }
                    }
                    // SearchData catches its own parse errors, so a row with a missing key is
                    // still added, partly filled.
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject jsonObj = books.getJSONObject(i);
                        SearchData data = new SearchData(jsonObj);
                        mItems.add(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs for a stale reply dropped by the return above,
                    // so it still stops the refresh spinner, shows results and clears isRequest.
                    mSwipyRefreshLayout.setRefreshing(false);
                    mSearchResultAdapter.notifyDataSetChanged();
                    setSearchResultCount();
                    // Showing results also hides the trending and suggestion lists.
                    showSearchResult(true);
                    dismissProgress();
                    isRequest = false;
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                isRequest = false;
                // Raising lastItemsVisiblePage back to page + 1 undoes the lowering done before a
                // scroll fetch, so the next idle scroll at the bottom retries the same page index.
                lastItemsVisiblePage = page + 1;
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, page, rows, keyword);
    }

    /**
     * Caches the two text views of a trending row in the row's tag so recycled rows skip
     * findViewById.
     */
    private class TrendingViewHolder {
        public TextView txt_title = null;
        public TextView txt_sub_title = null;
    }

    /**
     * Reads mTrendingItems directly, so it reflects the outer list and needs notifyDataSetChanged
     * after each change to it.
     */
    private class TrendingAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        /**
         * Reassigned on every getView call; it only points at the row currently being bound.
         */
        private TrendingViewHolder mViewHolder = null;

        // 리소스 ID
        private int mResourceId;

        /**
         * 클래스 생성자 입니다.
         */
        public TrendingAdapter(Context context, int resourceId) {

            mInflater = LayoutInflater.from(context);
            mResourceId = resourceId;
        }

        @Override
        public int getCount() {
            return mTrendingItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mTrendingItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                mViewHolder = new TrendingViewHolder();
                // Inflated with no parent, then tagged with its holder for reuse.
                view = mInflater.inflate(mResourceId, null);

                mViewHolder.txt_title = (TextView) view.findViewById(R.id.txt_title);
                mViewHolder.txt_sub_title = (TextView) view.findViewById(R.id.txt_sub_title);


                // Fonts are applied only when a row is first inflated; recycled rows keep them.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);

                view.setTag(mViewHolder);
            } else {
                mViewHolder = (TrendingViewHolder) view.getTag();
            }

            SearchKeywordData data = (SearchKeywordData) getItem(position);

            // Row 0 is the header and uses the title view, the rest use the sub-title view; both
            // visibilities are set every time because a recycled row may have held the other kind.
            if (position == 0) {
                mViewHolder.txt_title.setVisibility(View.VISIBLE);
                mViewHolder.txt_sub_title.setVisibility(View.GONE);

                mViewHolder.txt_title.setText(data.keyword);
            } else {
                mViewHolder.txt_title.setVisibility(View.GONE);
                mViewHolder.txt_sub_title.setVisibility(View.VISIBLE);

                mViewHolder.txt_sub_title.setText(data.keyword);
            }

            return view;
        }


    }

    /**
     * Holds the views of one result row, including the footer shown under the last row.
     */
    private class SearchResultViewHolder {
        public ImageView imageView = null;
        public TextView txt_name = null;
        public TextView txt_writers = null;
        public LinearLayout layout_btn_hart = null;
        public ImageView iv_hart = null;
        public TextView txt_hart_count = null;
        public LinearLayout layout_end_of_the_list = null;
        public ProgressBar pb_end_of_the_list = null;
        public TextView txt_end_of_the_list = null;
    }

    /**
     * Reads the inherited mItems directly; request and showSearchResult notify it after changing
     * that list.
     */
    private class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private SearchResultViewHolder mViewHolder = null;

        // 리소스 ID
        private int mResourceId;

        /**
         * 클래스 생성자 입니다.
         */
        public SearchResultAdapter(Context context, int resourceId) {

            mInflater = LayoutInflater.from(context);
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

            View view = convertView;
            if (view == null) {
                mViewHolder = new SearchResultViewHolder();
                view = mInflater.inflate(mResourceId, null);

                mViewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) view.findViewById(R.id.txt_writers);
                mViewHolder.layout_btn_hart = (LinearLayout) view.findViewById(R.id.layout_btn_hart);
                mViewHolder.iv_hart = (ImageView) view.findViewById(R.id.iv_hart);
                mViewHolder.txt_hart_count = (TextView) view.findViewById(R.id.txt_hart_count);
                mViewHolder.layout_end_of_the_list = (LinearLayout) view.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar) view.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) view.findViewById(R.id.txt_end_of_the_list);


                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);
                SRFontUtils.setFontBold(getContext(), mViewHolder.txt_name);

                view.setTag(mViewHolder);
            } else {
                mViewHolder = (SearchResultViewHolder) view.getTag();
            }

            SearchData data = (SearchData) getItem(position);

            // Loads the square image into the row through the inherited image loader and display
            // options.
            mImageLoader.displayImage(data.getSquareImageUrl(), mViewHolder.imageView, mDisplayImageOptions);

            mViewHolder.txt_name.setText(data.name);
            mViewHolder.txt_writers.setText(data.writers);
            mViewHolder.txt_hart_count.setText(data.likedCount);

            // Only the last row shows a footer: a progress bar while page < lastItemsVisiblePage,
            // meaning another page is expected, or the end text when they are equal. After a full
            // first page of 20, page 1 < 2 shows the bar; after an empty reply they match and the
            // end text appears.
            if (position == getCount() - 1) {
                if (page < lastItemsVisiblePage) {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            } else {
                // Other rows hide both parts, since a recycled row may have been the last one
                // before.
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            return view;
        }
    }

    private class AutoViewHolder {
        public TextView txt_title = null;
    }

    /**
     * Reads mAutoItems directly; the suggestion reply and request notify it after changing that
     * list.
     */
    private class AutoAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private AutoViewHolder mViewHolder = null;

        // 리소스 ID
        private int mResourceId;

        /**
         * 클래스 생성자 입니다.
         */
        public AutoAdapter(Context context, int resourceId) {

            mInflater = LayoutInflater.from(context);
            mResourceId = resourceId;
        }

        @Override
        public int getCount() {
            return mAutoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mAutoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                mViewHolder = new AutoViewHolder();
                view = mInflater.inflate(mResourceId, null);

                mViewHolder.txt_title = (TextView) view.findViewById(R.id.txt_title);

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);

                view.setTag(mViewHolder);
            } else {
                mViewHolder = (AutoViewHolder) view.getTag();
            }

            SearchKeywordData data = (SearchKeywordData) getItem(position);

            mViewHolder.txt_title.setText(data.keyword);

            return view;
        }
    }

    /**
     * Formats the result-count string resource with the size of mItems passed as text, for example
     * "20" for twenty rows; callers run it after each change to the results.
     */
    private void setSearchResultCount() {
        String searchTxt = getString(R.string.str_search_results_count);
        String searchCount = String.format(searchTxt, Integer.toString(mItems.size()));
        txt_search_result_count.setText(searchCount);
    }

    private void showSearchResult(boolean isShow) {

        // Showing swaps the results in for the trending list; hiding also empties mItems, so
        // results cannot come back without a new request.
        if (isShow) {
            layout_search_result.setVisibility(View.VISIBLE);
            mListView_trending.setVisibility(View.INVISIBLE);
        } else {
            mItems.clear();
            mSearchResultAdapter.notifyDataSetChanged();
            layout_search_result.setVisibility(View.INVISIBLE);
            mListView_trending.setVisibility(View.VISIBLE);
        }

        // The suggestion list is hidden in both cases; the suggestion reply reopens it afterwards
        // when it has rows.
        layout_auto_search_listview.setVisibility(View.INVISIBLE);
    }

}
