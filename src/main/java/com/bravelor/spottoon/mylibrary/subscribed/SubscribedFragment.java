/*
 * Shows the user's subscribed books as a paged, swipeable list. The list reloads on
 * pull-to-refresh, on a sort change and on return from the detail screen. requestInit resets the
 * list and the page counters, then request fetches one page. Its reply either adds a placeholder
 * or shows the sort bar, depending on the reply's "type", then appends rows and advances page and
 * lastItemsVisiblePage; the scroll listener reads these to decide when to fetch more. The inner
 * adapter binds three row kinds, shows a swipe and subscribe tutorial on the first book row, and
 * wires its buttons to subscribe toggles or to the detail screen.
 */
package com.bravelor.spottoon.mylibrary.subscribed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedFragment extends BaseFragment {

    /**
     * Sort selector. It stays hidden until a reply with a type other than "M" arrives, and its
     * current params are sent with every list request.
     */
    private SortView layout_sort = null;
    /**
     * Pull-from-top refresh control. Both reply paths of request clear its spinner.
     */
    private SwipyRefreshLayout mSwipyRefreshLayout = null;

    private RecyclerView recyclerView;
    /**
     * Held as the base adapter type, so adapter-specific calls such as setMode need a cast to
     * RecyclerViewAdapter.
     */
    private RecyclerView.Adapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        this.mMainView = inflater.inflate(R.layout.fragment_my_library_tab, container, false);

        // Created fresh with each view. requestInit later clears this list rather than replacing
        // it, so the adapter keeps reading the same list object.
        mItems = new ArrayList<>();

        mSwipyRefreshLayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        // Only the top edge triggers a refresh; loading more at the bottom is driven by the scroll
        // listener instead.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull restarts from page 0 and drops the rows already shown.
                requestInit();
            }
        });

        layout_sort = (SortView)mMainView.findViewById(R.id.layout_sort);
        // Loaded with the my-library sort options but kept hidden until setHeaderView sees a reply
        // whose type is not "M".
        layout_sort.setMyLibSortItem();
        layout_sort.setVisibility(View.GONE);
        layout_sort.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                // Any new selection reloads from the first page; the chosen values are read back
                // through getSortCurrentParams when the request is built.
                requestInit();
            }
        });

        recyclerView = (RecyclerView) this.mMainView.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(mLayoutManager);
        // In the swipe library's Single mode, only one row can be swiped open at a time.
        mAdapter = new RecyclerViewAdapter(getContext());
        ((RecyclerViewAdapter)mAdapter).setMode(Attributes.Mode.Single);

        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging runs only while page < lastItemsVisiblePage. requestInit resets them to 0
                // and 1.
                if (page < lastItemsVisiblePage) {
                    if (dy > 0) //check for scroll down
                    {
                        // The last row is reached when the first visible position plus the visible
                        // child count covers the item count. For example, 8 children shown from
                        // position 12 with 20 items gives 20 >= 20.
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                        // loading is false while a page request is in flight, and both reply paths
                        // of request set it back to true. Repeated scroll events therefore start
                        // only one page request at a time.
                        if (loading) {
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                loading = false;

                                // Lowered to page before the request so that an empty reply stops
                                // paging. A non-empty reply or an error raises it again in request().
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
     * Switches the list's top area by the reply's type. For "M", the sort bar is hidden and, only
     * while the list is still empty, a placeholder SubscribedData is put at index 0, so book rows
     * start at index 1. Any other type shows the sort bar and adds nothing.
     */
    private void setHeaderView(String type){
        if(type.equals("M")){
            // MOST 리스트
            layout_sort.setVisibility(View.GONE);

            if(mItems.size()==0){
                SubscribedData subscribedData = new SubscribedData();
                mItems.add(subscribedData);
            }
        }
        else{
            // 구독 리스트
            layout_sort.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void init() {
        super.init();

        // The first page is fetched as soon as the base fragment runs its init.
        requestInit();
    }

    /**
     * Resets paging to the first page. With page 0 and lastItemsVisiblePage 1, the scroll listener
     * may page again once this first reply arrives.
     */
    private void requestInit(){
        mItems.clear();
        page = 0;
        lastItemsVisiblePage = page + 1;
        // Notifying right after the clear keeps the RecyclerView from holding positions of rows
        // that no longer exist while the request is pending.
        mAdapter.notifyDataSetChanged();
        request();
    }

    /**
     * Fetches the page held in page, with rows items and the current sort params, and appends its
     * books to mItems. Only a non-empty reply advances page.
     */
    private void request(){
        // A reply for a page asked before a refresh or sort change reset the list is dropped.
        final int requested = page;
        showProgress();
        new RSHttpRequeter(this.getContext()).RequestMyLibSubscribed(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try
                {
                    // The early return still runs the finally block, so the refresh spinner, the
                    // progress view and the loading flag are reset even for a dropped reply.
                    if (requested != page)
                        return;
                    // getString throws JSONException when "type" is missing, which skips every
                    // later step of the try.
                    String type = jsonObject.getString("type");
                    setHeaderView(type);

                    JSONArray books = jsonObject.getJSONArray("rows");

                    // Example with rows 20: a first page of 20 gives page 1 and
                    // lastItemsVisiblePage 2, so paging stays on. A first page of 12 gives page 1
                    // and lastItemsVisiblePage 1, so paging stops. A short later page keeps paging
                    // on, and the next empty reply ends it, because the scroll listener already
                    // lowered lastItemsVisiblePage to page.
                    if(books.length() > 0) {
                        page++;
                        lastItemsVisiblePage = page + 1;
                        if (page == 1) {
                            if (books.length() < rows)
                                lastItemsVisiblePage = page;
                        }
                    }

                    // For type "M" on the first page, these rows land after the placeholder at
                    // index 0.
                    for(int i=0; i<books.length(); i++) {
                        JSONObject jsonObj = books.getJSONObject(i);
                        SubscribedData item = new SubscribedData(jsonObj,type);
                        mItems.add(item);
                    }
                }
                catch (JSONException e)
                {
                    // A parse failure keeps any rows already added, and page stays advanced if it
                    // was raised before the loop.
                    e.printStackTrace();
                }
                finally {
                    mSwipyRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                    dismissProgress();

                    // Re-arms the scroll listener for the next page.
                    loading = true;
                }

            }
            @Override
            public void onError(JSONObject jsonObject) {
                mSwipyRefreshLayout.setRefreshing(false);
                // Raising lastItemsVisiblePage back above page undoes the scroll listener's
                // lowering, so the same page is requested again on the next scroll to the bottom.
                lastItemsVisiblePage = page + 1;
                mAdapter.notifyDataSetChanged();
                dismissProgress();
                loading = true;
            }
        }, page, rows, layout_sort.getSortCurrentParams());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // 20001 is the request code that rowCloseOnClickListener uses for DetailActivity. Any
            // return from that screen, whatever its resultCode, reloads the list from page 0.
            case 20001:	// 작품 보기
                requestInit();
                break;
        }
    }

    /**
     * Binds mItems by view type: 0 for the header placeholder, 1 for a most-viewed book, 2 for a
     * subscribed book. Swipe state is kept per position by the swipe adapter's item manager, and
     * the buttons find their row through the position stored in their tag.
     */
    public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {
        private Context mContext;

        public RecyclerViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            // viewType comes from getItemViewType. Each layout must contain a view with id swipe,
            // which both SimpleViewHolder and getSwipeLayoutResourceId look up.
            if(viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_library_add_message, parent, false);
            }else if(viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscribed_most, parent, false);
            }else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscribed, parent, false);
            }

            SimpleViewHolder viewHolder = new SimpleViewHolder(v, viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {
            // Swiping is enabled on every bind and turned off again only for the header row below.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            viewHolder.swipeLayout.setSwipeEnabled(true);

            SubscribedData item = (SubscribedData) mItems.get(position);
            if(item.type == item.TYPE_HEADER) {
                viewHolder.swipeLayout.setSwipeEnabled(false);
                viewHolder.txt_title.setText(getString(R.string.str_my_lib_subscribed_add_title));
                viewHolder.txt_message.setText(getString(R.string.str_my_lib_subscribed_add_message));
                viewHolder.txt_sub_title.setText(getString(R.string.str_my_lib_subscribed_add_sub_title));
            }else if(item.type == item.TYPE_MOSTVIEW){
                // The placeholder occupies index 0, so the first book shows 1, the second 2, and
                // so on.
                viewHolder.txt_number.setText(Integer.toString(position));// 순번
                // 썸네일
                mImageLoader.displayImage(item.getSquareImageUrl(), viewHolder.imageView, mDisplayImageOptions);
                viewHolder.txt_name.setText(item.name);
                viewHolder.txt_writers.setText(item.writers);
                viewHolder.txt_hash_tag.setText(item.hashTag);
                if(item.isSubscription) {
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
                }else{
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
                }

                // Tags carry the bound position to the shared click listeners. They are rewritten
                // on each bind because a reused holder may now show a different row.
                viewHolder.btn_row_subscription.setTag(position);
                viewHolder.btn_row_close.setTag(position);

                // 튜토리얼 삭제
                viewHolder.layout_tutoial.setVisibility(View.GONE);
                viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);

                // 최하단은 재요청하는 스크롤 링크가 있다.
                if(position == getItemCount() - 1) {
                    if(page < lastItemsVisiblePage) {
                        viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                        viewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                        viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                    }
                }
                else {
                    viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }

                // Index 1 is the first book in this list, after the placeholder. The swipe
                // tutorial shows until SubscribedMost is saved, then the subscribe tutorial shows
                // until SubscribedMostEnd is saved. Each animation saves its flag 2.5 s after it
                // starts, so the steps also advance without user action.
                if(position == 1) {
                    if (!getPreferencesTutorial(mContext, "SubscribedMost")) {
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationMost());
                    } else if (!getPreferencesTutorial(mContext, "SubscribedMostEnd")) {
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);

                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                        viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_and_receive_updates));

                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationMostEnd());
                    }
                    // A listener is added on each bind at this position and stays on the holder
                    // even if it is later reused for another row, so onOpen checks the adapter
                    // position before acting.
                    viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout swipeLayout) {

                        }

                        @Override
                        public void onOpen(SwipeLayout swipeLayout) {
                            if (viewHolder.getAdapterPosition() == 1 && !getPreferencesTutorial(mContext, "SubscribedMost")) {
                                savePreferencesTutorial(mContext, "SubscribedMost", true);
                                // Rebinding row 1 swaps in the next tutorial step, and openItem
                                // keeps the row marked open through that rebind.
                                mAdapter.notifyItemChanged(1);
                                openItem(1);
                            }
                        }

                        @Override
                        public void onStartClose(SwipeLayout swipeLayout) {

                        }

                        @Override
                        public void onClose(SwipeLayout swipeLayout) {

                        }

                        @Override
                        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

                        }

                        @Override
                        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

                        }
                    });
                }
            } else {
                // Subscribed-list rows have no rank number or hash tag; isNew shows or hides the
                // reading icon instead.
                mImageLoader.displayImage(item.getSquareImageUrl(), viewHolder.imageView, mDisplayImageOptions);
                viewHolder.txt_name.setText(item.name);
                viewHolder.txt_writers.setText(item.writers);

                if(item.isNew) {
                    viewHolder.iv_reading_icon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.iv_reading_icon.setVisibility(View.GONE);
                }

                if(item.isSubscription) {
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
                }else{
                    viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
                }

                viewHolder.btn_row_subscription.setTag(position);
                viewHolder.btn_row_close.setTag(position);

                // 튜토리얼 삭제
                viewHolder.layout_tutoial.setVisibility(View.GONE);
                viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);

                // 최하단은 재요청하는 스크롤 링크가 있다.
                if(position == getItemCount() - 1) {
                    if(page < lastItemsVisiblePage) {
                        viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                        viewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                        viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                    }
                }
                else {
                    viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }

                // This list has no placeholder, so its first book is at index 0. The tutorial
                // flags here are Subscribed, then SubscribedEnd.
                if(position == 0) {
                    if (!getPreferencesTutorial(mContext, "Subscribed")) {
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimation());
                    } else if (!getPreferencesTutorial(mContext, "SubscribedEnd")) {
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);

                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                        viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_tap_to_remove_from_list));

                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationEnd());
                    }
                    viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout swipeLayout) {

                        }

                        @Override
                        public void onOpen(SwipeLayout swipeLayout) {
                            // Same position guard as the most-viewed branch, here for row 0.
                            if (viewHolder.getAdapterPosition() == 0 && !getPreferencesTutorial(mContext, "Subscribed")) {
                                savePreferencesTutorial(mContext, "Subscribed", true);
                                mAdapter.notifyItemChanged(0);
                                openItem(0);
                            }
                        }

                        @Override
                        public void onStartClose(SwipeLayout swipeLayout) {

                        }

                        @Override
                        public void onClose(SwipeLayout swipeLayout) {

                        }

                        @Override
                        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

                        }

                        @Override
                        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

                        }
                    });
                }
            }

            // Lets the swipe adapter's item manager apply the open or closed state it keeps for
            // this position, so a row's swipe state follows the position rather than the reused
            // view.
            mItemManger.bindView(viewHolder.itemView, position);
        }

        // 최대 리스트 스와이프 튜토리얼
        private Animation inFromRightAnimationMost() {
            // Slides the tutorial in from one parent width to the right over 500 ms, speeding up
            // as it goes.
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
            );
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Two seconds after the slide ends, the flag is saved and row 1 is rebound,
                    // which moves on to the subscribe tutorial. The flag check skips this if a
                    // swipe already saved the flag.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getPreferencesTutorial(mContext, "SubscribedMost")) {
                                savePreferencesTutorial(mContext, "SubscribedMost", true);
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

        // 최대 리스트 구독 튜토리얼
        private Animation inFromRightAnimationMostEnd() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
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
                            // Once SubscribedMostEnd is saved, both flags are set and rebinding
                            // row 1 leaves its tutorial hidden.
                            if (!getPreferencesTutorial(mContext, "SubscribedMostEnd")) {
                                savePreferencesTutorial(mContext, "SubscribedMostEnd", true);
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

        // 구독 리스트 스와이프 튜토리얼
        private Animation inFromRightAnimation() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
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
                            // Same timing as the most-viewed version, but for the Subscribed flag
                            // and row 0.
                            if (!getPreferencesTutorial(mContext, "Subscribed")) {
                                savePreferencesTutorial(mContext, "Subscribed", true);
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

        // 구독취소 튜토리얼
        private Animation inFromRightAnimationEnd() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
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
                            // Saving SubscribedEnd ends the tutorial on row 0 of the subscribed
                            // list.
                            if (!getPreferencesTutorial(mContext, "SubscribedEnd")) {
                                savePreferencesTutorial(mContext, "SubscribedEnd", true);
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

        @Override
        public int getItemCount() {
            // The count includes the placeholder row when one was added.
            return mItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than header or most-viewed falls through to 2, the plain subscribed
            // row.
            SubscribedData item = (SubscribedData) mItems.get(position);
            if(item.type == item.TYPE_HEADER) {
                return 0;
            }else if(item.type == item.TYPE_MOSTVIEW) {
                return 1;
            }

            return 2;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row layout uses the same id for its SwipeLayout.
            return R.id.swipe;
        }

        /**
         * Holds only the views its kind uses. For view type 0, only the swipe layout and the three
         * header texts are found, so the other fields stay null in header holders.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {

            public TextView txt_number = null;
            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_writers = null;
            public TextView txt_hash_tag = null;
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

                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

                if(viewtype == 0) {
                    txt_title = (TextView)itemView.findViewById(R.id.txt_title);
                    txt_message = (TextView)itemView.findViewById(R.id.txt_message);
                    txt_sub_title = (TextView)itemView.findViewById(R.id.txt_sub_title);
                }else if(viewtype == 1) {
                    txt_number = (TextView) itemView.findViewById(R.id.txt_number);
                    imageView = (ImageView) itemView.findViewById(R.id.imageView);
                    txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                    txt_writers = (TextView) itemView.findViewById(R.id.txt_writers);
                    txt_hash_tag = (TextView) itemView.findViewById(R.id.txt_hash_tag);
                    btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                    // Listeners are attached once per holder and find their row through the tag
                    // set in onBindViewHolder.
                    btn_row_subscription.setOnClickListener(subscriptionOnClickListener);
                    btn_row_close = (Button) itemView.findViewById(R.id.btn_row_close);
                    btn_row_close.setOnClickListener(rowCloseOnClickListener);

                    layout_tutoial = (LinearLayout)itemView.findViewById(R.id.layout_tutoial);
                    txt_tutorial_msg = (TextView)itemView.findViewById(R.id.txt_tutorial_msg);
                    txt_tutorial_msg_sub = (TextView)itemView.findViewById(R.id.txt_tutorial_msg_sub);


                    layout_end_of_the_list = (LinearLayout)itemView.findViewById(R.id.layout_end_of_the_list);
                    pb_end_of_the_list = (ProgressBar)itemView.findViewById(R.id.pb_end_of_the_list);
                    txt_end_of_the_list = (TextView)itemView.findViewById(R.id.txt_end_of_the_list);
                }else{
                    iv_reading_icon = (ImageView) itemView.findViewById(R.id.iv_reading_icon);
                    imageView = (ImageView) itemView.findViewById(R.id.imageView);
                    txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                    txt_writers = (TextView) itemView.findViewById(R.id.txt_writers);
                    btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                    btn_row_subscription.setOnClickListener(subscriptionOnClickListener);
                    btn_row_close = (Button) itemView.findViewById(R.id.btn_row_close);
                    btn_row_close.setOnClickListener(rowCloseOnClickListener);

                    layout_tutoial = (LinearLayout)itemView.findViewById(R.id.layout_tutoial);
                    txt_tutorial_msg = (TextView)itemView.findViewById(R.id.txt_tutorial_msg);
                    txt_tutorial_msg_sub = (TextView)itemView.findViewById(R.id.txt_tutorial_msg_sub);


                    layout_end_of_the_list = (LinearLayout)itemView.findViewById(R.id.layout_end_of_the_list);
                    pb_end_of_the_list = (ProgressBar)itemView.findViewById(R.id.pb_end_of_the_list);
                    txt_end_of_the_list = (TextView)itemView.findViewById(R.id.txt_end_of_the_list);
                }

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) itemView);
                // txt_tutorial_msg is null in header holders, so bold is applied only for the
                // other two kinds.
                if(viewtype > 0)
                    SRFontUtils.setFontBold(getContext(), txt_tutorial_msg);
            }
        }

        // 구독
        private View.OnClickListener subscriptionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag holds the position stored at bind time.
                final int position = (int)v.getTag();

                final SubscribedData item = (SubscribedData) mItems.get(position);

                // Header rows have no subscription button, so nothing is done for them.
                if(item.type == item.TYPE_HEADER) {
                } else {
                    // Tapping subscribe also marks the subscribe tutorial for this list as done.
                    if(item.type == item.TYPE_MOSTVIEW){
                        // 최대 리스트
                        if(!getPreferencesTutorial(mContext, "SubscribedMostEnd")) {
                            savePreferencesTutorial(mContext, "SubscribedMostEnd", true);
                        }
                        showProgress();
                        // The request sends the opposite of the current subscription state, so
                        // each tap toggles it.
                        new RSHttpRequeter(getContext()).RequestBookSubscribe(new RSRequestResultListener() {
                            @Override
                            public void onResult(JSONObject jsonObject) {
                                // On success the local flag is flipped, so the icon changes before
                                // the list is reloaded.
                                SubscribedData item = (SubscribedData) mItems.get(position);
                                item.isSubscription = !item.isSubscription;
                                mAdapter.notifyDataSetChanged();

                                // After 300 ms the swiped row is closed, the progress view is
                                // dismissed and the whole list reloads from page 0.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeItem(position);
                                        dismissProgress();
                                        requestInit();
                                    }
                                }, 300);
                            }

                            @Override
                            public void onError(JSONObject jsonObject) {
                                dismissProgress();
                            }
                        }, item.bookId , !item.isSubscription);
                    } else {
                        // 구독 리스트
                        if(!getPreferencesTutorial(mContext, "SubscribedEnd")) {
                            savePreferencesTutorial(mContext, "SubscribedEnd", true);
                        }
                        showProgress();
                        // In the subscribed list, a successful toggle removes the row locally
                        // instead of reloading.
                        new RSHttpRequeter(getContext()).RequestBookSubscribe(new RSRequestResultListener() {
                            @Override
                            public void onResult(JSONObject jsonObject) {
                                // The row is closed and dropped from mItems as soon as the reply
                                // arrives.
                                closeItem(position);
                                mItems.remove(position);
                                mAdapter.notifyDataSetChanged();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();

                                        // The list reloads from page 0 only when this removal left
                                        // it empty.
                                        if(mItems.size() == 0) {
                                            requestInit();
                                        }
                                    }
                                }, 300);
                            }

                            @Override
                            public void onError(JSONObject jsonObject) {
                                dismissProgress();
                            }
                        }, item.bookId , !item.isSubscription);
                    }
                }
            }
        };

        // 닫기 버튼 클릭
        private View.OnClickListener rowCloseOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works two ways. On a row that is swiped open, it only closes that
                // row. On a closed row, it closes any open rows and opens the book.
                int position = (int)v.getTag();
                if(isOpen(position)) {
                    closeItem(position);
                } else {
                    List<Integer> items = getOpenItems();
                    for(Integer p: items) {
                        closeItem(p);
                    }

                    SubscribedData data = (SubscribedData) mItems.get(position);

                    // Opening a book clears its new mark locally, so the reading icon hides when
                    // the rows rebind.
                    if(data.isNew) {
                        data.isNew = false;
                        notifyDataSetChanged();
                    }

                    // 성인인증 체크
                    if(!BaseLibrary.isAgeRestrict(data, getActivity())) {
                        // The detail screen opens only when BaseLibrary.isAgeRestrict returns
                        // false. Request code 20001 makes onActivityResult reload the list on
                        // return.
                        IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("IntentBookHomeData", bookHomeData);
                        startActivityForResult(intent, 20001);
                    }
                }
            }
        };
    }
}
