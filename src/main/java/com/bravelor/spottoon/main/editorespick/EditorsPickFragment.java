/*
 * Shows one editors-pick collection as a list of swipeable book rows, where the reader can
 * subscribe to a book or open its detail screen. The fragment reads a title and a collection code
 * from its arguments. On view creation and on each pull-down refresh it calls request(), which
 * empties the shared item list, asks the server for that collection and fills the list with
 * NewReleaseData built from the "books" array. The nested adapter binds those items to rows, and
 * each row's buttons carry the row position as a tag so the click listeners can find their item.
 * Row 0 also runs a two-stage tutorial whose progress is saved under the keys "EditorsPick" and
 * "EditorsPickEnd".
 */
package com.bravelor.spottoon.main.editorespick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * editors pick (편집자가 고른 작품) .
 */
public class EditorsPickFragment extends BaseFragment {
    /**
     * newInstance writes the arguments under these keys and onCreate reads them back under the
     * same keys, so both places must use the same strings.
     */
    private static final String ARG_PARAM1 = "TITLE";
    private static final String ARG_PARAM2 = "CODE";
    private String title = null;
    private String code = null;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private DisplayImageOptions wideDisplayImageOptions = null;
    private SwipyRefreshLayout mSwipyRefreshLayout = null;

    /**
     * Stores the title and code in the arguments bundle rather than in fields, so onCreate can
     * read them back whenever the framework rebuilds the fragment through its empty constructor.
     */
    public static EditorsPickFragment newInstance(String title, String code) {
        EditorsPickFragment fragment = new EditorsPickFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putString(ARG_PARAM2, code);
        fragment.setArguments(args);
        return fragment;
    }

    public EditorsPickFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and code stay null, and the null code is passed to the
        // collection request.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            code = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built on each view creation and shared by every row bound in onBindViewHolder: it shows
        // the dumb_wide placeholder while an image loads and caches loaded images in memory and on
        // disk.
        wideDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dumb_wide)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_editors_pick, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view, title, true, false);

        mSwipyRefreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipyrefreshlayout);
        // Only the top direction is enabled, so only a pull-down gesture triggers a refresh, and a
        // refresh reloads the whole collection rather than appending to it.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                request();
            }
        });
        // The list must exist before the adapter is attached and request() runs, because
        // getItemCount, onBindViewHolder and request all read it; each view creation starts with a
        // new, empty list.
        mItems = new ArrayList<>();
        // Lookup the recyclerview in container
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // In Single mode the swipe library keeps at most one row open, so opening a row closes any
        // other open row.
        mAdapter = new RecyclerViewAdapter(mActivity);
        ((RecyclerViewAdapter) mAdapter).setMode(Attributes.Mode.Single);

        recyclerView.setAdapter(mAdapter);

        // Initial load; later loads come only from pull-down refresh or requestBookSubscribe.
        request();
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
     * 아이템 추가 및 request.
     */
    private void request(){
        lastItemsVisiblePage = page;
        // The list is emptied before the request, and the adapter told at once; both the result
        // path and the error path call notifyDataSetChanged again. After an error the list stays
        // empty.
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        showProgress();
        // The collection code from the arguments goes in as the last argument and selects which
        // collection the server returns.
        new RSHttpRequeter(getContext()).RequestCollection(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // If the "books" key is missing, this throws JSONException, which is caught
                    // below. If one entry fails partway through, the rows parsed before it stay in
                    // the list.
                    JSONArray books = jsonObject.getJSONArray("books");

                    for(int i = 0; i < books.length(); i++){
                        JSONObject jsonObj = books.getJSONObject(i);
                        NewReleaseData data = new NewReleaseData(jsonObj);
                        mItems.add(data);
                    }
                } catch (JSONException e) {e.printStackTrace();
                }finally{
                    // These steps sit in finally so the refresh indicator and progress dialog stop
                    // even when parsing throws.
                    mAdapter.notifyDataSetChanged();
                    mSwipyRefreshLayout.setRefreshing(false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // The error body is ignored; the list was already cleared in request(), so the
                // screen shows no rows.
                mAdapter.notifyDataSetChanged();
                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, code);
    }

    /**
     * Sends the book id and the subscription flag on as given. On success it reloads the whole
     * collection through request(), so the rows take their state from the server; on error nothing
     * changes.
     */
    private void requestBookSubscribe(long bookId, boolean isSubscription){
        new RSHttpRequeter(getContext()).RequestBookSubscribe(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                request();
            }

            @Override
            public void onError(JSONObject jsonObject) {

            }
        }, bookId, isSubscription);
    }

    /**
     * adapter.
     */
    public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {
        /**
         * Used only for reading and writing the tutorial preferences.
         */
        private Context mContext;

        public RecyclerViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same layout; the adapter has no separate view types.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_releases, parent, false);
            return new SimpleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder viewHolder, final int position) {
            // The cast relies on mItems holding only NewReleaseData, which is the only type
            // request() adds.
            final NewReleaseData data = (NewReleaseData) mItems.get(position);

            mImageLoader.displayImage(data.getWideImageUrl(), viewHolder.imageView, wideDisplayImageOptions);

            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Tags are set again on every bind because holders are recycled. The click listeners
            // read the position from these tags, so a stale tag would act on the wrong book.
            viewHolder.btn_row_close.setTag(position);
            viewHolder.btn_row_subscription.setTag(position);

            // The icon follows the item's current flag; the subscribe listener flips that flag and
            // rebinds, which swaps the icon here.
            if(data.isSubscription){
                viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
            }else{
                viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
            }

            viewHolder.txt_name.setText(data.name);
            viewHolder.txt_writers.setText(data.writers);
            viewHolder.txt_hash_tag.setText(data.hashTag);

            // Both tutorial views are hidden on every bind, because a recycled holder may have
            // shown them for row 0; the position 0 branch below turns them back on when needed.
            viewHolder.layout_tutoial.setVisibility(View.GONE);
            viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);

            /** 리스트의 마지막 검사. */
            if(position == getItemCount() - 1){

                // request() sets lastItemsVisiblePage to page, and this class never changes page,
                // so the last row normally shows the end-of-list text. The spinner shows only
                // while page is below lastItemsVisiblePage.
                if(page < lastItemsVisiblePage){
                    viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    viewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }

            }else{
                viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            // 첫 번째 행에 튜토리얼 표시.
            if(position == 0){
                // Stage choice for row 0: if "EditorsPick" is unset, show the swipe-left hint; if
                // it is set but "EditorsPickEnd" is unset, show the tap-to-subscribe hint with its
                // second line; if both are set, the tutorial stays hidden.
                if(!getPreferencesTutorial(mContext, "EditorsPick")){
                    viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                    viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                    viewHolder.layout_tutoial.startAnimation(inFromRightAnimation());
                }else{
                    if(!getPreferencesTutorial(mContext, "EditorsPickEnd")){
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                        viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_and_receive_updates));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationEnd());
                    }
                }
                // A listener is registered each time a holder is bound at position 0. The position
                // check inside onOpen keeps a holder that was later recycled for another row from
                // advancing the tutorial.
                viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {

                    }

                    // Swiping row 0 open during the first stage marks that stage seen and rebinds
                    // row 0 to show the subscribe hint. openItem(0) keeps the row open through
                    // that rebind. The holder may since show another row, which does neither.
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        if(viewHolder.getAdapterPosition() == 0 && !getPreferencesTutorial(mContext, "EditorsPick")){
                            savePreferencesTutorial(mContext, "EditorsPick", true);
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

            // Hands the row to the swipe item manager so the open or closed state of this position
            // is restored on recycled views; isOpen, openItem and closeItem depend on this.
            mItemManger.bindView(viewHolder.itemView, position);
        }

        /**
         * Slides the first-stage hint in from one parent width to the right to its place over 500
         * ms, speeding up as it moves. Once it ends and 2000 more ms pass, it marks "EditorsPick"
         * seen and rebinds row 0, so the hint moves on to the subscribe stage about 2.5 s after
         * binding even if the reader never swipes.
         */
        private Animation inFromRightAnimation() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            // duration in ms
            inFromRight.setDuration(500);

            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                }

                @Override
                public void onAnimationEnd(Animation animation){
                    // The check inside run() stops a second save and rebind when a swipe in onOpen
                    // has already marked the stage seen during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!getPreferencesTutorial(mContext, "EditorsPick")){
                                savePreferencesTutorial(mContext, "EditorsPick", true);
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
         * Same slide and 2000 ms delay as the first stage, but it marks "EditorsPickEnd" seen, so
         * the next bind of row 0 hides the tutorial entirely.
         */
        private Animation inFromRightAnimationEnd() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            // duration in ms
            inFromRight.setDuration(500);

            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation){
                }

                @Override
                public void onAnimationEnd(Animation animation){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!getPreferencesTutorial(mContext, "EditorsPickEnd")){
                                savePreferencesTutorial(mContext, "EditorsPickEnd", true);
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
         * subscription button.
         */
        private View.OnClickListener subscriptionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSignCheck()) {
                    if(!getPreferencesTutorial(mContext, "EditorsPickEnd")){
                        savePreferencesTutorial(mContext, "EditorsPickEnd", true);
                    }
                    // The position comes from the tag set in onBindViewHolder and is captured for
                    // both callbacks below.
                    final int position = (Integer)v.getTag();
                    NewReleaseData data = (NewReleaseData) mItems.get(position);

                    showProgress();
                    new RSHttpRequeter(getContext()).RequestBookSubscribe(new RSRequestResultListener() {
                        @Override
                        public void onResult(JSONObject jsonObject) {
                            NewReleaseData sData = (NewReleaseData) mItems.get(position);
                            sData.isSubscription = !sData.isSubscription;

                            notifyDataSetChanged();

                            // Closing the row and hiding the progress wait 300 ms after the rebind
                            // that shows the new icon.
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
            }
        };

        /** row close button.
         * 행 닫기 버튼.
         */
        private View.OnClickListener rowCloseOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = (Integer)v.getTag();

                if(isOpen(position)){
                    closeItem(position);
                }else{

                    // 모든 아이템 닫고.
                    List<Integer> list = getOpenItems();
                    // The open positions are read first and then closed one by one from that list.
                    for(Integer i : list){
                        closeItem(i);
                    }

                    NewReleaseData data = (NewReleaseData) mItems.get((Integer)v.getTag());
                    if(!BaseLibrary.isAgeRestrict(data, getActivity())) {
                        IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("IntentBookHomeData", bookHomeData);
                        startActivity(intent);
                    }

                }
            }
        };

        @Override
        public int getItemCount() {
            // Reads the live list, so the count drops to zero while request() is waiting for the
            // server.
            return mItems.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Tells the swipe library which view in the row layout is the SwipeLayout; it is the
            // same id the holder looks up.
            return R.id.swipe;
        }

        /**
         * Looks up each row view once per holder. Both click listeners are single adapter fields
         * shared by all holders, which works because they find their row from the view's tag
         * instead of from the holder.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {

            SwipeLayout swipeLayout;
            ImageButton btn_row_subscription;
            ImageView imageView;
            TextView txt_name;
            TextView txt_writers;
            TextView txt_hash_tag;
            Button btn_row_close;
            LinearLayout layout_tutoial = null;
            TextView txt_tutorial_msg = null;
            TextView txt_tutorial_msg_sub = null;

            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;

            public SimpleViewHolder(View itemView) {
                super(itemView);

                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
                btn_row_subscription = (ImageButton)itemView.findViewById(R.id.btn_row_subscription);
                btn_row_subscription.setOnClickListener(subscriptionOnClickListener);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);

                txt_name = (TextView)itemView.findViewById(R.id.txt_name);
                txt_writers = (TextView)itemView.findViewById(R.id.txt_writers);
                txt_hash_tag = (TextView)itemView.findViewById(R.id.txt_hash_tag);
                btn_row_close = (Button)itemView.findViewById(R.id.btn_row_close);
                btn_row_close.setOnClickListener(rowCloseOnClickListener);

                layout_tutoial = (LinearLayout)itemView.findViewById(R.id.layout_tutoial);
                txt_tutorial_msg = (TextView)itemView.findViewById(R.id.txt_tutorial_msg);
                txt_tutorial_msg_sub = (TextView)itemView.findViewById(R.id.txt_tutorial_msg_sub);
                // onBindViewHolder hides this view on every bind unless the second tutorial stage
                // is showing, so this initial visibility does not last.
                txt_tutorial_msg_sub.setVisibility(View.VISIBLE);

                layout_end_of_the_list = (LinearLayout)itemView.findViewById(R.id.layout_end_of_the_list);
                pb_end_of_the_list = (ProgressBar)itemView.findViewById(R.id.pb_end_of_the_list);
                txt_end_of_the_list = (TextView)itemView.findViewById(R.id.txt_end_of_the_list);

                // The global font is applied to the whole row first, and bold is then applied to
                // the name and tutorial message views.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup)itemView);
                SRFontUtils.setFontBold(getContext(), txt_name);
                SRFontUtils.setFontBold(getContext(), txt_tutorial_msg);
            }

        }
    }
}
