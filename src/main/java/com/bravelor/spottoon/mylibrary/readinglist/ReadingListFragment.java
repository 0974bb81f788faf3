/*
 * Shows the user's reading list as a paged, swipeable RecyclerView filled from the server.
 * requestInit clears mItems and resets paging. request then asks for one page using the row count
 * and the current sort parameters, and its reply appends ReadingListData items and advances page.
 * The scroll listener calls request again whenever the last row comes into view. The reply's type
 * decides whether a placeholder item and the sort bar appear, and each item's own type picks one
 * of three row layouts. Swiping a row reveals a button that toggles a book subscription or deletes
 * an episode entry; tapping a row opens the book detail screen, or runs a charge check that leads
 * to the viewer or the payment screen.
 */
package com.bravelor.spottoon.mylibrary.readinglist;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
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
import com.bravelor.spottoon.utils.PaymentProcess;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paging state (page, lastItemsVisiblePage, loading, rows) and mItems are inherited from
 * BaseFragment. The scroll listener, request's callbacks and the adapter's footer rows all read
 * and write the same page and lastItemsVisiblePage values, so a change to one of them affects all
 * three.
 */
public class ReadingListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * The field has the plain RecyclerView.Adapter type, so adapter-specific calls such as setMode
     * need a cast to RecyclerViewAdapter.
     */
    private RecyclerView.Adapter mAdapter;

    private SortView layout_sort = null;
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    /**
     * Built from the tapped episode's url just before requestEpisodeCharged runs, and read by
     * showToonView. The viewer therefore gets the book data of the last episode row tapped; the
     * field is null until a row has been tapped.
     */
    private BookHomeData mBookHomeData = null;

    /**
     * Builds and wires the views but sends no request; the first page is loaded by init.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_my_library_tab, container, false);
        // A new list is made each time the view is created. The adapter reads its count and every
        // bound item from this list, so each change below is followed by a notify call.
        mItems = new ArrayList<>();

        mSwipyRefreshLayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        // Pull-to-refresh works only from the top, and a refresh drops every loaded page and
        // starts again from page 0.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });

        layout_sort = (SortView)mMainView.findViewById(R.id.layout_sort);
        layout_sort.setMyLibSortItem();
        // Stays hidden until the first reply's type is known; setHeaderView shows it for any type
        // other than V.
        layout_sort.setVisibility(View.GONE);
        // Choosing a sort entry reloads from page 0, and request sends the new choice through
        // getSortCurrentParams.
        layout_sort.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                requestInit();
            }
        });

        recyclerView = (RecyclerView) mMainView.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(mLayoutManager);

        // Single mode makes the swipe library keep at most one row open at a time.
        mAdapter = new RecyclerViewAdapter(getContext());
        ((RecyclerViewAdapter)mAdapter).setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is off while page has reached the limit. This covers both a load in
                // flight (the limit was lowered to page) and a finished list.
                if (page < lastItemsVisiblePage) {
                    if (dy > 0) //check for scroll down
                    {
                        // Say 6 rows are on screen, the first visible one is at position 14 and 20
                        // items are loaded: 6 + 14 = 20 reaches the total, so the end of the list
                        // is in view and the next page is requested.
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        // loading goes false when a load starts and comes back true only in the
                        // reply's finally block or in onError, so repeated scroll events cannot
                        // send the same page twice.
                        if (loading) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = false;
                                // The limit is lowered to page before the request. If the request
                                // returns no rows, page stays equal to it and scroll loading stays
                                // off until requestInit runs again; a failure raises it again.
                                lastItemsVisiblePage = page;
                                request();
                            }
                        }
                    }
                }
            }
        });

        return mMainView;
    }

    /**
     * Runs for every successful reply, before that reply's rows are added. For type V it hides the
     * sort bar and, when the list is empty, as it is on the first reply after requestInit, adds
     * one item built with the no-argument constructor. That item then comes before every row of
     * the reply. Any other type shows the sort bar.
     */
    private void setHeaderView(String type){
        if(type.equals("V")){
            layout_sort.setVisibility(View.GONE);
            if(mItems.size()==0){
                ReadingListData data = new ReadingListData();
                mItems.add(data);
            }

        }else{
            layout_sort.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overrides the BaseFragment hook, calls the base setup first and then loads the first page.
     */
    @Override
    protected void init(){
        super.init();
        requestInit();
    }

    /**
     * Resets paging and reloads from scratch. page must be 0 before request runs, because request
     * both sends page and captures it to detect late replies, so a reply still pending for a later
     * page no longer matches. The limit of 1 keeps the scroll listener open until the first reply
     * decides. The adapter is notified at once so the cleared list shows while the request runs.
     */
    private void requestInit(){
        mItems.clear();
        page = 0;
        lastItemsVisiblePage = page + 1;
        mAdapter.notifyDataSetChanged();
        request();
    }

    /**
     * Asks the server for page number page with rows items and the sort bar's current parameters,
     * and appends the returned items. Its callbacks update page, lastItemsVisiblePage and loading,
     * which the scroll listener and the footer rows read.
     */
    private void request(){
        // A reply for a page asked before a refresh or sort change reset the list is dropped.
        final int requested = page;
        showProgress();

        RSHttpRequeter httpRequeter = new RSHttpRequeter(getContext());
        httpRequeter.RequestReadinglist(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // type is read before the stale check, so a reply without it throws into the
                    // catch block. A stale reply returns from inside the try, which still runs the
                    // finally block, so the spinner, the progress and the loading flag are reset
                    // on both paths.
                    String type = jsonObject.getString("type");
                    if (requested != page)
                        return;
                    setHeaderView(type);

                    // A reply with no rows array also ends in the catch block, with nothing added.
                    JSONArray books = jsonObject.getJSONArray("rows");

                    if (books.length() > 0) {
                        // page counts loaded pages, and the scroll listener keeps loading only
                        // while page < lastItemsVisiblePage. Say rows is 20: after requestInit
                        // page is 0 and the limit is 1. A first reply of 20 items gives page 1 and
                        // limit 2. The next scroll load first sets the limit to 1, and a reply of
                        // 20 gives page 2 and limit 3. An empty reply leaves page equal to the
                        // limit, so loading stops.
                        page++;

                        lastItemsVisiblePage = page +  1;
                        // A short first page means nothing follows, so the limit drops back to
                        // page and the last row's footer shows the end text. With rows 20, a first
                        // reply of 7 items gives page 1 and limit 1. A short later page leaves the
                        // limit raised, so one more scroll load is sent, and its empty reply then
                        // stops paging.
                        if(page==1) {
                            if (books.length() < rows ) {
                                lastItemsVisiblePage = page;
                            }
                        }
                    }

                    // Each item receives the reply's type, but the adapter chooses the layout from
                    // the item's own type field.
                    for (int i = 0; i < books.length(); i++) {
                        JSONObject jsonObj = books.getJSONObject(i);
                        ReadingListData data = new ReadingListData(jsonObj, type);
                        mItems.add(data);
                    }

                } catch (JSONException e) {
                    // Items parsed before a failing row stay in the list, and the finally block
                    // still shows them.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the stale-reply return. After each reply the
                    // refresh spinner and the progress are cleared and loading reopens for the
                    // next scroll.
                    mSwipyRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                    dismissProgress();
                    loading = true;
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // A failed page leaves page unchanged, and no items are added; paging reopens.
                mSwipyRefreshLayout.setRefreshing(false);
                lastItemsVisiblePage = page + 1;
                // The rebind shows the last row's spinner again, because page is now below the
                // raised limit.
                mAdapter.notifyDataSetChanged();
                dismissProgress();
                loading = true;
            }
        }, page, rows, layout_sort.getSortCurrentParams());
    }

    /**
     * Asks the server how episodeId may be opened and passes the returned paymentType to
     * PaymentProcess. Its listener methods below open the viewer, open the payment screen, or show
     * a golden key prompt first. Progress is dismissed before parsing, so a parse failure leaves
     * the user on the list with nothing opened.
     */
    private void requestEpisodeCharged(final EpisodeListData data){
        showProgress();

        new RSHttpRequeter(getContext()).RequestEpisodeCharged(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                try {
                    String paymentType = jsonObject.getString("paymentType");
                    new PaymentProcess(getContext(), paymentType, new PaymentProcess.PaymentProcessListener() {
                        public void onShowToonView() {
                            showToonView(data, false);
                        }
                        public void onShowPaymentView() {
                            showPaymentView(data);
                        }
                        public void onShowAlertAuto() {
                            // Golden key offer: redeem shows a centred toast and opens the viewer
                            // with isUseGoldenKey true, while no sends the user to the payment
                            // screen.
                            mActivity.showAlertDialog(null
                                    , getString(R.string.str_golden_key_use_message)
                                    , getString(R.string.str_redeem)
                                    , getString(R.string.str_no)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Toast toast = Toast.makeText(getContext(), getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            showToonView(data, true);
                                        }
                                    }
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showPaymentView(data);
                                        }
                                    });
                        }
                        public void onShowAlertFirst() {
                            // First-use golden key prompt: yes converts a golden key on the server
                            // and opens the viewer only when that call succeeds. On error the
                            // progress is dismissed and nothing opens.
                            mActivity.showAlertDialog(null
                                    , getString(R.string.str_golden_key_use_first)
                                    , getString(R.string.str_yes)
                                    , getString(R.string.str_no)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, final int which) {
                                            dialog.dismiss();

                                            showProgress();
                                            new RSHttpRequeter(getContext()).RequestChangeGoldenKey(new RSRequestResultListener() {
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
                                    }
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showToonView(data, true);
                                        }
                                    });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, data.episodeId);
    }

    /**
     * Does nothing when isAgeRestrict returns true. Otherwise it packs the episode and
     * mBookHomeData into one IntentEpisodeHomeData extra, adds the golden key flag, and starts the
     * viewer. Every viewer launch in this class goes through here.
     */
    private void showToonView(EpisodeListData data, Boolean isUseGoldenKey){
        if (!BaseLibrary.isAgeRestrict(data, getActivity())) {
            Intent intent = new Intent(mActivity, ToonViewActivity.class);
            IntentEpisodeHomeData bookHomeData = new IntentEpisodeHomeData(mBookHomeData ,data);
            intent.putExtra("IntentEpisodeHomeData", bookHomeData);
            intent.putExtra("isUseGoldenKey", isUseGoldenKey);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Request code 10101 is the one onActivityResult matches, and onActivityResult reads the
     * episode back from an EpisodeListData extra under the same key.
     */
    private void showPaymentView(EpisodeListData data){
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra("episodeId", data.episodeId);
        intent.putExtra("EpisodeListData", data);
        mActivity.startActivityForResult(intent, 10101);
    }

    /**
     * For 10101 (the payment screen), RESULT_OK marks the returned episode PAID and opens it
     * without a golden key; other result codes do nothing. For 20001 (the detail screen), the list
     * reloads whatever result code comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==10101){
            if (resultCode == mActivity.RESULT_OK) {
                EpisodeListData episodeListData = (EpisodeListData)data.getSerializableExtra("EpisodeListData");
                episodeListData.chargeType = "PAID";
                showToonView(episodeListData, false);
            }
        }else if(requestCode == 20001) {
            requestInit();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {
        /**
         * Context used for the tutorial preference reads and writes.
         */
        private Context mContext;

        /**
         * Holds the views of one of three layouts, chosen by viewtype. Views that the layout does
         * not have stay null, so a bind must match the type; the header branch touches only the
         * three title texts.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_number = null;
            public TextView txt_liked_count = null;
            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_writers = null;
            public TextView txt_episode = null;
            public ImageView iv_reading_icon = null;

            LinearLayout layout_tutoial = null;
            TextView txt_tutorial_msg = null;
            TextView txt_tutorial_msg_sub = null;

            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;

            SwipeLayout swipeLayout;

            public TextView txt_title;
            public TextView txt_message;
            public TextView txt_sub_title;

            ImageButton btn_row_subscription;
            Button btn_row_close;

            public SimpleViewHolder(View itemView, int viewtype) {
                super(itemView);

                // Every layout has the swipe container with id swipe, the same id
                // getSwipeLayoutResourceId returns.
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

                if(viewtype==0){
                    txt_title = (TextView) itemView.findViewById(R.id.txt_title);
                    txt_message = (TextView) itemView.findViewById(R.id.txt_message);
                    txt_sub_title = (TextView) itemView.findViewById(R.id.txt_sub_title);
                }else if(viewtype==1) {
                    imageView = (ImageView) itemView.findViewById(R.id.imageView);
                    txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                    txt_writers = (TextView) itemView.findViewById(R.id.txt_writers);
                    txt_number = (TextView) itemView.findViewById(R.id.txt_number);
                    txt_liked_count = (TextView) itemView.findViewById(R.id.txt_liked_count);
                    btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                    // Both click listeners are shared by all holders. They find their row through
                    // the button's tag, which onBindViewHolder sets to the position on each bind.
                    btn_row_subscription.setOnClickListener(subscriptionOnClickListener);
                    btn_row_close = (Button) itemView.findViewById(R.id.btn_row_close);
                    btn_row_close.setOnClickListener(rowCloseOnClickListener);

                    layout_tutoial = (LinearLayout)itemView.findViewById(R.id.layout_tutoial);
                    txt_tutorial_msg = (TextView)itemView.findViewById(R.id.txt_tutorial_msg);
                    txt_tutorial_msg_sub = (TextView)itemView.findViewById(R.id.txt_tutorial_msg_sub);

                    layout_end_of_the_list = (LinearLayout) itemView.findViewById(R.id.layout_end_of_the_list);
                    pb_end_of_the_list = (ProgressBar) itemView.findViewById(R.id.pb_end_of_the_list);
                    txt_end_of_the_list = (TextView) itemView.findViewById(R.id.txt_end_of_the_list);
                }else{
                    imageView = (ImageView) itemView.findViewById(R.id.imageView);
                    txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                    txt_writers = (TextView) itemView.findViewById(R.id.txt_writers);
                    txt_episode = (TextView) itemView.findViewById(R.id.txt_episode);
                    iv_reading_icon = (ImageView)itemView.findViewById(R.id.iv_reading_icon);
                    // Episode rows keep the reading icon hidden, and no bind turns it back on.
                    iv_reading_icon.setVisibility(View.GONE);
                    btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                    btn_row_subscription.setOnClickListener(subscriptionOnClickListener);
                    btn_row_close = (Button) itemView.findViewById(R.id.btn_row_close);
                    btn_row_close.setOnClickListener(rowCloseOnClickListener);

                    layout_tutoial = (LinearLayout)itemView.findViewById(R.id.layout_tutoial);
                    txt_tutorial_msg = (TextView)itemView.findViewById(R.id.txt_tutorial_msg);
                    txt_tutorial_msg_sub = (TextView)itemView.findViewById(R.id.txt_tutorial_msg_sub);

                    layout_end_of_the_list = (LinearLayout) itemView.findViewById(R.id.layout_end_of_the_list);
                    pb_end_of_the_list = (ProgressBar) itemView.findViewById(R.id.pb_end_of_the_list);
                    txt_end_of_the_list = (TextView) itemView.findViewById(R.id.txt_end_of_the_list);
                }

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup)itemView);

                // Only row types 1 and 2 have a tutorial message view; type 0 has nothing to make
                // bold.
                if(viewtype>0) {
                    SRFontUtils.setFontBold(getContext(), txt_tutorial_msg);
                }
            }
        }

        public RecyclerViewAdapter(Context context) {
            mContext = context;
        }

        /**
         * viewType comes from getItemViewType: 0 inflates the add-message layout, 1 the ranked
         * book layout, and any other value the episode layout.
         */
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if(viewType==0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_library_add_message, parent, false);
            }else if(viewType== 1){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reading_list_most, parent, false);
            }else{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reading_list, parent, false);
            }
            SimpleViewHolder viewHolder = new SimpleViewHolder(view, viewType);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
            // Swipe is enabled again on each bind because holders are reused and a header bind
            // switches it off.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.swipeLayout.setSwipeEnabled(true);

            // Branches on the item's own type field. This must agree with getItemViewType, or the
            // views this branch uses are null.
            ReadingListData data = (ReadingListData) mItems.get(position);
            if(data.type==data.TYPE_HEADER){
                viewHolder.swipeLayout.setSwipeEnabled(false);
                viewHolder.txt_title.setText(getString(R.string.str_my_lib_reading_list_add_title));
                viewHolder.txt_message.setText(getString(R.string.str_my_lib_reading_list_add_message));
                viewHolder.txt_sub_title.setText(getString(R.string.str_my_lib_reading_list_add_sub_title));
            }else if(data.type==data.TYPE_MOSTVIEW) {
                // The rank label is the adapter position itself, so any item ahead of the book
                // rows counts toward the number.
                viewHolder.txt_number.setText(Long.toString(position));
                mImageLoader.displayImage(data.getSquareImageUrl(), viewHolder.imageView, mDisplayImageOptions);
                viewHolder.txt_name.setText(data.name);
                viewHolder.txt_writers.setText(data.writers);
                viewHolder.txt_liked_count.setText(data.likedCount);
                if(data.isSubscription){
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
                }else{
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
                }
                // The tags are refreshed on each bind so that a reused button reports its current
                // row to the shared click listeners.
                viewHolder.btn_row_subscription.setTag(position);
                viewHolder.btn_row_close.setTag(position);

                viewHolder.layout_tutoial.setVisibility(View.GONE);
                viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);
                // Only the last row shows the footer. It shows a spinner while more pages are
                // expected (page < lastItemsVisiblePage) and the end-of-list text otherwise.
                if (position == getItemCount() - 1) {
                    if (page < lastItemsVisiblePage) {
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

                // The tutorial on this row has two stages: a swipe-left hint until ReadingListMost
                // is saved, then a tap-to-subscribe hint until ReadingListMostEnd is saved. Each
                // flag is saved 2 seconds after its slide-in ends, so a hint replays only if the
                // row rebinds before then. The first flag is also saved by a swipe open, and the
                // second by a subscription tap.
                if(position==1){
                    if(!getPreferencesTutorial(mContext, "ReadingListMost")){
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationMost());
                    }else if(!getPreferencesTutorial(mContext, "ReadingListMostEnd")){
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                        viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_and_receive_updates));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationMostEnd());
                    }

                    // A listener is added each time this row is bound. onOpen checks that the
                    // holder still shows this row and the flag first, so only the first open saves
                    // it and rebinds.
                    viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout layout) {

                        }

                        @Override
                        public void onOpen(SwipeLayout layout) {
                            if(viewHolder.getAdapterPosition() == 1 && !getPreferencesTutorial(mContext,"ReadingListMost")){
                                savePreferencesTutorial(mContext, "ReadingListMost", true);
                                mAdapter.notifyItemChanged(1);
                                // openItem records the row as open in the swipe library's item
                                // state, and bindView applies that state when notifyItemChanged
                                // rebinds the row, so it stays open while the second hint appears.
                                openItem(1);
                            }
                        }

                        @Override
                        public void onStartClose(SwipeLayout layout) {

                        }

                        @Override
                        public void onClose(SwipeLayout layout) {

                        }

                        @Override
                        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                        }

                        @Override
                        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                        }
                    });
                }
            }else{
                // Episode rows show the book name and the episode name, and their swipe button
                // removes the entry instead of subscribing.
                mImageLoader.displayImage(data.getSquareImageUrl(), viewHolder.imageView, mDisplayImageOptions);
                viewHolder.txt_name.setText(data.bookName);
                viewHolder.txt_writers.setText(data.writers);
                viewHolder.txt_episode.setText(data.episodeName);

                viewHolder.btn_row_subscription.setImageResource(R.drawable.row_remove);
                viewHolder.btn_row_subscription.setTag(position);
                viewHolder.btn_row_close.setTag(position);

                viewHolder.layout_tutoial.setVisibility(View.GONE);
                viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);
                if (position == getItemCount() - 1) {
                    if (page < lastItemsVisiblePage) {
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

                // Same two-stage tutorial as the book rows, on the first row with the ReadingList
                // and ReadingListEnd flags; the second flag is also saved when an entry is
                // removed.
                if(position==0){
                    if(!getPreferencesTutorial(mContext, "ReadingList")){
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimation());
                    }else if(!getPreferencesTutorial(mContext, "ReadingListEnd")){
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                        viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_tap_to_remove_from_list));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationEnd());
                    }

                    // Same guard as the book-row listener, for position 0 and the ReadingList
                    // flag.
                    viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout layout) {

                        }

                        @Override
                        public void onOpen(SwipeLayout layout) {
                            if(viewHolder.getAdapterPosition() == 0 && !getPreferencesTutorial(mContext,"ReadingList")){
                                savePreferencesTutorial(mContext, "ReadingList", true);
                                mAdapter.notifyItemChanged(0);
                                openItem(0);
                            }
                        }

                        @Override
                        public void onStartClose(SwipeLayout layout) {

                        }

                        @Override
                        public void onClose(SwipeLayout layout) {

                        }

                        @Override
                        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                        }

                        @Override
                        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

                        }
                    });
                }
            }

            // bind swipe open/close state
            mItemManger.bindView(viewHolder.itemView, position);
        }

        /**
         * Counts every item in mItems, including any placeholder.
         */
        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Handles the button revealed by a swipe: for a book row it toggles the subscription on
         * the server, and for an episode row it deletes the entry. position is read from the tag
         * at click time and captured by the callbacks, which use that index when the reply
         * arrives.
         */
        private View.OnClickListener subscriptionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = Integer.parseInt(v.getTag().toString());
                final ReadingListData data = (ReadingListData) mItems.get(position);
                // Header holders never get this listener, but header items are skipped here too.
                if(data.type!= data.TYPE_HEADER) {
                    if(data.type==data.TYPE_MOSTVIEW) {
                        if(!getPreferencesTutorial(mContext, "ReadingListMostEnd")){
                            savePreferencesTutorial(mContext, "ReadingListMostEnd", true);
                        }
                        showProgress();
                        final RSHttpRequeter httpRequeter = new RSHttpRequeter(getContext());
                        // Sends the opposite of the current state and flips the local flag only
                        // after success, so a failed request leaves the icon as it was.
                        httpRequeter.RequestBookSubscribe(new RSRequestResultListener() {
                            @Override
                            public void onResult(JSONObject jsonObject) {
                                ReadingListData sData = (ReadingListData) mItems.get(position);
                                sData.isSubscription = !sData.isSubscription;
                                mAdapter.notifyDataSetChanged();

                                // The row stays open for 300 ms with the updated icon, then
                                // closes, and the progress is dismissed.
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
                    }else{
                        if(!getPreferencesTutorial(mContext, "ReadingListEnd")){
                            savePreferencesTutorial(mContext, "ReadingListEnd", true);
                        }
                        showProgress();
                        final RSHttpRequeter httpRequeter = new RSHttpRequeter(getContext());
                        httpRequeter.RequestReadinglistDelete(new RSRequestResultListener() {
                            @Override
                            public void onResult(JSONObject jsonObject) {
                                // The row is closed before removal so that the swipe state at this
                                // position is cleared; notifyDataSetChanged then rebinds every row
                                // with the later positions shifted down by one.
                                closeItem(position);
                                mItems.remove(position);
                                mAdapter.notifyDataSetChanged();

                                // After 300 ms, an emptied list is reloaded from page 0 through
                                // requestInit.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        if (mItems.size()==0){
                                            requestInit();
                                        }

                                    }
                                }, 300);
                            }

                            @Override
                            public void onError(JSONObject jsonObject) {
                                dismissProgress();
                            }
                        }, data.episodeId);
                    }
                }
            }
        };

        /**
         * Handles a tap on the row's front button. An open row is only closed. Otherwise every
         * open row is closed first, then a book row opens the detail screen with request code
         * 20001, and an episode row goes through requestEpisodeCharged.
         */
        private View.OnClickListener rowCloseOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = Integer.parseInt(v.getTag().toString());
                if(isOpen(position)){
                    closeItem(position);
                }else{
                    List<Integer> open = getOpenItems();
                    for (Integer p : open) {
                        closeItem(p);
                    }
                    ReadingListData data = (ReadingListData) mItems.get(position);
                    if(data.type==data.TYPE_MOSTVIEW) {
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                        intent.putExtra("IntentBookHomeData", bookHomeData);
                        // The fragment's own startActivityForResult is used, so the 20001 result
                        // reaches this fragment's onActivityResult.
                        startActivityForResult(intent, 20001);
                    }else{
                        EpisodeListData episodeListData = new EpisodeListData(data);
                        // Must be set before the charge check, because showToonView, which every
                        // viewer launch uses, reads it.
                        mBookHomeData = new BookHomeData(episodeListData.url);
                        requestEpisodeCharged(episodeListData);
                    }

                }
            }
        };

        /**
         * Every row layout uses the same swipe container id.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        // 0: add message row, 1: book row, 2: episode row
        @Override
        public int getItemViewType(int position) {
            // The default of 1 is overwritten in every branch: header items map to 0, most-view
            // items to 1 and all others to 2.
            int type = 1;
            ReadingListData data = (ReadingListData) mItems.get(position);
            if(data.type==data.TYPE_HEADER){
                type = 0;
            }else if(data.type==data.TYPE_MOSTVIEW){
                type =  1;
            }else{
                type = 2;
            }
            return type;
        }

        /**
         * Slides the tutorial in from one parent width to the right, over 500 ms and speeding up.
         * Two seconds after it lands, ReadingListMost is saved if it is still unset and row 1
         * rebinds, which replaces the hint with the second stage.
         */
        private Animation inFromRightAnimationMost() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
            );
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
                            // The flag is checked again because a swipe open may have saved it in
                            // the meantime; the row rebinds only if this call saves it.
                            if(!getPreferencesTutorial(mContext,"ReadingListMost")){
                                savePreferencesTutorial(mContext, "ReadingListMost", true);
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
         * Same slide; once ReadingListMostEnd is saved, rebinding row 1 finds both flags set and
         * hides the tutorial.
         */
        private Animation inFromRightAnimationMostEnd() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
            );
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
                            if(!getPreferencesTutorial(mContext,"ReadingListMostEnd")){
                                savePreferencesTutorial(mContext, "ReadingListMostEnd", true);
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
         * Same slide for the episode list's first stage; saving ReadingList and rebinding row 0
         * brings up the second stage.
         */
        private Animation inFromRightAnimation() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
            );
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
                            if(!getPreferencesTutorial(mContext,"ReadingList")){
                                savePreferencesTutorial(mContext, "ReadingList", true);
                                mAdapter.notifyItemChanged(0);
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
         * Same slide for the episode list's second stage; saving ReadingListEnd and rebinding row
         * 0 finds both flags set and hides the tutorial.
         */
        private Animation inFromRightAnimationEnd() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
            );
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
                            if(!getPreferencesTutorial(mContext,"ReadingListEnd")){
                                savePreferencesTutorial(mContext, "ReadingListEnd", true);
                                mAdapter.notifyItemChanged(0);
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
    }
}
