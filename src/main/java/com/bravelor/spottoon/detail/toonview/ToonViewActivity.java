/*
 * Shows one episode of a series, either as a vertical page of stacked images in a WebView or as
 * swipeable pages in a ViewPager with a seek bar, chosen by the book's webtoon type. Loading
 * always goes through request, which fetches the episode and hands it to loadToonViewData. A
 * charged episode is routed to requestEpisodeCharged instead, whose PaymentProcess callbacks
 * reload, open PaymentActivity or ask about a golden key; outcomes return through onActivityResult
 * request codes. Toolbar visibility, the recommendation panel and a three-step guide overlay are
 * driven by mHandler messages posted from scroll, page-load and paging events.
 * mIntentEpisodeHomeData names the episode to reload, while mEpisodeHomeData holds the one on
 * screen and feeds the like, comment, share and prev/next actions.
 */
package com.bravelor.spottoon.detail.toonview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.comments.CommentsActivity;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.payment.PaymentActivity;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.ChargeTypeUtils;
import com.bravelor.spottoon.utils.PaymentProcess;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.ViewUtils;
import com.bravelor.spottoon.zoomview.ZoomImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 회차뷰 액티비티
 * @brief - 웹툰, 코믹스 회차뷰
 * @detail - 웹툰은 viewpager와 , webview가 사용됨
 *         - webview는 평상 html img 태그를 이용
 */
public class ToonViewActivity extends BaseActivity implements View.OnClickListener {


    /*
     레이아웃
     */
    private ObservableWebView webview = null;
    /**
     * Pull-up container whose bottom-direction refresh opens the next episode; request disables it
     * while a recommendation is attached.
     */
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    /**
     * Pager for comics-style books; shown only when getWebToonType() is false, with the WebView
     * hidden in that case.
     */
    private ViewPager viewpager_comics = null;

    /*
    레이아웃
    */
    private Button btn_viewer_left = null;
    private Button btn_viewer_right = null;
    private LinearLayout layout_seekbar = null;
    private SeekBar seekbar_comics = null;
    private TextView txt_toon_comics_left_page = null;
    private TextView txt_toon_comics_center_page = null;
    private TextView txt_toon_comics_right_page = null;

    /**
     * Its page count follows mEpisodeHomeData, so it must be notified whenever that field is
     * replaced.
     */
    private ViewPagerAdapter mViewPagerAdapter = null;
    private LinearLayout layout_bottom_recommend = null;
    private ImageView iv_recommend = null;
    private TextView txt_recommend_name = null;
    private TextView txt_recommend_writers = null;
    private TextView txt_recommend_likecount = null;
    private TextView txt_recommend_hash_tag = null;

    private ImageButton btn_title_left = null;
    private TextView txt_top_title_title = null;
    private ImageButton btn_title_right = null;


    private LinearLayout layout_top = null;
    private LinearLayout layout_center = null;
    private View view_close = null;
    /**
     * Copied from the last episode response; message 101 and the HTML end-of-episode footer both
     * read it, and it keeps its old value when the response omits haveRecommand.
     */
    private Boolean isHaveRecommand = false;

    private LinearLayout layout_bottom = null;
    private LinearLayout layout_comment = null;
    private LinearLayout layout_like = null;
    private TextView txt_comment_count = null;
    private ImageView iv_like = null;
    private TextView txt_liked_count = null;
    private ImageButton btn_toon_prev = null;
    private ImageButton btn_toon_next = null;

    /**
     * Fed from the touch listeners of both the WebView and the pager so that a confirmed single
     * tap toggles the toolbars in either mode.
     */
    private GestureDetector gestDetector;
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    /*
    데이터
    */
    private IntentEpisodeHomeData mIntentEpisodeHomeData =  null; // 회차뷰 데이터
    /**
     * The episode currently on screen; null only before the first successful load and briefly
     * inside loadToonViewData while the pager is cleared.
     */
    private EpisodeHomeData mEpisodeHomeData = null; // 회차 데이터
    /**
     * Set only when the last response carried a recommendation, and read by the recommendation
     * click handler for the age check and the book ids.
     */
    private RecommandData mRecommandData = null;    // 추천 웹툰 데이터

    /*
     * 측면 메뉴
     * 
     */
    private FloatingGroupExpandableListView list;
    /**
     * Wraps the side-menu adapter so the floating-group list can pin group headers; showSideMenu
     * expands groups by its group count.
     */
    private WrapperExpandableListAdapter wrapperAdapter;
    private SideMenuAdapter adapter;

    /*
    가이드 화면
     */
    LinearLayout layout_tutoial = null;
    TextView txt_tutorial_msg = null;
    LinearLayout layout_tutoial_like = null;
    TextView txt_tutorial_msg_like = null;
    LinearLayout layout_tutoial_page = null;
    TextView txt_tutorial_msg_page = null;

    /**
     * Guards the first automatic guide or toolbar-hide step so that it fires once, from either the
     * progress dismiss or the first pager drag.
     */
    private boolean isFirstToolbarHide = false;


    /*
        핸들러
     */
    private Handler mHandler = new Handler(){
        // Message codes run on the thread that created the activity: 100 re-enables the WebView,
        // 101 shows and 102 hides the recommendation panel, 103 runs the next guide step or hides
        // the toolbars, and 104 shows them.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Re-enables the WebView after the side menu disabled it.
                case 100:
                    webview.setEnabled(true);
                    break;
                // Shown only when the loaded episode carries a recommendation; the visibility
                // check avoids redundant layout passes on every scroll callback.
                case 101:
                    if(isHaveRecommand ) {
                        if(layout_bottom_recommend.getVisibility() != View.VISIBLE)
                            layout_bottom_recommend.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sent on every scroll not at the bottom, so the panel disappears as soon as the
                // reader scrolls back up.
                case 102:
                    if(layout_bottom_recommend.getVisibility() != View.GONE)
                        layout_bottom_recommend.setVisibility(View.GONE);
                    break;
                // Shows the first guide whose preference flag is still false, in the order
                // comment, like, then page (page only for comics); once all three are seen the
                // toolbars are hidden instead.
                case 103: {
                    if (getPreferencesTutorial("ToonViewComment") == false && layout_tutoial.getVisibility() != View.VISIBLE) {
                        layout_tutoial.setVisibility(View.VISIBLE);
                        layout_tutoial.startAnimation(outToTopAnimation());
                    }else if(getPreferencesTutorial("ToonViewLike") == false && layout_tutoial_like.getVisibility() != View.VISIBLE){
                        layout_tutoial_like.setVisibility(View.VISIBLE);
                        layout_tutoial_like.startAnimation(outToTopAnimationLike());
                    }else if(mIntentEpisodeHomeData.bookHomeData.getWebToonType() == false && getPreferencesTutorial("ToonViewPage") == false){
                        layout_tutoial_page.setVisibility(View.VISIBLE);
                        layout_tutoial_page.startAnimation(outToTopAnimationPage());
                    }else{
                        hideToolbar();
                    }
                    break;
                }
                // Message 104 re-shows the top, bottom and comics controls through showToolbar.
                case 104: {
                    showToolbar();
                    break;
                }
            }
        }

    };

    /**
     * Builds every view, wires listeners and then loads the episode named in the intent; without
     * the IntentEpisodeHomeData extra it only shows a toast and mIntentEpisodeHomeData stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toon_view);
        // The flag is set after setContentView, so the status bar is removed at runtime for the
        // viewer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 전체화면으로 동적 설정하기


        /*
         * 가이드 뷰 셋팅
         *
         */
        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // Only a pull from the bottom edge triggers a refresh, which here means moving on to the
        // next episode.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                showNextEpisode();
            }
        });

        // The three guide overlays share one layout id for their message text, so each is looked
        // up inside its own container rather than from the activity.
        layout_tutoial = (LinearLayout) findViewById(R.id.layout_tutoial);
        layout_tutoial.setVisibility(View.GONE);
        txt_tutorial_msg = (TextView)layout_tutoial.findViewById(R.id.txt_tutorial_msg);
        txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_comment));

        layout_tutoial_like = (LinearLayout) findViewById(R.id.layout_tutoial_like);
        layout_tutoial_like.setVisibility(View.GONE);
        txt_tutorial_msg_like = (TextView)layout_tutoial_like.findViewById(R.id.txt_tutorial_msg);
        txt_tutorial_msg_like.setText(getString(R.string.str_tutorial_tap_to_like_this_episode));

        layout_tutoial_page = (LinearLayout) findViewById(R.id.layout_tutoial_page);
        layout_tutoial_page.setVisibility(View.GONE);
        txt_tutorial_msg_page = (TextView)layout_tutoial_page.findViewById(R.id.txt_tutorial_msg);
        txt_tutorial_msg_page.setText(getString(R.string.str_tutorial_drag_sideways));

        SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg);
        SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg_like);
        SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg_page);



        /*
         * 상단 뷰 셋팅
         *
         */
        btn_title_left = (ImageButton) findViewById(R.id.btn_top_title_left);
        btn_title_left.setOnClickListener(this);
        txt_top_title_title = (TextView) findViewById(R.id.txt_top_title_title);
        btn_title_right = (ImageButton) findViewById(R.id.btn_top_title_right);
        btn_title_right.setOnClickListener(this);

        // Uses the activity-level listener below so taps anywhere on content toggle the toolbars.
        gestDetector = new GestureDetector(getApplicationContext(), mOnGestureListener);

        layout_top = (LinearLayout) findViewById(R.id.layout_top);
        layout_center = (LinearLayout) findViewById(R.id.layout_center);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
        layout_comment.setOnClickListener(this);
        txt_comment_count = (TextView) findViewById(R.id.txt_comment_count);
        txt_comment_count.setText("0");
        layout_like = (LinearLayout) findViewById(R.id.layout_like);
        layout_like.setOnClickListener(this);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        txt_liked_count = (TextView) findViewById(R.id.txt_liked_count);
        txt_liked_count.setText("0");
        btn_toon_prev = (ImageButton) findViewById(R.id.btn_toon_prev);
        btn_toon_next = (ImageButton) findViewById(R.id.btn_toon_next);
        btn_toon_prev.setOnClickListener(this);
        btn_toon_next.setOnClickListener(this);

        /*
         * 측면 메뉴 셋팅
         * 
         */
        view_close = findViewById(R.id.view_close);
        view_close.setOnClickListener(this);
        // The side-menu panel starts hidden; showSideMenu opens it and view_close closes it.
        layout_center.setVisibility(View.GONE);
        
        // Side-menu groups; filled with four entries further down before any data arrives.
        mItems = new ArrayList<Object>();
        list = (FloatingGroupExpandableListView)findViewById(R.id.expandableListView);

        adapter = new SideMenuAdapter(ToonViewActivity.this, mItems);
        wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        // The list is given the wrapper rather than the adapter itself; notifications go to the
        // inner adapter.
        list.setAdapter(wrapperAdapter);
        

        /*
        추천 뷰
         */
        layout_bottom_recommend = (LinearLayout) findViewById(R.id.layout_bottom_recommend);
        layout_bottom_recommend.setOnClickListener(this);
        // Hidden until message 101 reveals it at the bottom of a webtoon that has a
        // recommendation.
        layout_bottom_recommend.setVisibility(View.GONE);
        iv_recommend = (ImageView) findViewById(R.id.iv_recommend);
        txt_recommend_name = (TextView) findViewById(R.id.txt_recommend_name);
        txt_recommend_writers = (TextView) findViewById(R.id.txt_recommend_writers);
        txt_recommend_likecount = (TextView) findViewById(R.id.txt_recommend_likecount);
        txt_recommend_hash_tag = (TextView) findViewById(R.id.txt_recommend_hash_tag);


        /*
        코믹스 설정
         */
        btn_viewer_left = (Button) findViewById(R.id.btn_viewer_left);
        btn_viewer_right = (Button) findViewById(R.id.btn_viewer_right);
        // Comics controls start hidden; loadToonViewData shows them only for comics-style books.
        btn_viewer_left.setVisibility(View.GONE);
        btn_viewer_right.setVisibility(View.GONE);
        btn_viewer_left.setOnClickListener(this);
        btn_viewer_right.setOnClickListener(this);

        layout_seekbar = (LinearLayout) findViewById(R.id.layout_seekbar);
        layout_seekbar.setVisibility(View.GONE);
        seekbar_comics = (SeekBar) findViewById(R.id.seekbar_comics);
        seekbar_comics.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        viewpager_comics = (ViewPager) findViewById(R.id.viewpager_comics);
        viewpager_comics.setVisibility(View.GONE);
        // Returns true only when the gesture detector reports the event handled, otherwise the
        // pager still receives the touch for swiping.
        viewpager_comics.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestDetector.onTouchEvent(event))
                    return true;
                return false;
            }
        });

        txt_toon_comics_left_page= (TextView) findViewById(R.id.txt_toon_comics_left_page);
        txt_toon_comics_center_page = (TextView) findViewById(R.id.txt_toon_comics_center_page);
        txt_toon_comics_right_page= (TextView) findViewById(R.id.txt_toon_comics_right_page);


        // ViewPager 설정
        //
        mViewPagerAdapter = new ViewPagerAdapter(getApplicationContext());
        // The adapter reads mEpisodeHomeData directly, so until the first load getCount is 0 and
        // the pager stays empty.
        viewpager_comics.setAdapter(mViewPagerAdapter);

        ViewPagerOnPageChangeListener listener = new ViewPagerOnPageChangeListener();
        viewpager_comics.addOnPageChangeListener(listener);

        /*
         * 웹/코믹스 뷰
         */
        webview = (ObservableWebView) findViewById(R.id.webview);
        // Transparent colour is then overridden by a placeholder drawable, which shows behind the
        // page until its images paint.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setBackgroundResource(R.drawable.dumb_episode);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // setDisplayZoomControls exists only from API 11, so older devices keep the default zoom
        // buttons.
        if (android.os.Build.VERSION.SDK_INT >= 11)
            webview.getSettings().setDisplayZoomControls(false);

        // Same pattern as the pager: taps go to the gesture detector first, and scrolls and zooms
        // still reach the WebView when it does not consume them.
        webview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestDetector.onTouchEvent(event))
                    return true;
                return false;
            }
        });



        // Hardware layer is requested only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Runs on every WebView scroll to hide the toolbars and to toggle the recommendation panel
        // at the page bottom.
        webview.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                // Content height is reported in CSS pixels, so it is multiplied by the current
                // scale to compare with scroll offsets in view pixels; 2000 at scale 1.5 gives
                // 3000.
                int contentHeight = (int) Math.floor(webview.getContentHeight() * webview.getScale());
                if (webview.getScrollY() > 0) {
                    hideToolbar();
                }
                // Maximum scroll offset: with content 3000 and view height 1200 the bottom is
                // reached at t equal to 1800, which then posts message 101.
                int bottom = contentHeight -  webview.getHeight();
                // The equality test means the panel appears only when the scroll position lands
                // exactly on the last offset; any other position posts 102 and hides it.
                if (bottom == t) {//页面滑到了底部
                    if (webview.getScrollY() > 0) {
                        mHandler.sendEmptyMessage(101);
                    }
                }else{
                    mHandler.sendEmptyMessage(102);
                }
            }
        });

        // After the HTML finishes loading the progress is dismissed and a guide step is scheduled
        // two seconds later.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                //로딩 끝난 시점
                mHandler.sendEmptyMessageDelayed(103, 2000);

                dismissProgress();

            }

        });

        // Four side-menu groups are created; SideMenuData ignores its argument, so null is passed.
        for(int i =0; i < 4; i++){
            SideMenuData data = new SideMenuData(null);
            mItems.add(data);
        }

        // The episode to open arrives as a serialized IntentEpisodeHomeData; isUseGoldenKey
        // defaults to false when absent.
        Intent intent = getIntent();

        // Without the extra, no request is made and the screen stays empty; later actions that
        // read mIntentEpisodeHomeData would then see null.
        if(intent.hasExtra("IntentEpisodeHomeData")==false){
            Toast toast = Toast.makeText(getApplicationContext(), "IntentEpisodeHomeData is Null", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else {

            // This object is later mutated by loadToonViewData, so it always names the episode a
            // refresh should reload.
            mIntentEpisodeHomeData = (IntentEpisodeHomeData) intent.getSerializableExtra("IntentEpisodeHomeData");
            Boolean isUseGoldenKey = intent.getBooleanExtra("isUseGoldenKey", false);


            // First load of the episode, passing the golden-key choice made by the caller.
            setToonRefresh(isUseGoldenKey);
        }

    }

    /**
     * Reload without using a golden key; used after a payment returns or PaymentProcess allows
     * viewing.
     */
    private void setToonRefresh(){
        setToonRefresh(false);
    }
    /**
     * This reloads the episode given in the opening intent, or the charged episode loaded since
     * (loadToonViewData points the intent data at it).
     */
    private void setToonRefresh(Boolean isUseGoldenKey){
        // Book id, season id, book name and episode id all come from the intent data, which
        // loadToonViewData updates for charged episodes.
        request(mIntentEpisodeHomeData.bookHomeData.bookId, mIntentEpisodeHomeData.bookHomeData.seasonId, mIntentEpisodeHomeData.bookHomeData.bookName, mIntentEpisodeHomeData.episodeListData.episodeId, isUseGoldenKey);
    }

    /**
     * Slides the comment guide in from one own-height below its place over 500 ms; two seconds
     * after it ends, the guide is marked seen and hidden and the like guide may follow.
     */
    private Animation outToTopAnimation() {

        // From-Y of 1.0 relative to self starts the view one full height lower; to-Y 0.0 ends in
        // its layout position, with X fixed at 0.
        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);


        // you can change the value of Animation duration
        slideUp.setDuration(500 * 1);
        // Accelerating interpolator makes the slide start slowly and speed up into place.
        slideUp.setInterpolator(new AccelerateInterpolator());

        slideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The two-second delay keeps the message readable before it is dismissed and the
                // next step is chained.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        // The flag check skips saving when a tap on the comment area already
                        // marked this guide seen and hid it.
                        if (getPreferencesTutorial("ToonViewComment") == false) {
                            savePreferencesTutorial("ToonViewComment", true);
                            layout_tutoial.setVisibility(View.GONE);
                        }
                        // Chains to the like guide unless it was seen already or is on screen,
                        // which prevents starting the same animation twice.
                        if(getPreferencesTutorial("ToonViewLike") == false && layout_tutoial_like.getVisibility() != View.VISIBLE) {
                            layout_tutoial_like.setVisibility(View.VISIBLE);
                            layout_tutoial_like.startAnimation(outToTopAnimationLike());
                        }

                    }

                }, 2000);

            }
        });

        return slideUp;

    }

    /**
     * Same slide-in for the like guide; after two seconds it is marked seen and hidden, and the
     * page guide follows only for comics-style books.
     */
    private Animation outToTopAnimationLike() {

        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);


        // you can change the value of Animation duration
        slideUp.setDuration(500 * 1);
        slideUp.setInterpolator(new AccelerateInterpolator());

        slideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Unlike the comment step, this saves the flag without checking it first, so it is
                // written again even if a tap already saved it.
                new Handler().postDelayed(new Runnable() {

                    public void run() {

                        // Persisting the flag before hiding means the like guide will not show
                        // again on later episodes or launches.
                        savePreferencesTutorial("ToonViewLike", true);
                        layout_tutoial_like.setVisibility(View.GONE);
                        // The page-swipe guide applies only to the pager, so webtoon-style books
                        // stop the chain here.
                        if(mIntentEpisodeHomeData.bookHomeData.getWebToonType() == false && getPreferencesTutorial("ToonViewPage") == false) {
                            layout_tutoial_page.setVisibility(View.VISIBLE);
                            layout_tutoial_page.startAnimation(outToTopAnimationPage());
                        }


                    }

                }, 2000);

            }
        });

        return slideUp;

    }

    /**
     * Last step of the guide chain; two seconds after sliding in, the page guide is marked seen
     * and hidden, with nothing chained after it.
     */
    private Animation outToTopAnimationPage() {

        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);


        // you can change the value of Animation duration
        slideUp.setDuration(500 * 1);
        slideUp.setInterpolator(new AccelerateInterpolator());

        slideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                new Handler().postDelayed(new Runnable() {

                    public void run() {

                        // A seek-bar drag may already have marked this guide seen and hidden it,
                        // in which case nothing is done.
                        if (getPreferencesTutorial("ToonViewPage") == false) {
                            savePreferencesTutorial("ToonViewPage", true);
                            layout_tutoial_page.setVisibility(View.GONE);
                        }

                    }

                }, 2000);

            }
        });

        return slideUp;

    }





    /**
     * Fetches one episode and passes it to loadToonViewData; the golden-key flag is forwarded to
     * the server request so a charged episode can be opened with a key.
     */
    private void request(long bookId, long seasonId, String bookName, long episodeId, Boolean isUseGoldenKey) {
        // The dismiss listener posts the first guide step only once for the life of the activity.
        // isFirstToolbarHide is also set by the first pager drag, so whichever happens first wins.
        showProgress(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissProgress();
                if (isFirstToolbarHide == false) {
                    isFirstToolbarHide = true;
                    mHandler.sendEmptyMessageDelayed(103, 2000);
                }
            }
        });



        RSHttpRequeter rSHttpRequeter;

        // A fresh requester is built per call with the application context, so the callback keeps
        // no link to a finished request.
        rSHttpRequeter = new RSHttpRequeter(getApplicationContext());

        // Response keys: next, previous and rows are optional objects, haveRecommand a flag and
        // recommand the recommendation body; a JSONException stops processing and dismisses
        // progress.
        rSHttpRequeter.RequestEpisodeHome(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    JSONObject previous = null;
                    JSONObject rows = null;
                    JSONObject next = null;


                    // Each section is read only when present and non-null, so EpisodeHomeData
                    // receives null for missing neighbours and the prev/next buttons are disabled.
                    if (jsonObject.isNull("next") == false)
                        next = jsonObject.getJSONObject("next");
                    if (jsonObject.isNull("previous") == false)
                        previous = jsonObject.getJSONObject("previous");
                    if (jsonObject.isNull("rows") == false)
                        rows = jsonObject.getJSONObject("rows");
                    // If the key is missing or null, isHaveRecommand keeps the value from the
                    // previously loaded episode.
                    if (jsonObject.isNull("haveRecommand") == false)
                        isHaveRecommand = jsonObject.getBoolean("haveRecommand");
                    // With a recommendation, pull-to-next is turned off and the panel at the page
                    // bottom becomes the end-of-episode action.
                    if (isHaveRecommand) {   // 다음화에는 추천이 있음
                        mRecommandData = new RecommandData(jsonObject.getJSONObject("recommand"));
                        setRecommendView();
                        // Disabled so pulling up at the bottom does not jump straight to the next
                        // episode while the recommendation panel is meant to be seen.
                        mSwipyRefreshLayout.setEnabled(false);
                    } else {
                        mSwipyRefreshLayout.setEnabled(true);
                        mRecommandData = null;
                        isHaveRecommand = false;
                        // Hides any panel left over from a previous episode, since its data was
                        // just cleared.
                        mHandler.sendEmptyMessage(102);

                    }
                    // Built from the three sections; the detail of which fields come from which
                    // section lives in EpisodeHomeData.
                    final EpisodeHomeData episodeHomeData = new EpisodeHomeData(previous, rows, next);
                    // 성공 처리


                    loadToonViewData(episodeHomeData);


                } catch (JSONException e) {
                    // Parsing failed, so the episode on screen stays unchanged and only the
                    // progress is closed.
                    e.printStackTrace();
                    dismissProgress();
                } finally {
                    // Runs on success and on parse failure so the side menu is refreshed after
                    // every episode response.
                    adapter.notifyDataSetChanged();
                }
            }

            // A server error leaves the current episode on screen; only the progress indicator is
            // closed.
            @Override
            public void onError(JSONObject jsonObject) {
                // @TODO - 에라메세지 표시할것.
                dismissProgress();
            }
        }, bookId, seasonId, bookName, episodeId, isUseGoldenKey);
    }

    /**
     * Sends the desired new like state; the count and heart icon change only after the server
     * answers with a rows value.
     */
    private void requestLike(long episodeId, final Boolean isLiked) {

        showProgress();

        RSHttpRequeter rSHttpRequeter;

        rSHttpRequeter = new RSHttpRequeter(getApplicationContext());

        rSHttpRequeter.RequestLiked(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // Without rows nothing on screen changes, but the progress is still dismissed
                // below.
                if (jsonObject.has("rows")) {
                    try {
                        String likedCount = jsonObject.getString("rows");
                        txt_liked_count.setText(likedCount);
                        if (isLiked)
                            iv_like.setImageResource(R.drawable.hart_90_cl);
                        else
                            iv_like.setImageResource(R.drawable.hart_90);
                        // Stored so the next tap on the like area sends the opposite state.
                        mEpisodeHomeData.isLiked = isLiked;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Dismissed in every case after a result, including a failed JSON read.
                dismissProgress();
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // @TODO - 에러처리할것.
                dismissProgress();
            }
        }, episodeId, isLiked);
    }

    /**
     * Fills the bottom recommendation panel from mRecommandData; callers must set that field
     * first.
     */
    private void setRecommendView() {
        // The square thumbnail is loaded asynchronously through the shared image loader into the
        // panel's image view.
        mImageLoader.displayImage(mRecommandData.getSquareImageUrl(), iv_recommend);
        txt_recommend_name.setText(mRecommandData.name);
        txt_recommend_writers.setText(mRecommandData.writers);
        txt_recommend_likecount.setText(mRecommandData.likedCount);
        txt_recommend_hash_tag.setText(mRecommandData.hashTag);
    }

    /**
     * Chooses between the charge check and showing the episode; for a free episode it fills the
     * toolbars, picks the WebView or pager and starts loading images.
     */
    private void loadToonViewData(final EpisodeHomeData data) {

        // A charged episode is not shown; its ids replace the intent data so that setToonRefresh
        // reloads this very episode once payment or a golden key allows it.
        if (ChargeTypeUtils.getCharged(data.chargeType)) {
            // 유료 차감 대상임.
            dismissProgress();
            mIntentEpisodeHomeData.bookHomeData.seasonId = data.seasonId;
            mIntentEpisodeHomeData.episodeListData.episodeId = data.episodeId;
            // Single-argument form: its callbacks reload via setToonRefresh rather than moving to
            // a neighbour.
            requestEpisodeCharged(data.episodeId);
        } else {
            // Progress stays up two more seconds so images have time to start loading; the comics
            // prefetch may dismiss it sooner.
            new Handler().postDelayed(new Runnable() {

                public void run() {

                    dismissProgress();
                }

            }, 2000);

            // Guide steps are considered here only while the comment guide is unseen; if it is
            // already on screen the like guide is tried, then the page guide for comics.
            if (getPreferencesTutorial("ToonViewComment") == false) {
                // Shown directly on load as well as from message 103; the visibility check keeps
                // the two paths from starting the animation twice.
                if(layout_tutoial.getVisibility() != View.VISIBLE) {
                    layout_tutoial.setVisibility(View.VISIBLE);
                    layout_tutoial.startAnimation(outToTopAnimation());
                }else if(getPreferencesTutorial("ToonViewLike") == false ){
                    // Reached only while the comment guide is visible, so two guides can be on
                    // screen together.
                    if(layout_tutoial_like.getVisibility() != View.VISIBLE) {
                        layout_tutoial_like.setVisibility(View.VISIBLE);
                        layout_tutoial_like.startAnimation(outToTopAnimationLike());
                    }
                }else if(getPreferencesTutorial("ToonViewPage") == false && mIntentEpisodeHomeData.bookHomeData.getWebToonType() == false){
                    // No visibility check here, so the page guide's animation restarts if it was
                    // already showing.
                    layout_tutoial_page.setVisibility(View.VISIBLE);
                    layout_tutoial_page.startAnimation(outToTopAnimationPage());
                }
            }



            // Setting the field to null before notifying makes getCount return 0, which, with
            // POSITION_NONE, removes every page of the previous episode before the new data is
            // attached.
            mEpisodeHomeData = null;
            mViewPagerAdapter.notifyDataSetChanged();
            mEpisodeHomeData = data;

            // Analytics screen name combines the book and episode names, for example
            // Episode_Title_3.
            setTracker("Episode_" + data.bookName + "_" + data.episodeName);
            // 데이터 수신 및 처리
            txt_top_title_title.setText(data.bookName + "." + data.episodeName);
            // Selecting the title view lets a marquee-style ellipsis scroll if the layout defines
            // one.
            txt_top_title_title.setSelected(true);
            // Comment and like counts are shown as received from the server.
            txt_comment_count.setText(data.commentCount);

            if (data.isLiked) {
                iv_like.setImageResource(R.drawable.hart_90_cl);
            } else {
                iv_like.setImageResource(R.drawable.hart_90);
            }

            txt_liked_count.setText(data.likedCount);


            // Navigation buttons are enabled only for neighbours that exist and are marked for
            // display; this is what keeps the click handlers from reading null neighbour data.
            if(data.episodeHomePreviousData != null && data.episodeHomePreviousData.isDisplay == true)
                btn_toon_prev.setEnabled(true);
            else
                btn_toon_prev.setEnabled(false);

            // Same rule for the next episode; showNextEpisode also checks for null because the
            // pull-up gesture bypasses this button.
            if(data.episodeHomeNextData != null && data.episodeHomeNextData.isDisplay == true)
                btn_toon_next.setEnabled(true);
            else
                btn_toon_next.setEnabled(false);


            // Webtoon-style books scroll vertically in the WebView; everything else uses the pager
            // and seek bar.
            if (mIntentEpisodeHomeData.bookHomeData.getWebToonType()) {

                btn_viewer_left.setVisibility(View.GONE);
                btn_viewer_right.setVisibility(View.GONE);
                viewpager_comics.setVisibility(View.GONE);
                layout_seekbar.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);

                // Every image is scaled to the full page width, so each strip fills the screen
                // horizontally.
                String width = "100%";
                // 웹뷰 웹툰


                StringBuilder htmlS = new StringBuilder();
                // A viewport meta tag is written into the head before the image list.
                htmlS.append("<html><head>"
                        + "<meta name=\"viewport\"\"" + "content=\"width=\""
                        + " + 100% + " + "\" /></head>");
                // Zero margin and padding place the images edge to edge with no gaps.
                htmlS.append("<body style=\"margin: 0; padding: 0\" )>");


                // One div per content URL, in the order received, so the strips stack vertically
                // in reading order.
                for (int i = 0; i < data.contents.size(); i++) {

                    htmlS.append("<div><img width=\"" + width + "\"" + " src=\""
                            + data.contents.get(i) + "\" " + "/></div>");
                }

                // Without a recommendation, the page ends in a grey footer asking the reader to
                // scroll up again for the next episode, matching the pull-up refresh enabled in
                // request.
                if (isHaveRecommand == false) {
                    htmlS.append("<div style=\"background-color: #dcdcdc;\">");
                    htmlS.append("<div style=\"height:40px;\"></div>");
                    // The arrow image is read from the app's own drawables through the android_res
                    // file URL.
                    htmlS.append("<div><p><center><font size=\"8\" color=\"#666666\">" + getString(R.string.str_scroll_up_again_to_next_ep) + "</font></center></p><div style=\"height:20px\";></div><center><img src=\"file:///android_res/drawable/btn_ar_bright_b_cl.png\" style=\"width=\"45px\";height=\"45px\" ;align=\"middle\";\"></center></div>");
                    htmlS.append("<div style=\"height:50px\"></div>");
                    htmlS.append("</div>");
                }
                htmlS.append("</body></html>");

                // Loaded with a null base URL, so the content URLs must be absolute.
                webview.loadDataWithBaseURL(null, htmlS.toString(), "text/html", "UTF-8", null);

            } else {
                // Comics mode shows the side arrows, the pager and the seek bar and hides the
                // WebView.
                btn_viewer_left.setVisibility(View.VISIBLE);
                btn_viewer_right.setVisibility(View.VISIBLE);
                viewpager_comics.setVisibility(View.VISIBLE);
                layout_seekbar.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);

                // 코믹형 웹툰인 경우

                mViewPagerAdapter.notifyDataSetChanged();

                // Initial page label uses page 1 and the total count; isFirst also writes the
                // total and the separator.
                setComicsTextPage(1, mEpisodeHomeData.contents.size(), true);
                // Left-to-right books start at position 0; right-to-left books start at the
                // highest position, which shows the first image.
                if (mIntentEpisodeHomeData.bookHomeData.getPageFlipType()) {
                    seekbar_comics.setMax(mEpisodeHomeData.contents.size() - 1);
                    seekbar_comics.setProgress(0);
                    viewpager_comics.setCurrentItem(0, false);
                } else {
                    // Seek-bar range is 0 to size minus 1, one step per page; for 10 pages max is
                    // 9.
                    seekbar_comics.setMax(mEpisodeHomeData.contents.size() - 1);
                    // Setting the progress to size is above the max, so the bar clamps it to size
                    // minus 1 and its thumb sits at the right end.
                    seekbar_comics.setProgress(mEpisodeHomeData.contents.size());
                    // The pager likewise clamps position size to size minus 1, which for a
                    // reversed book holds image 0.
                    viewpager_comics.setCurrentItem(mEpisodeHomeData.contents.size(), false);
                }
                // Starts prefetching every image from index nComicsCount; the progress is
                // dismissed when the last finishes.
                comicsImageDownLoading();


            }
        }
    }

    // 코믹스 이미지를 순서대로 하나씩 미리 받아둠
    private void comicsImageDownLoading(){
        String imageUri = mEpisodeHomeData.contents.get(mEpisodeHomeData.nComicsCount);
        // Each completed load starts the next one, so images download strictly one at a time in
        // content order.
        mImageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // After the last index, the chain stops and the progress is closed; with 10 images
                // that is when nComicsCount is 9.
                if(mEpisodeHomeData.contents.size()-1 == mEpisodeHomeData.nComicsCount){
                    dismissProgress();
                }else{
                    // Only a completed load advances the counter, so a failed load ends the chain
                    // where it is.
                    mEpisodeHomeData.nComicsCount++;
                    comicsImageDownLoading();
                }
            }
        });
    }

    /**
     * Writes the page labels; left is the 1-based pager position and right the total, and the
     * total and separator are written only when isFirst is true.
     */
    private void setComicsTextPage(int left, int right, boolean isFirst){
        // 읽기 방향 설정
        if(mIntentEpisodeHomeData.bookHomeData.getPageFlipType()) {
            // Left-to-right reading: the left label shows the current page and the right the
            // total.
            txt_toon_comics_left_page.setText(Integer.toString(left));
            if(isFirst)
                txt_toon_comics_right_page.setText(Integer.toString(right));
        }
        else  {
            // Right-to-left reading counts from the other end: with 10 pages, pager position 9
            // gives left 10 and a label of 10 plus 1 minus 10, page 1, matching the image at index
            // 0.
            txt_toon_comics_right_page.setText(Integer.toString(mEpisodeHomeData.contents.size() + 1 - left));
            if(isFirst)
                txt_toon_comics_left_page.setText(Integer.toString(right));
        }

        // The separator direction mirrors the reading direction, a slash for left-to-right and a
        // backslash for right-to-left.
        if(isFirst) {
            if (mIntentEpisodeHomeData.bookHomeData.getPageFlipType())
                txt_toon_comics_center_page.setText(" / ");
            else
                txt_toon_comics_center_page.setText(" \\ ");
        }

    }


    /**
     * Only single taps are acted on; flings are left to the WebView or pager.
     */
    private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener(){

        // Returning false leaves fling handling to the underlying view.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        // A confirmed single tap, not the first tap of a double tap, toggles the toolbars, so
        // double-tap zoom does not flicker them.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            touchShowToolbar();
            return super.onSingleTapConfirmed(e);
        }
    };

    /**
     * Toggles the top and bottom bars together, and for comics also the side arrows and seek bar,
     * each group based on its own current visibility.
     */
    private void touchShowToolbar(){

        if(layout_top.getVisibility() == View.VISIBLE){
            layout_top.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
        }else{
            layout_top.setVisibility(View.VISIBLE);
            layout_bottom.setVisibility(View.VISIBLE);
        }

        //웹뷰 타입외에는 코믹스 형식 이므로 좌/우 버튼은 코믹스 형식이어야 한다.
        if(mIntentEpisodeHomeData.bookHomeData.getWebToonType() == false) {
            if (btn_viewer_left.getVisibility() == View.VISIBLE) {
                btn_viewer_left.setVisibility(View.GONE);
                btn_viewer_right.setVisibility(View.GONE);
                layout_seekbar.setVisibility(View.GONE);
            } else {
                btn_viewer_left.setVisibility(View.VISIBLE);
                btn_viewer_right.setVisibility(View.VISIBLE);
                layout_seekbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the bars and, for comics, the arrows and seek bar; safe to call repeatedly, as it is
     * on every WebView scroll.
     */
    private void hideToolbar(){

        if(layout_top.getVisibility() != View.GONE){
            layout_top.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
        }


        //웹뷰 타입외에는 코믹스 형식 이므로 좌/우 버튼은 코믹스 형식이어야 한다.
        if (mIntentEpisodeHomeData.bookHomeData.getWebToonType() == false) {
            if (btn_viewer_left.getVisibility() != View.GONE) {
                btn_viewer_left.setVisibility(View.GONE);
                btn_viewer_right.setVisibility(View.GONE);
                layout_seekbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inverse of hideToolbar, showing only what is hidden; used by message 104.
     */
    private void showToolbar(){

        if(layout_top.getVisibility() != View.VISIBLE){
            layout_top.setVisibility(View.VISIBLE);
            layout_bottom.setVisibility(View.VISIBLE);
        }

        //웹뷰 타입외에는 코믹스 형식 이므로 좌/우 버튼은 코믹스 형식이어야 한다.
        if(mIntentEpisodeHomeData.bookHomeData.getWebToonType() == false) {
            if (btn_viewer_left.getVisibility() != View.VISIBLE) {
                btn_viewer_left.setVisibility(View.VISIBLE);
                btn_viewer_right.setVisibility(View.VISIBLE);
                layout_seekbar.setVisibility(View.VISIBLE);

            }
        }
    }


    // 측면 메뉴
    private void  showSideMenu(){
        // Opening the panel refreshes the adapter, expands every group, shows the toolbars and
        // disables the WebView so it ignores touches behind the panel.
        if (layout_center.getVisibility() != View.VISIBLE) {
            adapter.notifyDataSetChanged();
            for(int i=0; i < wrapperAdapter.getGroupCount(); i++)
                list.expandGroup(i);
            layout_center.setVisibility(View.VISIBLE);
            // view_close or message 100 re-enables it when the panel closes.
            webview.setEnabled(false);
            layout_top.setVisibility(View.VISIBLE);
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches every registered button; most actions read mEpisodeHomeData and so depend on an
     * episode having loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom_recommend:
                // Opening is blocked when BaseLibrary.isAgeRestrict returns true for the
                // recommended book.
                if(BaseLibrary.isAgeRestrict(mRecommandData, this) == false) {
                    IntentBookHomeData data = new IntentBookHomeData(mRecommandData.bookId, mRecommandData.seasonId, mRecommandData.name);
                    Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                    intent.putExtra("IntentBookHomeData", data);
                    // CLEAR_TOP brings an existing DetailActivity forward and removes activities
                    // above it, and this viewer finishes as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            // Left title button closes the viewer; the right one opens the share chooser.
            case R.id.btn_top_title_left:
                finish();
                break;
            // The chosen package and activity names are handed to invokeApplication to pick a
            // sharing route.
            case R.id.btn_top_title_right:
                shareDialog(new ShareListener() {
                    @Override
                    public void onResult(String pkg, String activityInfo) {
                        invokeApplication(pkg, activityInfo);
                    }
                });
                break;
            // Closing the side menu re-enables the WebView disabled by showSideMenu.
            case R.id.view_close:
                layout_center.setVisibility(View.GONE);
                webview.setEnabled(true);
                break;
            case R.id.layout_comment: {
                // Tapping the comment area while its guide is showing counts as seeing it.
                if (layout_tutoial.getVisibility() == View.VISIBLE && getPreferencesTutorial("ToonViewComment") == false) {
                    savePreferencesTutorial("ToonViewComment", true);
                    layout_tutoial.setVisibility(View.GONE);
                }
                // CommentsActivity receives only the episode id of the episode on screen.
                Intent intent = new Intent(this, CommentsActivity.class);
                intent.putExtra("EpisodeId", mEpisodeHomeData.episodeId);
                // Request code 10103 makes onActivityResult reload the episode on screen on
                // RESULT_OK, which updates the comment count.
                startActivityForResult(intent, 10103);
                break;
            }
            case R.id.layout_like:
                // Same rule for the like guide; the tap still goes on to toggle the like.
                if (layout_tutoial_like.getVisibility() == View.VISIBLE && getPreferencesTutorial("ToonViewLike") == false) {
                    savePreferencesTutorial("ToonViewLike", true);
                    layout_tutoial_like.setVisibility(View.GONE);
                }
                // The like request runs only when isSignCheck() passes, and it sends the opposite
                // of the current state.
                if(isSignCheck())
                    requestLike(mEpisodeHomeData.episodeId, !mEpisodeHomeData.isLiked);
                break;
            // Previous episode: a charged one goes through the charge check; a rotation-type one
            // needs isSignCheck() to pass; any other opens directly.
            case R.id.btn_toon_prev:
                // 이전화 확인
                if(ChargeTypeUtils.getCharged(mEpisodeHomeData.episodeHomePreviousData.chargeType)) {
                    // isNext false makes the charge callbacks and payment return code lead to the
                    // previous episode.
                    if(isSignCheck())
                        requestEpisodeCharged(mEpisodeHomeData.episodeHomePreviousData.episodeId, false);
                }else if (!ChargeTypeUtils.getRotation(mEpisodeHomeData.episodeHomePreviousData.chargeType) || isSignCheck()){
                    // The golden-key flag is false because no charge applies here.
                    showToonPreviousView(false);
                }
                break;
            case R.id.btn_toon_next:
                showNextEpisode();
                break;
            case R.id.btn_viewer_left:
                // nPageComics is the pager position, kept in step by onPageSelected, so the arrow
                // moves one page from what is visible.
                if(mEpisodeHomeData.nPageComics > 0){
                    mEpisodeHomeData.nPageComics--;
                    viewpager_comics.setCurrentItem(mEpisodeHomeData.nPageComics, true);
                }else{
                    // At position 0 the message depends on direction: first page for
                    // left-to-right, last page for right-to-left books, since position 0 then
                    // holds the final image.
                    if(mIntentEpisodeHomeData.bookHomeData.getPageFlipType()) {
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_comics_first_page), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_comics_last_page), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            case R.id.btn_viewer_right:
                // The upper bound is size minus 1; with 10 pages the arrow stops at position 9 and
                // shows a toast instead.
                if(mEpisodeHomeData.nPageComics < mEpisodeHomeData.contents.size() - 1){
                    mEpisodeHomeData.nPageComics++;
                    viewpager_comics.setCurrentItem(mEpisodeHomeData.nPageComics, true);
                }else{
                    // At the top position the toast is reversed too: last page for left-to-right,
                    // first page for right-to-left books.
                    if(mIntentEpisodeHomeData.bookHomeData.getPageFlipType()) {
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_comics_last_page), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_comics_first_page), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the next button and the pull-up refresh, and follows the same charged, rotation
     * and free rules as the previous button.
     */
    private void showNextEpisode() {
        // Stops the pull-up spinner first so it never stays visible, whichever branch follows.
        mSwipyRefreshLayout.setRefreshing(false);
        // No next episode, or one with no chargeType, is treated as unavailable, and nothing happens.
        if(mEpisodeHomeData.episodeHomeNextData == null || mEpisodeHomeData.episodeHomeNextData.chargeType == null)
            return;

        // Charged next episode: after isSignCheck() passes, the charge check decides whether to
        // open, pay or use a golden key.
        if(ChargeTypeUtils.getCharged(mEpisodeHomeData.episodeHomeNextData.chargeType)){
                if(isSignCheck())
                    requestEpisodeCharged(mEpisodeHomeData.episodeHomeNextData.episodeId, true);
        }else if (ChargeTypeUtils.getRotation(mEpisodeHomeData.episodeHomeNextData.chargeType)){
            // Rotation-type episodes open without a charge check but still require isSignCheck()
            // to pass.
            if(isSignCheck())
                showToonNextView(false);
        }else
            showToonNextView(false);
    }

    /**
     * Shares the current episode's title, shared URL and square image through a route picked by
     * the target package.
     */
    private void invokeApplication(String packageName, String activityName) {
        String title = mEpisodeHomeData.bookName + "-" + mEpisodeHomeData.episodeName;
        String siteUrl = mEpisodeHomeData.sharedUrl;
        String imageUrl = mEpisodeHomeData.getSquareImageUrl();
        // The package name is matched by substring, so any Facebook or Twitter package takes its
        // dedicated route and all others use the generic share.
        if(packageName.contains("com.facebook"))
            ViewUtils.showFacebookShare(this, title, siteUrl, imageUrl);
        else if (packageName.contains("com.twitter"))
            ViewUtils.showTwitterEpShare(this, title, siteUrl, packageName, activityName);
        else
            ViewUtils.showShare(this, title, siteUrl, packageName, activityName);
    }



    /*
    유료 회차 체크
     */
    private void requestEpisodeCharged(final long episodeId) {
        // Charge check for the episode that loadToonViewData found charged; every outcome either
        // reloads it through setToonRefresh or sends the reader to payment.
        showProgress();

        RSHttpRequeter rSHttpRequeter;

        rSHttpRequeter = new RSHttpRequeter(getApplicationContext());

        // The response's paymentType is handed to PaymentProcess, which calls back one of four
        // outcomes.
        rSHttpRequeter.RequestEpisodeCharged(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // Progress closes before any dialog or reload; reload paths open their own
                // progress through request.
                dismissProgress();

                try {
                    String paymentType = jsonObject.getString("paymentType");

                    // PaymentProcess maps paymentType to a callback; this listener only decides
                    // what each outcome means for the current episode.
                    new PaymentProcess(getApplicationContext(), paymentType, new PaymentProcess.PaymentProcessListener() {
                        @Override
                        public void onShowToonView() {
                            // Viewing is allowed without extra steps, so the same episode is
                            // reloaded without a golden key.
                            setToonRefresh();
                        }

                        @Override
                        public void onShowPaymentView() {
                            // Request code 10104 makes onActivityResult reload the episode after a
                            // successful payment.
                            showPaymentView(episodeId);
                        }

                        @Override
                        public void onShowAlertAuto() {
                            // Offers a golden key: Redeem reloads with isUseGoldenKey true after a
                            // toast, while No opens payment instead.
                            showAlertDialog(null,
                                    getString(R.string.str_golden_key_use_message),
                                    getString(R.string.str_redeem),
                                    getString(R.string.str_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            // Reloads the same episode, asking the server to use a
                                            // golden key.
                                            setToonRefresh(true);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showPaymentView(episodeId);
                                        }
                                    });

                        }

                        @Override
                        public void onShowAlertFirst() {
                            // First-time prompt: Yes sends RequestChangeGoldenKey(true) and
                            // reloads with a golden key once it succeeds; No reloads with a golden
                            // key straight away.
                            showAlertDialog(null,
                                    getString(R.string.str_golden_key_use_first),
                                    getString(R.string.str_yes),
                                    getString(R.string.str_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showProgress();
                                            // A separate requester sends the golden-key setting
                                            // change; only its success reloads the episode.
                                            new RSHttpRequeter(getApplicationContext()).RequestChangeGoldenKey(new RSRequestResultListener() {
                                                @Override
                                                public void onResult(JSONObject jsonObject) {
                                                    dismissProgress();
                                                    // Reload happens only after the setting change
                                                    // succeeds; on error just the progress closes.
                                                    setToonRefresh(true);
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
                                            // The No button also reloads with isUseGoldenKey true,
                                            // skipping only the setting change.
                                            setToonRefresh(true);
                                        }
                                    });
                        }
                    });

                } catch (JSONException e) {
                    // A missing paymentType ends here with progress already dismissed and nothing
                    // else shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, episodeId);
    }

    /*
    유료 회차 체크
     */
    private void requestEpisodeCharged(final long episodeId, final boolean isNext) {
        // Charge check for a neighbour episode; isNext tells every outcome whether to open the
        // next or previous episode and which payment request code to use.
        showProgress();

        RSHttpRequeter rSHttpRequeter;

        rSHttpRequeter = new RSHttpRequeter(getApplicationContext());

        rSHttpRequeter.RequestEpisodeCharged(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();

                try {
                    String paymentType = jsonObject.getString("paymentType");

                    // Same four PaymentProcess outcomes as the single-argument form, but each
                    // navigates to a neighbour instead of reloading.
                    new PaymentProcess(getApplicationContext(), paymentType, new PaymentProcess.PaymentProcessListener() {
                        @Override
                        public void onShowToonView() {
                            // Free to view now, so the neighbour opens without a golden key.
                            if(isNext)
                                showToonNextView(false);
                            else
                                showToonPreviousView(false);
                        }

                        @Override
                        public void onShowPaymentView() {
                            // Payment is started with code 10101 for next or 10102 for previous,
                            // so onActivityResult opens the right neighbour.
                            showPaymentView(episodeId, isNext);
                        }

                        @Override
                        public void onShowAlertAuto() {
                            showAlertDialog(null,
                                    getString(R.string.str_golden_key_use_message),
                                    getString(R.string.str_redeem),
                                    getString(R.string.str_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            // Opens the neighbour with isUseGoldenKey true after
                                            // the redeem toast.
                                            if(isNext)
                                                showToonNextView(true);
                                            else
                                                showToonPreviousView(true);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showPaymentView(episodeId, isNext);
                                        }
                                    });

                        }

                        @Override
                        public void onShowAlertFirst() {
                            showAlertDialog(null,
                                    getString(R.string.str_golden_key_use_first),
                                    getString(R.string.str_yes),
                                    getString(R.string.str_no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showProgress();
                                            // Navigation happens only once the golden-key setting
                                            // change succeeds.
                                            new RSHttpRequeter(getApplicationContext()).RequestChangeGoldenKey(new RSRequestResultListener() {
                                                @Override
                                                public void onResult(JSONObject jsonObject) {
                                                    dismissProgress();
                                                    if(isNext)
                                                        showToonNextView(true);
                                                    else
                                                        showToonPreviousView(true);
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
                                            // As in the single-argument form, declining the first
                                            // prompt still opens the neighbour with a golden key.
                                            if(isNext)
                                                showToonNextView(true);
                                            else
                                                showToonPreviousView(true);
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
        }, episodeId);
    }


    // 이전화 이동
    private void showToonPreviousView(Boolean isUseGoldenKey) {
        // The book id stays the opening book's; season, name and episode id come from the
        // neighbour data, so moving can cross seasons.
        request(mIntentEpisodeHomeData.bookHomeData.bookId, mEpisodeHomeData.episodeHomePreviousData.seasonId, mEpisodeHomeData.episodeHomePreviousData.bookName, mEpisodeHomeData.episodeHomePreviousData.episodeId, isUseGoldenKey);
    }

    /**
     * Mirror of showToonPreviousView using the next-episode data; callers check it is non-null
     * first.
     */
    private void showToonNextView(Boolean isUseGoldenKey) {
        request(mIntentEpisodeHomeData.bookHomeData.bookId, mEpisodeHomeData.episodeHomeNextData.seasonId, mEpisodeHomeData.episodeHomeNextData.bookName, mEpisodeHomeData.episodeHomeNextData.episodeId, isUseGoldenKey);
    }


    // 결제 화면으로 전환
    private void showPaymentView(long episodeId, Boolean isNext){
        // PaymentActivity receives only the episode id; the request code carries which neighbour
        // to open afterwards.
        Intent mIntent = new Intent(this, PaymentActivity.class);
        mIntent.putExtra("episodeId", episodeId);

        // 10101 leads to the next episode and 10102 to the previous one on RESULT_OK.
        if(isNext)
            startActivityForResult(mIntent, 10101);
        else
            startActivityForResult(mIntent, 10102);
    }

    /**
     * Payment for the current charged episode; code 10104 reloads it on success.
     */
    private void showPaymentView(long episodeId){
        Intent mIntent = new Intent(this, PaymentActivity.class);
        mIntent.putExtra("episodeId", episodeId);

        startActivityForResult(mIntent, 10104);
    }

    /**
     * Acts only on RESULT_OK, so cancelling payment or comments leaves the current episode on
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes: 10101 next, 10102 previous, 10103 reload after comments, 10104 reload after
        // paying for the current episode.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // Payment for the next episode succeeded, so it opens without a golden key.
                case 10101:
                    showToonNextView(false);
                    break;
                case 10102:
                    showToonPreviousView(false);
                    break;
                case 10103:
                    // Reloads the episode on screen using its own season, name and id, with the
                    // book id from the intent data.
                    request(mIntentEpisodeHomeData.bookHomeData.bookId, mEpisodeHomeData.seasonId, mEpisodeHomeData.bookName, mEpisodeHomeData.episodeId, false);
                    break;
                case 10104:
                    setToonRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /* ViewPager */
    private class ViewPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        /**
         * The inflater is taken from the application context passed in onCreate.
         */
        public ViewPagerAdapter(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        // 삭제
        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            // Removes the page view added in instantiateItem; the pager passes back the view
            // returned there.
            container.removeView((View) object);
        }

        // 강제 업데이트
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page stale on each notifyDataSetChanged, so all pages are
            // rebuilt when a new episode loads.
            return POSITION_NONE;
        }

        // 사이즈 얻기
        @Override
        public int getCount() {
            // Zero while no episode is loaded, which is how loadToonViewData empties the pager.
            return mEpisodeHomeData == null ? 0 : mEpisodeHomeData.contents.size();
        }

        /**
         * Each page holds one zoomable image; its URL index depends on reading direction.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            v = mInflater.inflate(R.layout.pager_toon_comics, null);
            String url = "";
            // Left-to-right maps position to the same index; right-to-left reverses it, so with 5
            // pages position 0 shows index 4 and position 4 shows index 0.
            if(mIntentEpisodeHomeData.bookHomeData.getPageFlipType())
                url = mEpisodeHomeData.contents.get(position);
            else
                url = mEpisodeHomeData.contents.get(getCount() - 1 - position);

            ZoomImageView iv_toon_comics = (ZoomImageView) v.findViewById(R.id.iv_toon_comics);
            iv_toon_comics.setOnClickListener(mComicsImageOnClickListener);
            mImageLoader.displayImage(url, iv_toon_comics);

            // Added at index 0 of the container; the pager matches pages by the returned object,
            // not by child order.
            container.addView(v, 0);

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Taps on the zoom view do not reach the pager's gesture detector, so the image toggles
         * the toolbars itself.
         */
        private View.OnClickListener mComicsImageOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchShowToolbar();
            }
        };

    }

    /**
     * Keeps the pager and page labels in step with the seek bar; its progress equals the pager
     * position.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move the pager; setProgress from onPageSelected reports fromUser
            // false, which prevents a feedback loop.
            if(fromUser) {
                if(layout_tutoial_page.getVisibility() == View.VISIBLE && getPreferencesTutorial("ToonViewPage") == false){
                    savePreferencesTutorial("ToonViewPage", true);
                    layout_tutoial_page.setVisibility(View.GONE);
                }
                // Jumps without animation while dragging and labels the page as progress plus 1,
                // so progress 4 shows page 5.
                viewpager_comics.setCurrentItem(progress, false);
                setComicsTextPage(progress + 1, 0, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // On release the pager is set again with animation to the final position.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            viewpager_comics.setCurrentItem(seekBar.getProgress(), true);
            setComicsTextPage(seekBar.getProgress() + 1, 0, false);
        }
    };


    /**
     * Follows pager movement to update the seek bar, the labels and nPageComics, and to fire the
     * first guide step.
     */
    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The first drag of more than one pixel, if no dismiss has done so yet, marks the
            // first step done and posts message 103 at once.
            if(positionOffsetPixels > 1 && isFirstToolbarHide == false){
                isFirstToolbarHide = true;
                mHandler.sendEmptyMessage(103);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored so the arrow buttons step from the page the reader actually reached by
            // swiping.
            mEpisodeHomeData.nPageComics = position;
            // Programmatic progress updates are ignored by the seek-bar listener, so this does not
            // move the pager again.
            seekbar_comics.setProgress(position);
            setComicsTextPage(position + 1, 0, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    // 측면 메뉴 //
    class SideMenuAdapter extends BaseExpandableListAdapter{

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;

        /**
         * View holders are kept in fields and reassigned on each getView call; only the holder
         * tagged on each row view matters.
         */
        private ViewHolder mViewHolder = null;
        private ChildListViewHolder mChildListViewHolder;


        /**
         * The list argument is not stored; counts and items are read from the activity's mItems
         * list.
         */
        public SideMenuAdapter(Context context, ArrayList<Object> parentList) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Caches the thumbnail, episode text and current-episode marker of a child row.
         */
        class ChildListViewHolder{
            ImageView imageView = null;
            TextView txt_episode = null;
            ImageView iv_current = null;

        }

        class ViewHolder{
            TextView txt_title = null;

        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getGroupCount()
         */
        @Override
        public int getGroupCount() {
            // One group per mItems entry; onCreate adds four.
            return mItems.size();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getGroup(int)
         */
        @Override
        public Object getGroup(int groupPosition) {
            // Entries are assumed to be SideMenuData; the group object is its season string.
            return ((SideMenuData) mItems.get(groupPosition)).season;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getGroupId(int)
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
         * android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            // 부모 뷰

            View v = convertView;
            // New rows are inflated and tagged with a holder; recycled rows reuse the tagged
            // holder, so the bold font is applied once per view.
            if(v == null) {
                v = mLayoutInflater.inflate(R.layout.ex_row_toon_parent, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
                SRFontUtils.setFontBold(mContext, mViewHolder.txt_title);
                v.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder) v.getTag();
            }

            // Title is built from the position, not the season field: group 0 shows "Season 1".
            mViewHolder.txt_title.setText("Season " + Integer.toString(groupPosition +1));
            return v;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's children are the strings in its SideMenuData list, three per entry.
            return ((SideMenuData) mItems.get(groupPosition)).arrayList
                    .size();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getChild(int, int)
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((SideMenuData) mItems.get(groupPosition)).arrayList
                    .get(childPosition);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getChildId(int, int)
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#getChildView(int, int,
         * boolean, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            // Children are cast to String, matching the values SideMenuData adds.
            String child = (String) getChild(groupPosition,
                    childPosition);
             
            // Same inflate-or-reuse pattern as the group rows, with fonts set once per new view.
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.ex_row_toon_child, parent, false);
                mChildListViewHolder = new ChildListViewHolder();
                mChildListViewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
                mChildListViewHolder.txt_episode = (TextView)convertView.findViewById(R.id.txt_episode);
                mChildListViewHolder.iv_current = (ImageView)convertView.findViewById(R.id.iv_current);
                SRFontUtils.setFontBold(mContext, mChildListViewHolder.txt_episode);
                convertView.setTag(mChildListViewHolder);
            }else{
                mChildListViewHolder = (ChildListViewHolder) convertView.getTag();
            }

            // 뷰 데이터 설정
            mImageLoader.displayImage("https://images.toonhost.example/chapter/thumb_square/25t16322/\uc15c\ub85d_004_292x292.jpg", mChildListViewHolder.imageView);

            return convertView;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.ExpandableListAdapter#hasStableIds()
         */
        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.widget.ExpandableListAdapter#isChildSelectable(int, int)
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected.
            return false;
        }

    }

    /**
     * One side-menu group: a season label and its list of child items.
     */
    class SideMenuData {
        String season = null;
        ArrayList<Object> arrayList = null;
        
        /**
         * The JSON argument is not read; every instance gets season "1" and three "ww" children.
         */
        SideMenuData(JSONObject jsonObject){
            season = "1";
            arrayList = new ArrayList<Object>();
            arrayList.add("ww");
            arrayList.add("ww");
            arrayList.add("ww");
            
        }
        
    }
}
