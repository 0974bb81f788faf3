/*
 * Shows the new-release books as a swipeable list. Swiping a row open exposes a
 * subscribe/unsubscribe button, and tapping the row's close button either closes it or opens a
 * detail screen. onViewCreated wires the pull-to-refresh layout, the RecyclerView and its adapter,
 * then calls request(), which empties the shared mItems list and refills it from the response's
 * "books" array. The adapter reads mItems by position, both when binding and in its two click
 * listeners, so the position tags set during binding must match the list as it is now. The first
 * row can show a two-stage tutorial banner, driven by the preference flags "NewRelease" and then
 * "NewReleaseEnd", each saved once the user has seen or acted on it.
 */
package com.bravelor.spottoon.main.newrelease;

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
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//"신작"
public class NewReleaseFragment extends BaseFragment {
    /**
     * Assigned in onViewCreated; both callbacks in request() call setRefreshing(false) on it, so
     * request() must not run before this field is set.
     */
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    private RecyclerView recyclerView;
    /**
     * Held as the base adapter type, so onViewCreated casts it to RecyclerViewAdapter to set the
     * swipe mode.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Built in onCreateView and read on every onBindViewHolder; it shows the dumb_wide drawable
     * while a wide image loads and caches images in memory and on disk.
     */
    private DisplayImageOptions wideDisplayImageOptions = null;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public NewReleaseFragment() {

    }

    /**
     * Takes no arguments and puts nothing in the fragment's arguments bundle.
     */
    public static NewReleaseFragment newInstance() {
        NewReleaseFragment fragment = new NewReleaseFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the image options before inflating, so they exist before the adapter binds any row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        wideDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dumb_wide)
                .cacheInMemory(true).cacheOnDisk(true).build();

        return inflater.inflate(R.layout.fragment_new_release, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view, getString(R.string.str_title_new_release), true, false);

        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        // Only a pull down from the top triggers a refresh, and each refresh reloads the whole
        // list through request().
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                request();
            }
        });

        // ArrayList
        mItems = new ArrayList<>();

        // RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Adapter
        mAdapter = new RecyclerViewAdapter(mActivity);
        ((RecyclerViewAdapter)mAdapter).setMode(Attributes.Mode.Single);
        // Single mode lets at most one row be swiped open at a time. The adapter is attached
        // before request() runs, so the notifyDataSetChanged calls in request() reach a live list.
        recyclerView.setAdapter(mAdapter);

        // Data 요청하기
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

    // 화면 Refresh 시킬 때
    private void request() {
        // Copying page here makes page < lastItemsVisiblePage false right after a refresh, so the
        // last row shows the end-of-list text rather than the spinner until one of the two values
        // changes.
        lastItemsVisiblePage = page;

        // Data clear 하기
        mItems.clear();
        // Notifying right after the clear stops the RecyclerView from binding old positions
        // against the now-empty mItems while the response is pending.
        mAdapter.notifyDataSetChanged();

        // Every showProgress here is matched by a dismissProgress in either onResult or onError.
        showProgress();
        new RSHttpRequeter(getContext()).RequestNewRelease(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // A missing "books" key or a malformed element throws JSONException. Books
                    // parsed before the failure stay in the list: with five books and the fourth
                    // malformed, three rows show. The finally block still stops the refresh
                    // spinner and redraws.
                    JSONArray books = jsonObject.getJSONArray("books");
                    for (int i = 0; i < books.length(); i++) {
                        // Appends in server order; because request() cleared mItems first, one
                        // response replaces the previous list rather than adding to it.
                        mItems.add(new NewReleaseData(books.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // mSwipyRefreshLayout 끄기
                    mSwipyRefreshLayout.setRefreshing(false);

                    //// Adapter Event
                    mAdapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // On error the list stays empty from the earlier clear, and notifying shows that
                // empty state.
                mSwipyRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
                dismissProgress();
            }
        }, 0, null);
    }

    // RecyclerViewAdapter
    public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {
        /**
         * Used for the tutorial preference flags read and written in this adapter.
         */
        private Context mContext;

        public RecyclerViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerViewAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates its own tutorial banner and end-of-list footer; binding decides
            // which of them are visible.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_releases, parent, false);
            return new SimpleViewHolder(v);
        }

        // 버튼 클릭하면, 구독되게 한다.
        private View.OnClickListener subscriptionOnClickListener = new View.OnClickListener() {
            // Does nothing unless isSignCheck passes. Any subscribe tap also marks the
            // "NewReleaseEnd" tutorial stage as done, so the tap-to-subscribe hint is not shown
            // again.
            @Override
            public void onClick(View v) {
                // 로그인 된 상태에서만 구독 되게 한다.
                if(isSignCheck()) {
                    // Tutorial을 봤으면, 처리 안함.
                    if (!getPreferencesTutorial(mContext, "NewReleaseEnd")) {
                        savePreferencesTutorial(mContext, "NewReleaseEnd", true);
                    }
                    final int position = (int) v.getTag();
                    // The request sends this book's id and the opposite of its current flag, so a
                    // subscribed book (true) sends false to unsubscribe.
                    final NewReleaseData data = (NewReleaseData) mItems.get(position);

                    // 책 구독
                    showProgress();
                    RSHttpRequeter rsHttpRequeter = new RSHttpRequeter(getContext());
                    rsHttpRequeter.RequestBookSubscribe(
                        new RSRequestResultListener() {
                            @Override
                            public void onResult(JSONObject jsonObject) {
                                // Data에 이미 T/F 체크를 하지만, 재 요청할때는 데이터 구조가 맞지 않아서 따로 체크를 해야 한다.
                                // T:구독 중, F: 구독 아닌 상태
                                NewReleaseData sData = (NewReleaseData) mItems.get(position);
                                // The local flag flips only after the server succeeds. For
                                // example, row 2 with false sends true, then becomes true here,
                                // and the redraw swaps in the subscribed icon.
                                sData.isSubscription = !sData.isSubscription;

                                // 서버로 구독 요청 했으니깐. 눈으로 확인했으니 Local 데이터의 상태값을 변경한다.
                                notifyDataSetChanged();
                                // The 300 ms delay lets the user see the new icon before the row
                                // closes. The row is closed by the position captured at tap time,
                                // and the progress indicator is dismissed at the same moment.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 닫기
                                        closeItem(position);
                                        dismissProgress();
                                    }
                                }, 300);
                            }

                            @Override
                            public void onError(JSONObject jsonObject) {
                                // On failure the flag is left unchanged and the row stays open.
                                dismissProgress();
                            }
                        },
                            data.bookId,
                            !data.isSubscription);
                }
            }
        };


        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
            final NewReleaseData data = (NewReleaseData) mItems.get(position);

            mImageLoader.displayImage(data.getWideImageUrl(), viewHolder.imageView, wideDisplayImageOptions);
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Rows are recycled, so the position tags read by both click listeners are reset on
            // every bind.
            viewHolder.btn_row_close.setTag(position);

            viewHolder.btn_row_subscription.setTag(position);
            // Both branches set an image so that a recycled view never keeps another book's icon.
            if (data.isSubscription) {
                viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
            } else {
                viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
            }
            viewHolder.txt_name.setText(data.name);
            viewHolder.txt_writers.setText(data.writers);
            viewHolder.txt_hash_tag.setText(data.hashTag);

            // Every row first hides the banner and its second line, so recycled rows away from
            // position 0 never show the tutorial; this also overrides the VISIBLE set in the
            // holder constructor.
            viewHolder.layout_tutoial.setVisibility(View.GONE);
            viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);

            // 맨 마지막 Row면서.
            if (position == getItemCount() - 1) {
                // 현재가 전체 페이지 수보다 작으면 (아직 데이터 가져올게 남아있는 것이므로)
                if (page < lastItemsVisiblePage) {
                    // 목록의 끝 텍스트 숨기기
                    viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    // Only the last row shows a footer. For example, page 1 with
                    // lastItemsVisiblePage 3 shows the spinner, while equal values show the
                    // end-of-list text instead.
                    viewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                }
                // 현재가 전체 페이지와 같거나 크다면 (불러올 데이터가 더이상 없는 것이므로)
                else {
                    // [더 이상 불러올 아이템이 없습니다]
                    viewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            }
            else {
                // 목록의 끝 텍스트 숨기기
                viewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                // Rows other than the last hide both footer views, since a recycled view may have
                // been the last row before.
                viewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            // The first stage ("NewRelease") asks the user to swipe left. Once that flag is saved,
            // the second stage ("NewReleaseEnd") asks them to tap to subscribe. With both flags
            // saved, the banner stays hidden.
            if (position == 0) {
                // 화면 돌아가는 Tutorial 했는지 여부
                // 이력이 없으면, 좌측 슬라이드 Tutorial 보여주기
                if (!getPreferencesTutorial(mContext, "NewRelease")) {
                    viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                    viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                    viewHolder.layout_tutoial.startAnimation(inFromRightAnimation());
                } else if (!getPreferencesTutorial(mContext, "NewReleaseEnd")) {
                    viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                    viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
                    viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                    viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_and_receive_updates));
                    viewHolder.layout_tutoial.startAnimation(inFromRightAnimationEnd());

                }

                // A holder keeps this listener after it is rebound to another position, so onOpen
                // rechecks getAdapterPosition before acting.
                viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {

                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // 이전 이력이 없으면, 한번 작업 해준다.
                        if (viewHolder.getAdapterPosition() == 0 && !getPreferencesTutorial(mContext, "NewRelease")) {
                            // Opening the first row by hand counts as finishing the swipe stage.
                            // notifyItemChanged(0) rebinds the row into the second stage, and
                            // openItem(0) keeps it open through that rebind.
                            savePreferencesTutorial(mContext, "NewRelease", true);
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

            // Lets the swipe library's item manager restore this position's open or closed state
            // onto the recycled view.
            mItemManger.bindView(viewHolder.itemView, position);
        }

        // 오른쪽에서 왼쪽으로 들어오는 Animation
        private Animation inFromRightAnimation() {
            // Slides the banner from one full parent width to the right into its resting place
            // over 500 ms, speeding up as it goes.
            final Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());

            inFromRight.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    // Two seconds after the slide ends, the swipe stage is marked done even if the
                    // user never swiped. The flag check skips the save and rebind if onOpen
                    // already did both.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 이전 이력이 없으면, 한번 작업 해준다.
                            if (!getPreferencesTutorial(mContext, "NewRelease")) {
                                savePreferencesTutorial(mContext, "NewRelease", true);
                                mAdapter.notifyItemChanged(0);
                            }
                        }
                    }, 2000);

                }
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return inFromRight;
        }

        // 오른쪽에서 왼쪽으로 들어오는 Animation - End
        private Animation inFromRightAnimationEnd() {
            final Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                    Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());

            inFromRight.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {

                    // Same two-second rule for the second stage; after it is saved, row 0 rebinds
                    // with no banner at all.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 이전 이력이 없으면, 한번 작업 해준다.
                            if (!getPreferencesTutorial(mContext, "NewReleaseEnd")) {
                                savePreferencesTutorial(mContext, "NewReleaseEnd", true);
                                mAdapter.notifyItemChanged(0);
                            }
                        }
                    }, 2000);
                }
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return inFromRight;
        }


        @Override
        public int getItemCount() {
            // The footer lives inside the last row rather than as an extra item, so the count is
            // just the size of mItems.
            return mItems.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Must match the id that SimpleViewHolder looks up for its SwipeLayout.
            return R.id.swipe;
        }

        /**
         * Caches each row's views and attaches the adapter's shared click listeners once per
         * inflated view.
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
            // 더 이상 데이터가 없어요
            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list =  null;



            public SimpleViewHolder(View itemView) {
                super(itemView);

                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

                btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                // One listener instance serves every row; it finds its row through the view's tag.
                btn_row_subscription.setOnClickListener(subscriptionOnClickListener);

                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                txt_name = (TextView) itemView.findViewById(R.id.txt_name);
                txt_writers = (TextView) itemView.findViewById(R.id.txt_writers);
                txt_hash_tag = (TextView) itemView.findViewById(R.id.txt_hash_tag);
                btn_row_close = (Button) itemView.findViewById(R.id.btn_row_close);
                btn_row_close.setOnClickListener(rowCloseOnClickListener);

                layout_tutoial = (LinearLayout) itemView.findViewById(R.id.layout_tutoial);
                txt_tutorial_msg = (TextView) itemView.findViewById(R.id.txt_tutorial_msg);
                txt_tutorial_msg_sub = (TextView) itemView.findViewById(R.id.txt_tutorial_msg_sub);
                // This visibility is overridden on bind, which hides the second line except in the
                // second tutorial stage.
                txt_tutorial_msg_sub.setVisibility(View.VISIBLE);

                layout_end_of_the_list = (LinearLayout) itemView.findViewById(R.id.layout_end_of_the_list);
                pb_end_of_the_list = (ProgressBar) itemView.findViewById(R.id.pb_end_of_the_list);
                txt_end_of_the_list = (TextView) itemView.findViewById(R.id.txt_end_of_the_list);

                // Fonts are applied once when the holder is created, not on each bind.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) itemView);
                SRFontUtils.setFontBold(getContext(), txt_name);
                SRFontUtils.setFontBold(getContext(), txt_tutorial_msg);
            }
        }



        // 내부 딱 닫기 버튼을 누른 경우
        private View.OnClickListener rowCloseOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // The button closes an open row. On a closed row it closes any other open rows and
                // then opens the book's detail screen.
                if (isOpen(position)) {
                    closeItem(position);
                }
                else {
                    // 이미 열려있는 모든 Row는 닫기 해야 한다.
                    List<Integer> opens = getOpenItems();
                    // In Single mode this is normally at most one row, but the loop closes every
                    // position the manager reports as open.
                    for(Integer p : opens) {
                        closeItem(p);
                    }

                    NewReleaseData data = (NewReleaseData) mItems.get((int) v.getTag());
                    // 해당 작품이 년령 제한에 걸렸다면,
                    if (BaseLibrary.isAgeRestrict(data, getActivity())) {
                        return;
                    } else {
                        // The detail screen receives the book id, season id and name under the
                        // "IntentBookHomeData" extra key.
                        IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);

                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("IntentBookHomeData", bookHomeData);
                        startActivity(intent);
                    }
                }
            }
        };
    }
}
