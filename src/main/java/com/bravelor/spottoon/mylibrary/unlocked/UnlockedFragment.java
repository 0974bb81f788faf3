/*
 * Shows the user's unlocked books, fetched page by page from the server. The reply's type picks
 * the layout: "B" gives a numbered, swipeable RecyclerView list, and any other type gives an
 * expandable list whose groups load their episodes, and for season books a season selector, when
 * opened. Both lists read the same mItems, and page and lastItemsVisiblePage control paging.
 * requestInit clears everything and resets them, request appends one page, and the scroll
 * listeners call request again once the end is on screen. Tapping an episode opens the viewer
 * directly, or for charged episodes first asks the server how it is paid and branches into
 * golden-key dialogs, the payment screen or the viewer. Swipe rows toggle a subscription or open
 * the book detail screen, whose return triggers a full reload, and row 1 shows a two-step tutorial
 * until each step's stored flag is saved.
 */
package com.bravelor.spottoon.mylibrary.unlocked;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.BookHomeData;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.payment.PaymentActivity;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.ChargeTypeUtils;
import com.bravelor.spottoon.utils.PaymentProcess;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns both list layouts and the paging state. The inner adapters read mItems, page and
 * lastItemsVisiblePage of this fragment directly, so any change to mItems must be followed by a
 * notify on the adapter of the layout on screen.
 */
public class UnlockedFragment extends BaseFragment {

    /**
     * Swipe list adapter used for type "B". It is held as the base type and cast where the
     * RecyclerSwipeAdapter API is needed.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * Expandable list used for every type other than "B". It is given wrapperAdapter, which wraps
     * mUnlockedAdapter, and data changes are announced on mUnlockedAdapter.
     */
    FloatingGroupExpandableListView list;
    UnlockedAdapter mUnlockedAdapter;
    WrapperExpandableListAdapter wrapperAdapter;

    /**
     * Top-level sort selector. Its current params go into every page request, and a new choice
     * restarts paging. It is visible only outside type "B".
     */
    SortView layout_sort = null;

    /**
     * One pull-to-refresh container per list. setRefreshLayout shows exactly one of them, and both
     * are stopped after each page reply, whichever is visible.
     */
    private SwipyRefreshLayout swipyrefreshlayout = null;
    private SwipyRefreshLayout swipyrefreshlayout_most = null;

    /**
     * Book context for the viewer. It is set on each child tap from the tapped group's url and
     * read later by showToonView, including after the payment screen returns, so it always holds
     * the most recently tapped group.
     */
    BookHomeData mBookHomeData = null;


    /**
     * Inflates the layout, wires both lists with their refresh and paging listeners, wires the
     * sort selector and starts in the type "B" layout. No data is requested here; loading starts
     * when init calls requestInit.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_my_library_unlocked, container, false);

        // A fresh item list per created view. Both adapters index into it, so it must exist before
        // either adapter is bound.
        mItems = new ArrayList<>();

        swipyrefreshlayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout_most = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout_most);
        // Both containers pull only from the top and do the same thing: drop everything and reload
        // from page 0.
        swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipyrefreshlayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });
        swipyrefreshlayout_most.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipyrefreshlayout_most.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });

        // The same mItems backs this list and the swipe list, so only one of the two is meant to
        // be on screen at a time.
        list = (FloatingGroupExpandableListView) mMainView.findViewById(R.id.expandableListView);
        mUnlockedAdapter = new UnlockedAdapter(getContext());
        // The floating-group list is given a WrapperExpandableListAdapter around the real adapter,
        // not the adapter itself.
        wrapperAdapter = new WrapperExpandableListAdapter(mUnlockedAdapter);
        list.setAdapter(wrapperAdapter);
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id){

                // Data is fetched only when a group opens, never when it collapses. Each opening
                // fetches again and resets the group's season choice to the first entry, index 0.
                if(!parent.isGroupExpanded(groupPosition)){
                    UnlockedData data = (UnlockedData) mItems.get(groupPosition);
                    data.nGroupSortIndex = 0;
                    // Season books first load their season list, which then chains into the
                    // episode request for data.seasonId. Other books fetch their episodes
                    // directly.
                    if(data.isSeason){
                        requestSeasonList(data.bookId, data.seasonId, groupPosition);
                    }
                    else{
                        requestUnlockEpisode(data.seasonId, groupPosition);
                    }
                }

                // Returning false lets the list expand or collapse the group itself;
                // requestUnlockEpisode expands it again once the episodes arrive.
                return false;
            }
        });

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                UnlockedData unlockedData = (UnlockedData) mItems.get(groupPosition);
                final UnlockedEpisodeData data = (UnlockedEpisodeData) unlockedData.episodeItems.get(childPosition);

                // Stores the tapped group's book context for showToonView. The episode is wrapped
                // as EpisodeListData, the type that the viewer, the payment screen and the age
                // check all take.
                mBookHomeData =  new BookHomeData(unlockedData.url);
                final EpisodeListData episodeData = new EpisodeListData(data);

                // Charged episodes go through a server check that decides how they are paid. Other
                // episodes open straight in the viewer with the golden-key flag false.
                if (ChargeTypeUtils.getCharged(data.chargeType)) {
                    requestEpisodeCharged(episodeData);
                } else {
                    showToonView(episodeData, false);
                }

                return false;
            }
        });

        // Paging for the expandable list is driven by the scroll state, so a page is requested
        // once per stop at the bottom, not on every scroll frame.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState){
                // The next page loads only once the list has stopped with its last item on screen
                // and page < lastItemsVisiblePage says more may exist.
                if(scrollState == SCROLL_STATE_IDLE && lastItemsVisibleFlag && page < lastItemsVisiblePage){
                    // Pinning the limit to the current page before requesting blocks repeat
                    // triggers while this load is in flight. A non-empty response raises the limit
                    // again, and so does an error; an empty one leaves page == limit, which stops
                    // further paging and shows the end-of-list text.
                    lastItemsVisiblePage = page;
                    request();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // True when the last adapter item is at least partly on screen. For example, first
                // visible 10, 6 visible and 16 in total gives 10 + 6 >= 16. An empty list never
                // counts as being at the end.
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        layout_sort = (SortView) mMainView.findViewById(R.id.layout_sort);
        layout_sort.setMyLibSortItem();
        // Any new sort choice discards the loaded pages and restarts from page 0 with the new
        // params.
        layout_sort.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                requestInit();
            }
        });

        recyclerView = (RecyclerView) mMainView.findViewById(R.id.recycler_view);
        // The layout manager is kept in a field because the scroll listener asks it for the child
        // count, the item count and the first visible position.
        mLayoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        // Single mode lets only one row be swiped open at a time.
        mAdapter = new RecyclerViewAdapter(getContext());
        ((RecyclerViewAdapter) mAdapter).setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Checks only downward scrolls while more pages may exist; dy > 0 excludes upward
                // scrolls and the zero-delta calls.
                if (page < lastItemsVisiblePage && dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // loading works as a one-shot latch. It is cleared when a page is requested
                    // and set again in both reply handlers, so a fast scroll cannot send the same
                    // page twice.
                    if (loading) {
                        // The end is reached when the first visible position plus the visible
                        // children cover the item count. For example, 3 + 7 >= 10 triggers a load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            lastItemsVisiblePage = page;
                            request();
                        }
                    }
                }
            }
        });

        // Starts with the type "B" container shown until the first reply says which layout to use.
        setRefreshLayout("B");

        return mMainView;
    }

    /**
     * Shows the swipe list's refresh container when type ends with "B", and the expandable list's
     * container otherwise. For example, "B" and "AB" both pick the swipe list.
     */
    private void setRefreshLayout(String type) {

        if (type.endsWith("B")) {
            mMainView.findViewById(R.id.swipyrefreshlayout_most).setVisibility(View.VISIBLE);
            mMainView.findViewById(R.id.swipyrefreshlayout).setVisibility(View.GONE);
        } else {
            mMainView.findViewById(R.id.swipyrefreshlayout_most).setVisibility(View.GONE);
            mMainView.findViewById(R.id.swipyrefreshlayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between the swipe list and the sort header by exact type. For "B" it also puts a
     * placeholder item into an empty list before the page's rows are appended. The placeholder
     * therefore sits at index 0 and books start at 1, which matches the row numbering and the
     * tutorial on position 1.
     */
    private void setHeaderView(String type) {

        if (type.equals("B")) {
            layout_sort.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Only an empty list gets the placeholder, so later pages never add a second one.
            if (mItems.size() == 0) {

                UnlockedData data = new UnlockedData();
                mItems.add(data);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            layout_sort.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads through requestInit, so each call starts from a cleared list.
     */
    @Override
    protected void init(){
        super.init();

        requestInit();
    }

    /**
     * Full reload: it clears the items and resets paging to page 0 with room for page 1. It then
     * tells both adapters before anything is refilled, so neither keeps drawing removed rows, and
     * asks for the first page.
     */
    private void requestInit() {

        // Clearing first means the reply appends to an empty list, so the type "B" placeholder is
        // added again.
        mItems.clear();

        page = 0;
        // A limit one above page means more may be loaded. Paging stops when the two are equal.
        lastItemsVisiblePage = page + 1;

        // Both adapters are told because either list may be the one on screen.
        mAdapter.notifyDataSetChanged();
        mUnlockedAdapter.notifyDataSetChanged();

        request();
    }

    /**
     * Requests the current page with rows items per page and the sort params. The reply picks the
     * layout, appends its rows and advances page.
     */
    private void request() {
        // A reply for a page asked before a refresh or sort change reset the list is dropped.
        final int requested = page;

        // The progress shown here is dismissed in the finally block or in onError.
        showProgress();
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestUnlock(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {

                // Defaults to "B" so the finally block can still pick an adapter when the reply
                // has no type.
                String type = "B";

                try {
                    type = jsonObject.getString("type");
                    // The return still runs the finally block, so a dropped reply still stops the
                    // refresh spinners, dismisses progress and sets loading again.
                    if (requested != page)
                        return;

                    setHeaderView(type);
                    setRefreshLayout(type);
                    // Only the rows of this reply are appended; earlier pages stay in mItems.
                    JSONArray books = jsonObject.getJSONArray("rows");
                    // page advances only on a non-empty reply. With rows of 20, a first page of 20
                    // gives page 1 and limit 2, while a first page of 12 gives page 1 and limit 1,
                    // which ends paging at once. An empty reply changes neither value.
                    if (books.length() > 0) {
                        page++;
                        lastItemsVisiblePage = page + 1;
                        // The short-page test applies only to page 1. A short later page still
                        // leaves limit = page + 1, and the empty reply to the next scroll then
                        // ends paging.
                        if (page == 1 && books.length() < rows) {
                            lastItemsVisiblePage = page;
                        }
                    }
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject jsonObj = books.getJSONObject(i);
                        // Each row becomes an UnlockedData built with the reply's type.
                        UnlockedData data = new UnlockedData(jsonObj, type);
                        mItems.add(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Only the adapter of the layout just chosen is notified. The hidden one is
                    // notified again on the next requestInit.
                    if (type.equals("B")) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mUnlockedAdapter.notifyDataSetChanged();
                    }


                    // Stops both spinners, since either container may have started this request.
                    swipyrefreshlayout_most.setRefreshing(false);
                    swipyrefreshlayout.setRefreshing(false);

                    dismissProgress();
                    // Sets loading again so the swipe list's scroll listener can request the next
                    // page.
                    loading = true;
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {

                swipyrefreshlayout_most.setRefreshing(false);
                swipyrefreshlayout.setRefreshing(false);
                // Restores the limit that the scroll trigger pinned to page, so the same page can
                // be requested again on the next scroll. page itself is unchanged.
                lastItemsVisiblePage = page + 1;

                dismissProgress();
                loading = true;
            }
        }, page, rows, layout_sort.getSortCurrentParams());
    }

    /**
     * Loads the season list of a season book into the group at groupPosition, then chains into the
     * episode request, which dismisses the progress shown here.
     */
    private void requestSeasonList(long bookId, final long seasonId, final int groupPosition){

        showProgress();
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestSeasonList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {

                try{
                    JSONArray arr = jsonObject.getJSONArray("rows");
                    ArrayList<SeassonsData> arrayList = new ArrayList<>();
                    for(int i=0;i<arr.length();i++){
                        SeassonsData data = new SeassonsData(arr.getJSONObject(i));
                        arrayList.add(data);
                    }

                    // groupPosition is the index at click time; the group is looked up again here
                    // because the reply arrives later.
                    UnlockedData unlockedData = (UnlockedData) mItems.get(groupPosition);
                    unlockedData.setSeasonItems(arrayList);

                    // seasonId is the one the group was clicked with, so the first load shows that
                    // season's episodes.
                    requestUnlockEpisode(seasonId, groupPosition);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, bookId);
    }

    /*unlock된 episode list*/
    private void requestUnlockEpisode(long seasonId, final int groupPosition){

        // Fetches the unlocked episodes of one season into the group at groupPosition and expands
        // that group. It runs on a group click, after a season list loads, and when a group's
        // season selector changes. It shows no progress itself but dismisses whatever the caller
        // showed.
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestUnlockEpisode(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {

                try{

                    UnlockedData unlockedData = (UnlockedData) mItems.get(groupPosition);

                    JSONArray arr = jsonObject.getJSONArray("rows");
                    // Old episodes are cleared only when the reply has rows.
                    if (arr.length() > 0) {
                        unlockedData.episodeItems.clear();
                    }


                    ArrayList<Object> arrayList = new ArrayList<>();
                    for(int i=0;i<arr.length();i++){
                        JSONObject jsonObj = arr.getJSONObject(i);
                        UnlockedEpisodeData data = new UnlockedEpisodeData(jsonObj);
                        arrayList.add(data);
                    }

                    unlockedData.setEpisodeItems(arrayList);

                    mUnlockedAdapter.notifyDataSetChanged();
                    // Expands with animation after the data is in place. The adapter is notified
                    // first, so the child count it reports is current.
                    list.expandGroup(groupPosition, true);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }
                finally {
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, seasonId);
    }

    /**
     * Asks the server how a charged episode is to be paid and hands the reply's paymentType to
     * PaymentProcess. PaymentProcess then picks one of the four callbacks below: viewer, payment
     * screen, or one of two golden-key dialogs.
     */
    private void requestEpisodeCharged(final EpisodeListData data){

        showProgress();
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestEpisodeCharged(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // Progress is dismissed before parsing, so a parse failure leaves no spinner
                // behind.
                dismissProgress();
                try {
                    // A reply without paymentType ends here and nothing is opened.
                    String paymentType = jsonObject.getString("paymentType");

                    new PaymentProcess(getContext(), paymentType, new PaymentProcess.PaymentProcessListener() {
                        @Override
                        public void onShowToonView() {
                            showToonView(data, false);
                        }

                        @Override
                        public void onShowPaymentView() {
                            showPaymentView(data);
                        }

                        // Golden-key auto case. Redeem confirms with a short centered toast and
                        // opens the viewer with the golden-key flag set; No opens the payment
                        // screen instead.
                        @Override
                        public void onShowAlertAuto() {

                            mActivity.showAlertDialog(null, getString(R.string.str_golden_key_use_message), getString(R.string.str_redeem), getString(R.string.str_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            Toast toast = Toast.makeText(getContext(), getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            showToonView(data, true);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showPaymentView(data);
                                        }
                                    });

                        }

                        // Golden-key first case. Yes sends RequestChangeGoldenKey(true) and opens
                        // the viewer with the flag set once that succeeds, while a failed change
                        // only dismisses progress.
                        @Override
                        public void onShowAlertFirst() {

                            mActivity.showAlertDialog(null, getString(R.string.str_golden_key_use_first), getString(R.string.str_yes), getString(R.string.str_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                            showProgress();
                                            RSHttpRequeter requester = new RSHttpRequeter(getContext());
                                            requester.RequestChangeGoldenKey(new RSRequestResultListener() {
                                                @Override
                                                public void onResult(JSONObject jsonObject) {
                                                    dismissProgress();
                                                    showToonView(data, true);
                                                }

                                                @Override
                                                public void onError(JSONObject jsonObject) {
                                                    dismissProgress();
                                                }
                                            }, true);

                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Declining still opens the viewer with the golden-key
                                            // flag set, without sending the change request.
                                            showToonView(data, true);
                                        }
                                    });
                        }
                    });

                }catch(JSONException e1){
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        },data.episodeId);
    }

    /**
     * Opens the viewer unless BaseLibrary.isAgeRestrict reports the episode as restricted. The
     * intent combines the last tapped book context with the episode and passes the golden-key
     * flag.
     */
    private void showToonView(EpisodeListData data, Boolean isUseGoldenKey){

        if (!BaseLibrary.isAgeRestrict(data, getActivity())) {

            Intent intent = new Intent(mActivity, ToonViewActivity.class);
            IntentEpisodeHomeData bookHomeData = new IntentEpisodeHomeData(mBookHomeData, data);
            intent.putExtra("IntentEpisodeHomeData", bookHomeData);
            intent.putExtra("isUseGoldenKey", isUseGoldenKey);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Opens the payment screen with the episode and its id.
     */
    private void showPaymentView(EpisodeListData data) {
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra("episodeId", data.episodeId);
        intent.putExtra("EpisodeListData", data);
        // Started through the activity with request code 10101, the code that onActivityResult
        // checks.
        mActivity.startActivityForResult(intent, 10101);
    }

    /**
     * Result code RESULT_OK for request 10101 reopens the viewer for the EpisodeListData the
     * payment screen returns. Request 20001, from the book detail screen, reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 10101){
            if(resultCode == mActivity.RESULT_OK){
                final EpisodeListData episodeListData = (EpisodeListData) data.getSerializableExtra("EpisodeListData");
                showToonView(episodeListData, false);
            }
        }
        else if (requestCode == 20001) {
            // Reloads from page 0 after the detail screen closes, whatever its result code.
            requestInit();
        }
    }

    /**
     * Swipe list adapter for type "B". View type 0 is the add-message placeholder. View type 1 is
     * a book row with subscribe and open buttons behind a swipe, plus an end-of-list footer and a
     * tutorial overlay.
     */
    public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder>{

        private Context mContext;

        public RecyclerViewAdapter(Context context) { mContext = context; }

        /**
         * The header gets the add-message layout and all other items the row layout. The view type
         * also tells SimpleViewHolder which views to look up.
         */
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_library_add_message, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_unlocked_most, parent, false);
            }

            return new SimpleViewHolder(view, viewType);
        }

        /**
         * Binds the item at position in mItems. Swipe settings are applied on every bind, and only
         * the header turns swipe off.
         */
        @Override
        public void onBindViewHolder(SimpleViewHolder viewHolder, final int position){

            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.swipeLayout.setSwipeEnabled(true);

            UnlockedData data = (UnlockedData) mItems.get(position);

            // type 2 is the add-message row
            if (data.type == data.TYPE_HEADER) {
                viewHolder.swipeLayout.setSwipeEnabled(false);
                viewHolder.txt_title.setText(getString(R.string.str_my_lib_unlocked_add_title));
                viewHolder.txt_message.setText(getString(R.string.str_my_lib_unlocked_add_message));
                viewHolder.txt_sub_title.setText(getString(R.string.str_my_lib_unlocked_add_sub_title));
            } else {

                // Shows the raw position, so with the placeholder at 0 the first book reads 1.
                viewHolder.txt_number.setText(Integer.toString(position));

                mImageLoader.displayImage(data.getSquareImageUrl(), viewHolder.imageView, mDisplayImageOptions);
                viewHolder.txt_name.setText(data.name);
                viewHolder.txt_writers.setText(data.writers);
                viewHolder.txt_hash_tag.setText(data.hashTag);

                if(data.isSubscription){
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
                }
                else{
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
                }

                // The position goes into the button tags so the shared click listeners know which
                // item they act on. It is rewritten on every bind as rows are recycled.
                viewHolder.btn_row_subscription.setTag(position);
                viewHolder.btn_row_close.setTag(position);

                //Tutorial
                viewHolder.layout_tutoial.setVisibility(View.GONE);
                // Both tutorial views are hidden first so a recycled row never keeps an overlay.
                // Only position 1 may turn them back on below.
                viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);

                // The last row carries the footer: a spinner while page < lastItemsVisiblePage
                // says more may come, and the end text once paging has stopped.
                if (position == getItemCount() - 1) {
                    if(page < lastItemsVisiblePage) {
                        viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                        viewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                        viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }

                // The tutorial runs in two steps on row 1. The swipe hint shows until
                // "UnLockedMost" is saved, then the subscribe hint until "UnLockedMostEnd" is
                // saved, and after that nothing shows.
                if (position == 1) {

                    if ( !getPreferencesTutorial(mContext, "UnLockedMost")) {
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationMost());
                    } else if ( !getPreferencesTutorial(mContext, "UnLockedMostEnd")) {

                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                        viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_and_receive_updates));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationMostEnd());
                    }

                    // A listener is added on every bind of position 1.
                    viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override  public void onStartOpen(SwipeLayout swipeLayout) { }
                        @Override public void onOpen(SwipeLayout swipeLayout) {
                            // Opening row 1 by hand during the first step saves that step and
                            // rebinds the row so it moves to the second hint, then reopens it with
                            // openItem(1). The position check skips holders that now show another
                            // row.
                            if ( viewHolder.getAdapterPosition() == 1 && !getPreferencesTutorial(mContext, "UnLockedMost")) {
                                savePreferencesTutorial(mContext, "UnLockedMost", true);
                                mAdapter.notifyItemChanged(1);

                                openItem(1);
                            }
                        }
                        @Override public void onStartClose(SwipeLayout swipeLayout) { }

                        @Override public void onClose(SwipeLayout swipeLayout) { }
                        @Override public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) { }

                        @Override
                        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

                        }
                    });
                }
            }

            // Lets the swipe adapter's item manager apply the stored open or closed state for this
            // position to the row.
            mItemManger.bindView(viewHolder.itemView, position);
        }

        /**
         * Shared by every row's subscribe button, and any tap saves the second tutorial step. The
         * request sends the opposite of the current state. On success the local flag is flipped to
         * match and the list is redrawn, and 300 ms later the row is closed and progress
         * dismissed.
         */
        private View.OnClickListener subscriptionOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!getPreferencesTutorial(mContext, "UnLockedMostEnd")){
                    savePreferencesTutorial(mContext, "UnLockedMostEnd", true);
                }

                // The tag set in onBindViewHolder gives the position the row had when it was
                // bound.
                final int position = (int) v.getTag();

                UnlockedData data = (UnlockedData) mItems.get(position);

                showProgress();
                RSHttpRequeter requester = new RSHttpRequeter(getContext());
                requester.RequestBookSubscribe(new RSRequestResultListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        UnlockedData sData = (UnlockedData) mItems.get(position);
                        // The flag is flipped locally instead of reloading the page, so the state
                        // shown comes from this toggle, not from the server reply.
                        sData.isSubscription = !sData.isSubscription;

                        notifyDataSetChanged();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeItem(position);
                                dismissProgress();
                            }
                        }, 300);
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                        dismissProgress();
                    }
                }, data.bookId, !data.isSubscription);


            }
        };

        /**
         * Shared by every row's open button. An open row is just closed. Otherwise every open row
         * is closed and, unless the book is age-restricted, the book detail screen starts with
         * request code 20001, which reloads the list on return.
         */
        private View.OnClickListener rowCloseOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();

                if (isOpen(position)) {
                    closeItem(position);
                } else {

                    // Closes every open row first so none stays open behind the detail screen.
                    List<Integer> open = getOpenItems();
                    for(Integer p : open) {
                        closeItem(p);
                    }

                    UnlockedData data = (UnlockedData) mItems.get(position);

                    if (!BaseLibrary.isAgeRestrict(data, getActivity())) {

                        IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("IntentBookHomeData", bookHomeData);
                        // Started through the fragment, so the result comes back to this
                        // fragment's onActivityResult.
                        startActivityForResult(intent, 20001);
                    }
                }
            }
        };

        /**
         * Holds the views of either row layout. Fields of the other layout stay null, so code must
         * check the view type before using them.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder{

            SwipeLayout swipeLayout;

            public TextView txt_title;
            public TextView txt_message;
            public TextView txt_sub_title;

            public TextView txt_number = null;

            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_writers = null;
            public TextView txt_hash_tag = null;

            ImageButton btn_row_subscription;
            Button btn_row_close;

            LinearLayout layout_tutoial = null;
            TextView txt_tutorial_msg = null;
            TextView txt_tutorial_msg_sub = null;

            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;

            /**
             * viewtype is 0 for the header layout and 1 for a book row, as returned by
             * getItemViewType.
             */
            public SimpleViewHolder(View itemView, int viewtype) {
                super(itemView);

                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

                // Header views only. For book rows the click listeners are attached once, not per
                // bind, which is why they read the position from the button tag.
                if (viewtype == 0) {
                    txt_title = (TextView) itemView.findViewById(R.id.txt_title);
                    txt_message = (TextView) itemView.findViewById(R.id.txt_message);
                    txt_sub_title = (TextView) itemView.findViewById(R.id.txt_sub_title);
                } else {

                    txt_number = (TextView) itemView.findViewById(R.id.txt_number);

                    imageView = (ImageView) itemView.findViewById(R.id.imageView);
                    txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                    txt_writers = (TextView) itemView.findViewById(R.id.txt_writers);
                    txt_hash_tag = (TextView) itemView.findViewById(R.id.txt_hash_tag);

                    btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                    btn_row_subscription.setOnClickListener(subscriptionOnClickListener);

                    btn_row_close = (Button) itemView.findViewById(R.id.btn_row_close);
                    btn_row_close.setOnClickListener(rowCloseOnClickListener);

                    layout_tutoial = (LinearLayout) itemView.findViewById(R.id.layout_tutoial);
                    txt_tutorial_msg = (TextView) itemView.findViewById(R.id.txt_tutorial_msg);
                    txt_tutorial_msg_sub = (TextView) itemView.findViewById(R.id.txt_tutorial_msg_sub);

                    layout_end_of_the_list = (LinearLayout) itemView.findViewById(R.id.layout_end_of_the_list);
                    pb_end_of_the_list = (ProgressBar) itemView.findViewById(R.id.pb_end_of_the_list);
                    txt_end_of_the_list = (TextView) itemView.findViewById(R.id.txt_end_of_the_list);
                }

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) itemView);
                // Only the row layout has txt_tutorial_msg; in a header holder that field is null.
                if (viewtype > 0) {
                    SRFontUtils.setFontBold(getContext(), txt_tutorial_msg);
                }
            }
        }

        /**
         * Slides the first tutorial overlay in from one parent width to the right of its place,
         * over 500 ms with acceleration. Two seconds after the slide ends, the swipe step is saved
         * if it is still unsaved, and row 1 is rebound, which moves it to the second hint.
         */
        private Animation inFromRightAnimationMost() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);

            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if ( !getPreferencesTutorial(mContext, "UnLockedMost")) {
                                savePreferencesTutorial(mContext, "UnLockedMost", true);
                                mAdapter.notifyItemChanged(1);
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            return inFromRight;
        }

        /**
         * The same slide for the second hint. Two seconds after it ends, the subscribe step is
         * saved and row 1 rebinds with no overlay.
         */
        private Animation inFromRightAnimationMostEnd() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);

            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if ( !getPreferencesTutorial(mContext, "UnLockedMostEnd")) {
                                savePreferencesTutorial(mContext, "UnLockedMostEnd", true);
                                mAdapter.notifyItemChanged(1);
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            return inFromRight;
        }

        /**
         * One row per item, placeholder included.
         */
        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Header items map to view type 0 and all others to 1.
         */
        @Override
        public int getItemViewType(int position) {

            UnlockedData data = (UnlockedData) mItems.get(position);
            return data.type == data.TYPE_HEADER ? 0 : 1;
        }

        /**
         * Every row uses the same SwipeLayout id.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }
    }

    /**
     * Expandable adapter for types other than "B". Each item is a group whose children are its
     * unlocked episodes, filled in when the group is opened.
     */
    class UnlockedAdapter extends BaseExpandableListAdapter {

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * The two holder fields are only scratch space for the current getGroupView or
         * getChildView call; each view keeps its own holder in its tag.
         */
        private ViewHolder mViewHolder = null;
        private ChildListViewHolder mChildListViewHolder;

        public UnlockedAdapter(Context context){

            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getGroupCount() { return mItems.size(); }

        @Override
        public Object getGroup(int groupPosition){ return mItems.get(groupPosition); }

        /**
         * Ids are just positions, which matches hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition) { return groupPosition; }


        /**
         * Binds a group row. An expanded season group shows the season selector, and a collapsed
         * group shows the book with the end-of-list footer if it is the last group.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent){
            View v = convertView;

            final UnlockedData data = (UnlockedData) getGroup(groupPosition);

            // A new view gets a fresh holder and selector listener; a recycled view reuses the
            // holder stored in its tag.
            if(v == null){
                v = mLayoutInflater.inflate(R.layout.ex_row_unlocked_parent, parent, false);

                mViewHolder = new ViewHolder();

                mViewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) v.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) v.findViewById(R.id.txt_writers);
                mViewHolder.iv_ar_bright = (ImageView) v.findViewById(R.id.iv_ar_bright);

                mViewHolder.layout_divider_default = v.findViewById(R.id.layout_divider_default);

                // The selector listener is set once per inflated view and looks the group up
                // through groupIndex when a choice is made, so it still works when the view is
                // reused for another group. It saves the chosen index on the group and reloads
                // that season's episodes.
                mViewHolder.layout_sort = (SortView) v.findViewById(R.id.layout_sort);
                mViewHolder.layout_sort.setSortViewListener(new SortView.SortViewListener() {
                    @Override
                    public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                        final UnlockedData sdata = (UnlockedData) getGroup(groupIndex);
                        sdata.nGroupSortIndex = selectedIndex;
                        requestUnlockEpisode(seassonsData.seassonId, groupIndex);
                    }
                });

                mViewHolder.layout_end_of_the_list = (LinearLayout) v.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar) v.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) v.findViewById(R.id.txt_end_of_the_list);

                SRFontUtils.setGlobalFont(mContext, (ViewGroup) v);

                v.setTag(mViewHolder);
            }
            else
            {
                mViewHolder = (ViewHolder) v.getTag();
            }

            // The tag is rewritten on every bind to the group now shown.
            mViewHolder.layout_sort.setTag(groupPosition);
            mImageLoader.displayImage(data.getSquareImageUrl(), mViewHolder.imageView, mDisplayImageOptions);
            mViewHolder.txt_name.setText(data.name);
            mViewHolder.txt_writers.setText(data.writers);

            if (isExpanded ) {

                // A season book whose seasons have loaded gets the selector back at its saved
                // choice. Other expanded groups show the plain divider.
                if (data.isSeason && data.seasonItems.size() > 0) {
                    mViewHolder.layout_sort.setSeasonItems(data.seasonItems);
                    mViewHolder.layout_sort.reloadView(data.nGroupSortIndex);
                    mViewHolder.layout_sort.setVisibility(View.VISIBLE);
                    mViewHolder.layout_divider_default.setVisibility(View.GONE);
                    mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_t);
                } else {
                    mViewHolder.layout_sort.setVisibility(View.GONE);
                    mViewHolder.layout_divider_default.setVisibility(View.VISIBLE);
                    mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }

                // Expanded groups never show the footer here; their last child carries it instead.
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            } else {

                mViewHolder.layout_sort.setVisibility(View.GONE);
                mViewHolder.layout_divider_default.setVisibility(View.VISIBLE);
                mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_b);

                // The last collapsed group shows a spinner while page < lastItemsVisiblePage, and
                // the end text otherwise.
                if (groupPosition == getGroupCount() - 1) {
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

            }

            return  v;
        }

        /**
         * Season books report no children until their season list has loaded, so a season group
         * opened before requestSeasonList finishes shows no episodes. Other books report their
         * episode count.
         */
        @Override
        public int getChildrenCount(int groupPosition)
        {
            return ((((UnlockedData) mItems.get(groupPosition)).isSeason)
                    ? ((((UnlockedData) mItems.get(groupPosition)).seasonItems.size() > 0) ? ((UnlockedData) mItems.get(groupPosition)).episodeItems.size() : 0 )
                    : ((UnlockedData) mItems.get(groupPosition)).episodeItems.size() );
        }

        /**
         * Children always come from episodeItems; getChildrenCount decides how many of them are
         * shown.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return (((UnlockedData) mItems.get(groupPosition)).episodeItems.get(childPosition));
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) { return childPosition; }

        /**
         * Binds an episode row: thumbnail, episode name, and the display date in the writer field,
         * with the like layout hidden.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
            View v = convertView;

            UnlockedEpisodeData childData = (UnlockedEpisodeData) getChild(groupPosition, childPosition);

            if(v == null){
                v = mLayoutInflater.inflate(R.layout.ex_row_unlocked_child, parent, false);

                mChildListViewHolder = new ChildListViewHolder();

                mChildListViewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
                mChildListViewHolder.txt_name = (TextView) v.findViewById(R.id.txt_name);
                mChildListViewHolder.txt_writers = (TextView) v.findViewById(R.id.txt_writers);
                // The writer field shows the episode date, so it is forced visible here.
                mChildListViewHolder.txt_writers.setVisibility(View.VISIBLE);

                mChildListViewHolder.layout_like = (LinearLayout) v.findViewById(R.id.layout_like);
                mChildListViewHolder.layout_like.setVisibility(View.GONE);
                mChildListViewHolder.layout_bottom_null = (RelativeLayout) v.findViewById(R.id.layout_bottom_null);

                mChildListViewHolder.layout_end_of_the_list = (LinearLayout) v.findViewById(R.id.layout_end_of_the_list);
                mChildListViewHolder.pb_end_of_the_list = (ProgressBar) v.findViewById(R.id.pb_end_of_the_list);
                mChildListViewHolder.txt_end_of_the_list = (TextView) v.findViewById(R.id.txt_end_of_the_list);

                v.setTag(mChildListViewHolder);
            }
            else
            {
                mChildListViewHolder = (ChildListViewHolder) v.getTag();
            }

            mImageLoader.displayImage(childData.getSquareImageUrl(), mChildListViewHolder.imageView, mDisplayImageOptions);
            mChildListViewHolder.txt_name.setText(childData.episodeName);
            mChildListViewHolder.txt_writers.setText(childData.displayDate);

            // Reset on every bind so a recycled child view cannot keep the end text of another
            // position.
            mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);

            // The last child of a group gets the bottom spacer. The loading spinner, or else the
            // end text, shows only under the very last group.
            if (isLastChild) {
                mChildListViewHolder.layout_bottom_null.setVisibility(View.VISIBLE);

                // Shows the spinner only under the last group while more pages may load. Otherwise
                // the last child of the last group gets the end text and other groups get none.
                if (page < lastItemsVisiblePage && groupPosition == getGroupCount() - 1) {
                    mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mChildListViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                } else {
                    mChildListViewHolder.txt_end_of_the_list.setVisibility(groupPosition == getGroupCount() - 1 ? View.VISIBLE : View.GONE);
                    mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }

            } else {
                mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                mChildListViewHolder.layout_bottom_null.setVisibility(View.GONE);
            }


            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition){ return true; }

        @Override
        public boolean hasStableIds() { return false; }


        /**
         * Views of one group row, kept in that row's tag.
         */
        class ViewHolder{
            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_writers = null;

            public ImageView iv_ar_bright = null;

            public SortView layout_sort = null;
            public View layout_divider_default = null;

            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;
        }

        /**
         * Views of one episode row. layout_end_of_the_list is looked up, but only its spinner and
         * text are toggled.
         */
        class ChildListViewHolder
        {
            public ImageView imageView = null;
            public TextView txt_name = null;
            public LinearLayout layout_like = null;
            public TextView txt_writers = null;

            public RelativeLayout layout_bottom_null = null;

            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;
        }
    }
}
