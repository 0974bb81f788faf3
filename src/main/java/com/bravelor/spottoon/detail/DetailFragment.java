/*
 * Shows one book's detail screen: a list header with cover, title, writers, synopsis, subscribe
 * and share buttons and a resume-reading row, above an expandable episode list. Each onResume
 * calls requestInit, which resets paging and requests the book home. Its reply is parsed into
 * mBookHomeData, fills the header and resets the adapter, then requestEpisodeList fetches the
 * first episode page using the parsed season id. Taps on episodes or the resume row pass charge
 * and sign-in checks, then open the viewer, a golden key dialog or the payment screen, whose
 * result returns through onActivityResult. mBookHomeData, the adapter and the paging counters are
 * shared by these callbacks, and two tutorial banners are chained through saved tutorial flags.
 */
package com.bravelor.spottoon.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.payment.PaymentActivity;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.ChargeTypeUtils;
import com.bravelor.spottoon.utils.PaymentProcess;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends BaseFragment {
    /**
     * Bundle key that newInstance writes and onCreate reads back, so the book being shown survives
     * the fragment being recreated from its arguments.
     */
    private static final String ARG_PARAM1 = "DATA";

    /**
     * Launch data holding the book id, season id and name; it is sent with every book home
     * request.
     */
    private IntentBookHomeData mIntentBookHomeData;
    /**
     * Stays null until the first book home reply parses; the subscribe, share, resume and viewer
     * paths all read it afterwards.
     */
    private BookHomeData mBookHomeData = null;

    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    private ImageButton btn_detail_back = null;
    private ImageView iv_background = null;
    private TextView txt_detail_name = null;
    private TextView txt_detail_writers = null;
    private LinearLayout layout_description = null;
    private ImageButton btn_detail_info =null;
    private ImageButton btn_detail_description = null;
    private TextView txt_detail_description_hash_tag = null;
    private TextView txt_detail_description = null;
    private LinearLayout layout_more = null;
    private TextView txt_hart_count = null;
    private LinearLayout layout_resume_reading = null;
    private TextView txt_resume_reading = null;
    private TextView txt_liked_count = null;
    private LinearLayout layout_parent =null;
    private ImageView iv_is_view = null;
    private ImageView iv_resume = null;
    private TextView txt_title = null;
    private TextView txt_sub_title = null;
    private ImageView iv_lock_status = null;
    private TextView txt_detail_lock_status = null;
    private LinearLayout btn_subscribed = null;
    private ImageView iv_subscribed =null;
    private TextView txt_subscribed = null;
    private Button btn_share = null;
    private TextView txt_share = null;
    private LinearLayout layout_tutoial  = null;
    private TextView txt_tutorial_msg = null;
    private TextView txt_tutorial_msg_sub = null;
    private LinearLayout layout_tutoial_share = null;
    private TextView txt_tutorial_msg_share = null;

    /**
     * Owns the episode rows and the paging values the list reads; it is wrapped by wrapperAdapter
     * so the floating group header can work on top of it.
     */
    private DetailBaseAdpter adapter;
    private WrapperExpandableListAdapter wrapperAdapter;
    private FloatingGroupExpandableListView list;

    /**
     * Stores the launch data in the argument Bundle rather than a field, because the platform
     * rebuilds fragments with the empty constructor and only restores their arguments.
     */
    public static DetailFragment newInstance(IntentBookHomeData intentBookHomeData) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, intentBookHomeData);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mIntentBookHomeData keeps its null value.
        if (getArguments() != null) {
            mIntentBookHomeData = (IntentBookHomeData) getArguments().getSerializable(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        return  view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mSwipyRefreshLayout = (SwipyRefreshLayout)v.findViewById(R.id.swipyrefreshlayout);
        // Only a pull from the top triggers a refresh, and a refresh reloads the whole screen from
        // page zero.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });
        btn_detail_back = (ImageButton) v.findViewById(R.id.btn_detail_back);
        btn_detail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the support back stack and also tells the hosting
                // activity to drop it from its own tracking; both steps run on every back tap.
                getActivity().getSupportFragmentManager().popBackStack();
                mActivity.removeCurrentFragment();
            }
        });
        iv_background = (ImageView) v.findViewById(R.id.iv_background);
        list = (FloatingGroupExpandableListView) v.findViewById(R.id.expandableListView);
        // Over-scroll effects appear only when the content is taller than the list.
        list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // The header is added before setAdapter, because on older platform versions a ListView
        // only accepts header views before its adapter is set.
        setHeaderView();

        adapter = new DetailBaseAdpter(getContext());
        wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        list.setAdapter(wrapperAdapter);

        // 그룹 클릭 했을 경우 이벤트
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the list's default handling in place, so tapping a group
                // still expands or collapses it.
                return false;
            }
        });

        // 차일드 클릭 했을 경우 이벤트
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A charged episode needs a signed-in user and then a server check in
                // requestEpisodeCharged. A free one opens at once unless
                // ChargeTypeUtils.getRotation reports true, in which case sign-in is checked
                // first. The same rule is repeated for the resume row in setHeaderView.
                final EpisodeListData data =(EpisodeListData) adapter.getChild(groupPosition, childPosition);
                if(ChargeTypeUtils.getCharged(data.chargeType)) {
                    if(isSignCheck()) {
                        requestEpisodeCharged(data);
                    }
                } else {
                    if (!ChargeTypeUtils.getRotation(data.chargeType) || isSignCheck()) {
                        showToonView(data, false);
                    }
                }
                // Returns false so the list still applies its own child click handling after the
                // episode is opened.
                return false;
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header view added in setHeaderView, so the adapter shows its
                // own title only once the header has scrolled out of view.
                if(firstVisibleItem == 0) {
                    adapter.setHeaderTitleShow(false);
                } else{
                    adapter.setHeaderTitleShow(true);
                }
            }
        });

        adapter.setDetailBaseAdpterListener(new DetailBaseAdpter.DetailBaseAdpterListener() {
            @Override
            public void onSortSelected(SeassonsData data) {
                // Only resets the paging counters to page 0; no request is sent from this
                // callback.
                initData();
            }
        });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onResume() {
        super.onResume();;
        // Runs on every resume, not just the first, so returning from the viewer or payment screen
        // reloads the book home and the first episode page.
        requestInit();
    }
    private void initData() {
        // Resets paging to the first request; lastItemsVisiblePage becomes 1.
        page = 0;
        lastItemsVisiblePage = page + 1;
    }

    private void requestInit() {
        initData();
        requestBookHome(mIntentBookHomeData);
    }

    private void requestBookHome(IntentBookHomeData intentBookHomeData) {
        // The spinner shown here is dismissed either in onError or in setBookHomeData, which then
        // starts the episode list request.
        showProgress();
        final RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestBookHome(
                new RSRequestResultListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // Parsing, the header update and the follow-up episode list request all
                        // happen in setBookHomeData.
                        setBookHomeData(jsonObject);
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                        // On error the spinners stop; the episode list is not requested.
                        mSwipyRefreshLayout.setRefreshing(false);
                        dismissProgress();
                    }
                }
                , intentBookHomeData.bookId
                , intentBookHomeData.seasonId
                , intentBookHomeData.bookName
        );
    }

    private void setBookHomeData(JSONObject jsonObject) {
        JSONObject resumeJson = null;
        JSONObject rowJson = null;
        try {
            // Both objects are optional in the reply; a missing or null "resume" leaves resumeJson
            // null, and BookHomeData then has no resumeData, so setHeaderData hides the resume
            // row.
            if(!jsonObject.isNull("resume")) {
                resumeJson = jsonObject.getJSONObject("resume");
            }

            if(!jsonObject.isNull("rows")) {
                rowJson = jsonObject.getJSONObject("rows");
            }

            mBookHomeData = new BookHomeData(resumeJson, rowJson);
            // The header is filled before the adapter gets the new data, and the old episode rows
            // are cleared so a refresh does not append the same episodes a second time.
            setHeaderData(mBookHomeData);
            adapter.setBookHomeData(mBookHomeData);
            if(adapter != null){
                adapter.clearEpisodeListData();
                adapter.notifyDataSetChanged();
            }
            // Records a screen view keyed by the book name, for example "BookHome_" followed by
            // the title.
            setTracker("BookHome_" + mBookHomeData.bookName);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dismissProgress();
            // Runs in finally, so the episode list is requested after the book home reply has been
            // handled even when parsing threw, once a book has been parsed. It uses the season id
            // from the parsed reply, and the loop below needs mBookHomeData for the resume flag.
            if (mBookHomeData != null)
                requestEpisodeList(mBookHomeData.seasonId, false);
        }
    }

    private void requestEpisodeList(final long seasonId, final boolean isPaging) {
        // The server gets the current page counter and the rows page size, so the first call after
        // initData asks for page 0.
        showProgress();
        final RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestEpisodeList(
                new RSRequestResultListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        try {
                            JSONArray arr = jsonObject.getJSONArray("rows");
                            if (arr.length() > 0) {
                                // Only a non-empty reply advances paging, so an empty page leaves
                                // every counter as it was. Worked example: after initData page is
                                // 0; the first non-empty reply makes page 1, adapter.page 2 (it is
                                // set to page, then incremented) and adapter.lastItemsVisiblePage
                                // 2.
                                page++;
                                adapter.page = page;
                                adapter.page++;

                                adapter.lastItemsVisiblePage = page + 1;
                                // A short first page means nothing further exists, so the last
                                // visible page is pinned to 1. For example, if rows were 20 and 7
                                // episodes came back, lastItemsVisiblePage becomes 1 instead of 2.
                                if(page == 1 && arr.length() < rows){
                                    lastItemsVisiblePage = page;
                                    adapter.lastItemsVisiblePage = lastItemsVisiblePage;
                                }
                            }
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject episodeJson = arr.getJSONObject(i);
                                EpisodeListData data = new EpisodeListData(episodeJson);
                                // Only an episode already marked as viewed whose id matches the
                                // resume episode is flagged as the one being read; with no resume
                                // data nothing is flagged.
                                if(data.isView) {
                                    if(mBookHomeData.resumeData != null) {
                                        if(data.episodeId == mBookHomeData.resumeData.episodeId){
                                            data.setIsReadingView(true);
                                        }
                                    }
                                }
                                adapter.addEpisodeListData(data);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether parsing succeeded or threw. It stops the pull spinner,
                            // refreshes the rows and expands every group, so episodes are never
                            // left hidden inside a collapsed group.
                            mSwipyRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                            // The group count comes from the wrapper, which is the adapter
                            // actually attached to the list.
                            for (int i = 0; i < wrapperAdapter.getGroupCount(); i++)
                                list.expandGroup(i);
                            dismissProgress();
                        }
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                        mSwipyRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                        dismissProgress();
                    }
                }
                , seasonId
                , page
                , rows
        );
    }

    /**
     * isSubscription is the state being requested, and the header button passes the inverse of the
     * current flag.
     */
    private void requestBookSubscribe(long bookId, final boolean isSubscription) {
        showProgress();
        final RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestBookSubscribe(
                new RSRequestResultListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // The local flag is flipped rather than read from the reply, which keeps
                        // it matched to the isSubscription value sent. A success therefore always
                        // toggles the button's label and icon.
                        mBookHomeData.isSubscription = !mBookHomeData.isSubscription;
                        setHeaderData(mBookHomeData);
                        dismissProgress();
                    }

                    @Override
                    public void onError(JSONObject jsonObject) {
                        dismissProgress();
                    }
                }
                , bookId
                , isSubscription
        );
    }

    /**
     * Asks the server how this charged episode may be opened. The reply's paymentType is passed to
     * PaymentProcess, which calls back exactly one of the four handlers below.
     */
    private void requestEpisodeCharged(final EpisodeListData data) {
        showProgress();
        final RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestEpisodeCharged(
                new RSRequestResultListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // The spinner is dismissed before parsing, so it is cleared even if
                        // "paymentType" is missing and getString throws.
                        dismissProgress();
                        try {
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

                                @Override
                                public void onShowAlertAuto() {
                                    // Redeem shows a centred notice and opens the viewer with the
                                    // golden key flag set. No sends the user to the payment screen
                                    // for this episode.
                                    mActivity.showAlertDialog(null, getString(R.string.str_golden_key_use_message)
                                            , getString(R.string.str_redeem), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                    Toast toast = Toast.makeText(getContext(), getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    showToonView(data, true);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            showPaymentView(data);
                                        }
                                    });
                                }

                                @Override
                                public void onShowAlertFirst() {
                                    // Yes sends RequestChangeGoldenKey with true and opens the
                                    // viewer with the golden key flag only after that call
                                    // succeeds; on error only the spinner is cleared.
                                    mActivity.showAlertDialog(null, getString(R.string.str_golden_key_use_first)
                                            , getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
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
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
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
                }
                , data.episodeId
        );
    }

    /**
     * Opens nothing when BaseLibrary.isAgeRestrict returns true. Otherwise the viewer receives the
     * whole book home data together with the tapped episode, plus whether a golden key is being
     * used.
     */
    private void showToonView(EpisodeListData data, Boolean isUseGoldenKey){
        if(!BaseLibrary.isAgeRestrict(data,getActivity())){
            Intent intentToonView = new Intent(mActivity, ToonViewActivity.class);
            IntentEpisodeHomeData episodeHomeData = new IntentEpisodeHomeData(mBookHomeData, data);
            intentToonView.putExtra("IntentEpisodeHomeData", episodeHomeData);
            intentToonView.putExtra("isUseGoldenKey", isUseGoldenKey);
            startActivity(intentToonView);
        }
    }

    private void showPaymentView(EpisodeListData data) {
        Intent intentPayment = new Intent(mActivity, PaymentActivity.class);
        intentPayment.putExtra("episodeId", data.episodeId);
        intentPayment.putExtra("EpisodeListData", data);
        // The request code here must match the case in onActivityResult, otherwise a completed
        // payment would not open the episode.
        startActivityForResult(intentPayment, 10101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed payments fall through and do nothing.
        if(resultCode == mActivity.RESULT_OK) {
            switch (requestCode) {
                case 10101 : {
                    // The episode comes back in the result Intent and is marked "PAID" locally so
                    // the viewer treats it as bought, without waiting for the next list refresh.
                    EpisodeListData episodeListData = (EpisodeListData)data.getSerializableExtra("EpisodeListData");
                    episodeListData.chargeType = "PAID";
                    showToonView(episodeListData, false);
                    break;
                }

            }
        }
    }

    /**
     * A single listener serves all five header buttons and dispatches on the id of the tapped
     * view.
     */
    private View.OnClickListener mHeaderOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_subscribed : {
                    // Tapping subscribe while its tutorial banner is showing also saves the banner
                    // as seen and hides it, so it is not shown again.
                    if(layout_tutoial.getVisibility() == View.VISIBLE) {
                        savePreferencesTutorial( getContext(), "DetailSubscribe", true );
                        layout_tutoial.setVisibility(View.GONE);
                    }
                    if(isSignCheck()) {
                        // Subscribing needs a signed-in user; when isSignCheck returns false
                        // nothing is sent.
                        requestBookSubscribe(mBookHomeData.bookId, !mBookHomeData.isSubscription);
                    }

                    break;
                }
                case R.id.btn_detail_info : {
                    mActivity.showAlertDialog(getString(R.string.str_warning), getString(R.string.str_warning_message)
                            , getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                    });
                    break;
                }
                case R.id.btn_detail_description : {
                    showDescription(false);
                    break;
                }

                case R.id.layout_more : {
                    Intent intentDescriptionMore = new Intent(mActivity, DescriptionMoreActivity.class);
                    // The description screen receives the text currently displayed in the header
                    // rather than the stored book data.
                    intentDescriptionMore.putExtra("TITLE",txt_detail_name.getText().toString());
                    intentDescriptionMore.putExtra("MORE",txt_detail_description.getText().toString());
                    startActivity(intentDescriptionMore);
                    break;
                }

                case R.id.btn_share : {
                    if(layout_tutoial_share.getVisibility() == View.VISIBLE) {
                        savePreferencesTutorial(getContext(), "DetailShare", true);
                        layout_tutoial_share.setVisibility(View.GONE);
                    }
                    // The share dialog reports the chosen app's package and activity names, and
                    // invokeApplication builds the share from them.
                    mActivity.shareDialog(new BaseActivity.ShareListener() {
                        @Override
                        public void onResult(String packageName, String resolveInfoName) {
                            invokeApplication(packageName, resolveInfoName);
                        }
                    });
                    break;
                }
            }
        }
    };

    private void setHeaderView() {
        // The header is inflated with no parent because the list takes ownership of it through
        // addHeaderView.
        LinearLayout headerView = (LinearLayout) ((LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_detail_top, null);
        list.addHeaderView(headerView);
        layout_tutoial  = (LinearLayout) headerView.findViewById(R.id.layout_tutoial);
        // Every optional part starts hidden: both tutorial banners, the description, the "more"
        // link, the viewed icon, the lock icon and the resume row. setHeaderData and the layout
        // listener below decide what becomes visible.
        layout_tutoial.setVisibility(View.GONE);
        txt_tutorial_msg = (TextView) layout_tutoial.findViewById(R.id.txt_tutorial_msg);
        txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
        txt_tutorial_msg_sub = (TextView) layout_tutoial.findViewById(R.id.txt_tutorial_msg_sub);
        txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
        txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_tap_to_subscribe_sub));
        layout_tutoial_share  = (LinearLayout) headerView.findViewById(R.id.layout_tutoial_like);
        layout_tutoial_share.setVisibility(View.GONE);
        // This lookup is scoped to the share banner, so the shared txt_tutorial_msg id finds that
        // banner's own label and not the subscribe banner's.
        txt_tutorial_msg_share = (TextView) layout_tutoial_share.findViewById(R.id.txt_tutorial_msg);
        txt_tutorial_msg_share.setText(getString(R.string.str_tutorial_tap_to_share_with_your_friends));
        txt_detail_name = (TextView) headerView.findViewById(R.id.txt_detail_name);
        txt_detail_writers = (TextView) headerView.findViewById(R.id.txt_detail_writers);
        btn_detail_info =(ImageButton) headerView.findViewById(R.id.btn_detail_info);
        btn_detail_description = (ImageButton) headerView.findViewById(R.id.btn_detail_description);
        layout_description = (LinearLayout) headerView.findViewById(R.id.layout_description);
        layout_description.setVisibility(View.GONE);
        txt_detail_description_hash_tag = (TextView) headerView.findViewById(R.id.txt_detail_description_hash_tag);
        txt_detail_description = (TextView) headerView.findViewById(R.id.txt_detail_description);
        layout_more = (LinearLayout) headerView.findViewById(R.id.layout_more);
        layout_more.setVisibility(View.GONE);
        txt_hart_count = (TextView) headerView.findViewById(R.id.txt_hart_count);
        layout_resume_reading = (LinearLayout) headerView.findViewById(R.id.layout_resume_reading);
        txt_resume_reading = (TextView) headerView.findViewById(R.id.txt_resume_reading);
        txt_liked_count = (TextView) headerView.findViewById(R.id.txt_liked_count);
        layout_parent =(LinearLayout) headerView.findViewById(R.id.layout_parent);
        iv_is_view = (ImageView) headerView.findViewById(R.id.iv_is_view);
        iv_is_view.setVisibility(View.GONE);
        iv_resume = (ImageView) headerView.findViewById(R.id.imageView);
        txt_title = (TextView) headerView.findViewById(R.id.txt_title);
        txt_sub_title = (TextView) headerView.findViewById(R.id.txt_sub_title);
        iv_lock_status = (ImageView) headerView.findViewById(R.id.iv_lock_status);
        txt_detail_lock_status = (TextView) headerView.findViewById(R.id.txt_detail_lock_status);
        iv_lock_status.setVisibility(View.GONE);
        layout_resume_reading.setVisibility(View.GONE);
        layout_parent.setBackgroundColor(Color.parseColor("#c6f0ff"));
        btn_subscribed = (LinearLayout) headerView.findViewById(R.id.btn_subscribed);
        iv_subscribed =(ImageView) headerView.findViewById(R.id.iv_subscribed);
        txt_subscribed = (TextView) headerView.findViewById(R.id.txt_subscribed);
        btn_share = (Button) headerView.findViewById(R.id.btn_share);
        txt_share = (TextView) headerView.findViewById(R.id.txt_share);

        btn_detail_info.setOnClickListener(mHeaderOnClickListener);
        btn_detail_description.setOnClickListener(mHeaderOnClickListener);
        layout_more.setOnClickListener(mHeaderOnClickListener);
        btn_subscribed.setOnClickListener(mHeaderOnClickListener);
        btn_share.setOnClickListener(mHeaderOnClickListener);

        // After each layout pass the "more" link appears once the synopsis wraps to two or more
        // lines. This listener only ever sets it visible and is never removed.
        ViewTreeObserver vto = txt_detail_description.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = txt_detail_description.getLayout();
                if(layout != null){
                    int lines = layout.getLineCount();
                    if(lines >=2) {
                        layout_more.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // A font is applied to the whole header first, and then individual labels get their own
        // weights.
        SRFontUtils.setGlobalFont(getContext(), headerView );
        SRFontUtils.setFontBold(getContext(), txt_tutorial_msg );
        SRFontUtils.setFontBold(getContext(), txt_tutorial_msg_share );
        SRFontUtils.setFontBold(getContext(), txt_detail_name );
        SRFontUtils.setFontRegular(getContext(), txt_liked_count );
        SRFontUtils.setFontBold(getContext(), txt_resume_reading );
        SRFontUtils.setFontMedium(getContext(), txt_subscribed );
        SRFontUtils.setFontMedium(getContext(), txt_share );

        layout_resume_reading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an episode from the book's resume entry. The row is only shown when
                // resumeData is non-null, and it then follows the same charge and sign-in rules as
                // a list tap.
                final EpisodeListData data = new EpisodeListData(mBookHomeData.resumeData);
                if(ChargeTypeUtils.getCharged(data.chargeType)) {
                    if(isSignCheck()) {
                        requestEpisodeCharged(data);
                    }
                } else {
                    if(!ChargeTypeUtils.getRotation(data.chargeType) || isSignCheck())
                        showToonView(data, false);
                }
            }
        });

    }

    private Animation outToTopAnimation() {
        // Slides the view up from one parent height below its place to its normal position over
        // 500 ms, speeding up as it goes.
        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slideUp.setDuration(500);
        slideUp.setInterpolator(new AccelerateInterpolator());
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Two seconds after the slide ends, the subscribe tutorial is saved as seen and
                // hidden. The share tutorial is then shown if it has not been seen yet, so the two
                // banners play one after the other.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        savePreferencesTutorial(getContext(), "DetailSubscribe", true);
                        layout_tutoial.setVisibility(View.GONE);

                        if( !getPreferencesTutorial(getContext(), "DetailShare") && layout_tutoial_share.getVisibility() != View.VISIBLE) {
                            layout_tutoial_share.setVisibility(View.VISIBLE);
                            layout_tutoial_share.startAnimation(outToTopAnimationShare());
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return slideUp;
    }

    private Animation outToTopAnimationShare() {
        // Uses the same 500 ms upward slide as the subscribe banner; two seconds after it ends,
        // the share tutorial is saved as seen and hidden.
        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        slideUp.setDuration(500);
        slideUp.setInterpolator(new AccelerateInterpolator());
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        savePreferencesTutorial(getContext(), "DetailShare", true);
                        layout_tutoial_share.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return slideUp;
    }


    private void setHeaderData(final BookHomeData data) {
        // Shows at most one tutorial per call. If subscribe has not been seen, its animation will
        // start the share banner later; otherwise share is shown directly. The visibility checks
        // stop a refresh from restarting a banner that is already on screen.
        if( !getPreferencesTutorial(getContext(), "DetailSubscribe")) {
            if(layout_tutoial.getVisibility() != View.VISIBLE) {
                layout_tutoial.setVisibility(View.VISIBLE);
                layout_tutoial.startAnimation(outToTopAnimation());

            }
        } else {
            if( !getPreferencesTutorial(getContext(), "DetailShare") && layout_tutoial_share.getVisibility() != View.VISIBLE) {
                layout_tutoial_share.setVisibility(View.VISIBLE);
                layout_tutoial_share.startAnimation(outToTopAnimationShare());
            }
        }
        mImageLoader.displayImage(data.getRectangleImageUrl(), iv_background, mDisplayImageOptions);
        // With resume data the resume row is filled and the description stays as the user left it.
        // Without resume data the row is hidden and the description is forced open.
        if (data.resumeData != null) {
            layout_resume_reading.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(data.resumeData.getSquareImageUrl(), iv_resume, mDisplayImageOptions);
            txt_title.setText(data.resumeData.episodeName);
            txt_liked_count.setText(data.resumeData.likedCount);
            txt_sub_title.setText(null);
            iv_lock_status.setVisibility(View.GONE);
            txt_detail_lock_status.setVisibility(View.VISIBLE);
            txt_detail_lock_status.setText("");
        } else {
            layout_resume_reading.setVisibility(View.GONE);
            showDescription(true);
        }


        // INVISIBLE rather than GONE keeps the button's space in the layout.
        btn_detail_info.setVisibility(View.INVISIBLE);
        txt_detail_name.setText(data.bookName);
        txt_detail_writers.setText(data.writers);
        // A null or empty hash tag hides its label entirely.
        if(data.hashTag != null && data.hashTag.length() > 0) {
            txt_detail_description_hash_tag.setText(data.hashTag);
            txt_detail_description_hash_tag.setVisibility(View.VISIBLE);
        } else{
            txt_detail_description_hash_tag.setVisibility(View.GONE);
        }
        txt_detail_description.setText(data.synopsis);

        txt_hart_count.setText(data.likedCount);
        // The button shows the current subscription state; requestBookSubscribe flips the flag and
        // calls this method again to redraw it.
        if (data.isSubscription) {
            txt_subscribed.setText(getString(R.string.str_subscribed));
            iv_subscribed.setImageResource(R.drawable.icon_check3_subscribe_ch);
        } else {
            txt_subscribed.setText(getString(R.string.str_subscribe));
            iv_subscribed.setImageResource(R.drawable.icon_subscribe_pl);
        }

    }

    /**
     * isforce true always opens the description. false toggles it between shown and hidden, and
     * the button icon always offers the opposite action.
     */
    private void showDescription(boolean isforce) {
        if(isforce) {
            layout_description.setVisibility(View.VISIBLE);
            btn_detail_description.setImageResource(R.drawable.sel_btn_description_close);
        } else{
            if (layout_description.getVisibility() == View.GONE) {
                layout_description.setVisibility(View.VISIBLE);
                btn_detail_description.setImageResource(R.drawable.sel_btn_description_close);
            } else {
                layout_description.setVisibility(View.GONE);
                btn_detail_description.setImageResource(R.drawable.sel_btn_description_show);
            }
        }
    }

    /**
     * Requires mBookHomeData to be loaded. Any package name containing "com.facebook" uses the
     * Facebook share path with the square image URL; every other app receives the title and link
     * together with its package and activity names.
     */
    private void invokeApplication(String packageName, String resolveInfoName) {
        String title = mBookHomeData.bookName;
        String shareUrl = mBookHomeData.shareUrl;
        String imageUrl = mBookHomeData.getSquareImageUrl();

        if(packageName.contains("com.facebook")) {
            ViewUtils.showFacebookShare(mActivity, title, shareUrl, imageUrl);
        } else{
            ViewUtils.showShare(mActivity, title, shareUrl, packageName, resolveInfoName);
        }
    }
}
