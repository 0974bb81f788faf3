/*
 * Hosts the app's bottom-tab screen. onCreate creates five tab fragments and adds them all to one
 * container, and showFragment(FRG_KIND) switches tabs by hiding every fragment and showing one.
 * Sub-screens pushed through showFragment(BaseFragment) go onto the back stack and are tracked in
 * mCurrentFragment; a tab switch or a back press pops one of them. Push intents that carry
 * "deepLink" and "sub" extras choose the tab on the first onResume or in onNewIntent. The
 * notification badge is updated through posted Handler runnables, and activity results are
 * forwarded to the current tab's fragment.
 */
package com.bravelor.spottoon.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseApplication;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.comments.CommentsActivity;
import com.bravelor.spottoon.detail.BookHomeData;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.myaccount.InviteFriendsActivity;
import com.bravelor.spottoon.myaccount.MyAccountFragment;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.mylibrary.MyLibraryFragment;
import com.bravelor.spottoon.notification.NotificationFragment;
import com.bravelor.spottoon.playservice.RSBadgeUtil;
import com.bravelor.spottoon.search.SearchFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * One constant per tab; showFragment, setTabSelected and onActivityResult switch on it to pick
     * the matching fragment and tab view.
     */
    public  enum FRG_KIND{HOME, MYLIB, SEARCH, NOTI, MYACCOUNT}

    String TAG = "MainActivity";

    /**
     * Created once in onCreate and kept for the activity's life. checkPushData and onClick write
     * deepLinkSubView on three of these fragments, so they must already be set when either of
     * those methods runs.
     */
    MainFragment            mMainFragment           = null;
    MyLibraryFragment       mMyLibraryFragment      = null;
    SearchFragment          mSearchFragment         = null;
    NotificationFragment    mNotificationFragment   = null;
    MyAccountFragment       mMyAccountFragment      = null;

	FragmentManager mFragmentManager;
	
	/**
	 * The tab fragment last shown by showFragment(FRG_KIND); it is read only through
	 * getCurrentFragment.
	 */
	BaseFragment mCurFragment;
	/**
	 * Holds the same five fragments in FRG_KIND order; showFragment(FRG_KIND) walks this list to
	 * hide every tab before it shows one.
	 */
	ArrayList<BaseFragment> mFragmentArr;
	/**
	 * Set by the first back press on a root tab and cleared by a runnable posted 2000 ms later, so
	 * only a second press inside that window exits.
	 */
	boolean doubleBackToExitPressedOnce = false;

    RelativeLayout          mTabHome                = null;
    RelativeLayout          mTabMyLib               = null;
    RelativeLayout          mTabSearch              = null;
    RelativeLayout          mTabNoti                = null;
    /**
     * Second clickable view for notifications; onClick routes its id to the same case as mTabNoti.
     * It is not in the deselect lists, so its selected state is never changed here.
     */
    RelativeLayout          mTabNotiBtn             = null;
    RelativeLayout          mTabMyaccount           = null;
    private NotificationManager mNotificationManager;

    /**
     * Starts as HOME, so a signed-out first onResume opens Home. It also decides which fragment
     * receives onActivityResult.
     */
    FRG_KIND                mCurrentTab             = FRG_KIND.HOME;
    /**
     * Makes the initial tab choice in onResume run only once, so later resumes, for example on
     * return from a detail activity, keep the user's tab.
     */
    boolean isFirstLoading = true;


    /**
     * Runs when the already-running activity gets a new intent. An unrecognised intent leaves the
     * current tab unchanged here, unlike the first onResume, which falls back to MYLIB.
     */
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        checkPushData(intent);

    }

    /**
     * Maps the "deepLink" extra to a tab, stores the "sub" extra on that tab's fragment and
     * switches to that tab. It returns false when the extra is missing or unmatched; a null
     * deepLink fails every check because each comparison calls equals on the string literal.
     * Example: deepLink "MyLibraryFragment" with sub "x" sets mMyLibraryFragment.deepLinkSubView
     * to "x", shows MYLIB and returns true.
     */
    private boolean checkPushData(Intent intent){
        boolean isHandled = true;
        String deepLink = intent.getStringExtra("deepLink");
        String subView = intent.getStringExtra("sub");
        if("MainFragment".equals(deepLink)){
            // The sub view is stored before showFragment runs, so it is already in place when
            // showFragment calls initDelayed on the fragment.
            mMainFragment.deepLinkSubView = subView;
            mCurrentTab = FRG_KIND.HOME;
            showFragment(mCurrentTab);
        }
        else if("MyLibraryFragment".equals(deepLink)){
            mMyLibraryFragment.deepLinkSubView = subView;
            mCurrentTab = FRG_KIND.MYLIB;
            showFragment(mCurrentTab);
        }
        else if("mMyAccountFragment".equals(deepLink)){
            mMyAccountFragment.deepLinkSubView = subView;
            mCurrentTab = FRG_KIND.MYACCOUNT;
            showFragment(mCurrentTab);
        }
        else
        {
            isHandled = false;
        }
        return isHandled;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    private void showEvent(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * A stored customer id of 0 counts as signed out, so the user is sent to sign in instead of to
     * the invite screen.
     */
    private void showInviteActivity(){
        if(SignInData.getCustomerId(BaseApplication.getInstance().getApplicationContext())== 0){
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, InviteFriendsActivity.class);
            startActivity(intent);
        }
    }

    private void showCommentsActivity(long episode_id){
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("EpisodeId", episode_id);
        startActivity(intent);
    }

    /**
     * The URL is wrapped in IntentBookHomeData and passed under the key "IntentBookHomeData" for
     * DetailActivity to read.
     */
    private void showDetailActivity(String url){
        IntentBookHomeData bookHomeData = new IntentBookHomeData(url);
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("IntentBookHomeData", bookHomeData);
        startActivity(intent);
    }

    private void showToonActivity(String url){
        // The same URL builds both the book and the episode-list data, and IntentEpisodeHomeData
        // combines them into one extra.
        BookHomeData bookHomeData = new BookHomeData(url);
        EpisodeListData episodeListData = new EpisodeListData(url);
        Intent intent = new Intent(this, ToonViewActivity.class);
        IntentEpisodeHomeData episodeHomeData = new IntentEpisodeHomeData(bookHomeData,episodeListData);
        intent.putExtra("IntentEpisodeHomeData", episodeHomeData);
        startActivity(intent);
    }
    /**
     * Registers this activity with the application and starts an asynchronous auto sign-in when
     * the user is signed in. It then binds the six tab views and adds all five fragments in one
     * transaction. Nothing is hidden here; the first showFragment call from onResume hides every
     * fragment but one.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		BaseApplication.getInstance().setMainActivity(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // The current push token is sent along with the stored credentials, so the sign-in request
        // carries it to the server.
        String pushToken = getPreferencesPushToken();
        if(isSign ())
        {
            String email = SignInData.getEmail(getApplicationContext());
            String password = SignInData.getPassword(getApplicationContext());
            String channel = SignInData.getJoinChannel(getApplicationContext());
            requestAutoSignIn(email, password, channel, pushToken);
        }

		mTabHome = (RelativeLayout) findViewById(R.id.layout_tab_home);
		mTabMyLib = (RelativeLayout) findViewById(R.id.layout_tab_mylib);
		mTabSearch = (RelativeLayout) findViewById(R.id.layout_tab_search);
		mTabNoti = (RelativeLayout) findViewById(R.id.layout_tab_noti);
        mTabNotiBtn = (RelativeLayout) findViewById(R.id.layout_tab_noti_btn);
		mTabMyaccount = (RelativeLayout) findViewById(R.id.layout_tab_myaccount);

		mTabHome.setOnClickListener(this);
		mTabMyLib.setOnClickListener(this);
		mTabSearch.setOnClickListener(this);
		mTabNoti.setOnClickListener(this);
        mTabNotiBtn.setOnClickListener(this);
		mTabMyaccount.setOnClickListener(this);

		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

		mMainFragment = new MainFragment();
		mMyLibraryFragment = new MyLibraryFragment();
		mSearchFragment = new SearchFragment();
		mNotificationFragment = new NotificationFragment();
		mMyAccountFragment = new MyAccountFragment();

		// All five fragments share the layout_center container and sit on top of one another; only
		// hide and show in showFragment(FRG_KIND) decide which one is visible.
		fragmentTransaction.add(R.id.layout_center, mMainFragment);
		fragmentTransaction.add(R.id.layout_center, mMyLibraryFragment);
		fragmentTransaction.add(R.id.layout_center, mSearchFragment);
		fragmentTransaction.add(R.id.layout_center, mNotificationFragment);
		fragmentTransaction.add(R.id.layout_center, mMyAccountFragment);
		
		fragmentTransaction.commit();
		
		mFragmentArr = new ArrayList<BaseFragment>();
		mFragmentArr.add(mMainFragment);
		mFragmentArr.add(mMyLibraryFragment);
		mFragmentArr.add(mSearchFragment);
		mFragmentArr.add(mNotificationFragment);
		mFragmentArr.add(mMyAccountFragment);
		

	}

    /**
     * Builds a notification that reopens this activity. SINGLE_TOP with CLEAR_TOP brings an
     * existing instance forward and delivers the intent to onNewIntent instead of creating a new
     * one. Request code 0 with FLAG_UPDATE_CURRENT makes the latest extras replace those of an
     * earlier pending intent. The fixed id 1 makes each notification replace the previous one, and
     * any exception is printed and swallowed.
     */
    private void sendNotification(String message, String deepLink) {

        try{
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("u",deepLink);

            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText(message);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            Notification n = mBuilder.build();
            mNotificationManager.notify(1, n);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * On success, the customer id held in SignInData at that moment is passed as a string to
     * Appboy changeUser, so later analytics are tied to that account. Errors are ignored, and
     * joinId carries the stored join channel.
     */
    private void requestAutoSignIn(String email, String password, String joinId, String pushToken) {


        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());

        requester.RequestSignIn(new RSRequestResultListener() {
            @Override
            public void onResult(final JSONObject result) {
                int userId = SignInData.getCustomerId(BaseApplication.getInstance().getApplicationContext());
                Appboy.getInstance(MainActivity.this).changeUser(""+userId);
            }

            @Override
            public void onError(JSONObject result) {

            }
        } , email, password, getPhoneName(), joinId , pushToken );


    }


	/**
	 * Reads the count from RSBadgeUtil and shows or hides the badge. new Handler() binds to the
	 * calling thread's Looper, so the view change runs after the current message; a count of 0 or
	 * less hides the badge, while 3 shows "3".
	 */
	public void updateNewNotiIconVisibility(){

        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                RSBadgeUtil badgeUtil = new RSBadgeUtil(BaseApplication.getInstance().getApplicationContext());
                final int badgeCount =badgeUtil.getBadgeCount();
                if(badgeCount <=0 ) {
                    findViewById(R.id.layout_notiCount).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.layout_notiCount).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.textView_notiCount)).setText(String.valueOf(badgeCount));
                }
            }
        });

	}

    /**
     * Same view update, but it uses the given count instead of reading RSBadgeUtil; the parameter
     * is final so the runnable can capture it.
     */
    public void updateNewNotiIconVisibility(final int badgeCount){
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                if(badgeCount <=0 ) {
                    findViewById(R.id.layout_notiCount).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.layout_notiCount).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.textView_notiCount)).setText(String.valueOf(badgeCount));
                }
            }
        });

    }
	
	/**
	 * On the first resume only, a signed-in user gets the deep-linked tab, or MYLIB when there is
	 * no deep link, and a signed-out user gets mCurrentTab (HOME). The badge is refreshed on every
	 * resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

        if(isFirstLoading)
        {
            isFirstLoading = false;
            if(isSign()) {
                Intent intent =  getIntent();

                if (!checkPushData(intent)) {
                    mCurrentTab = FRG_KIND.MYLIB;
                    showFragment(mCurrentTab);
                }

            }
            else{
                showFragment(mCurrentTab);
            }
        }
		
		updateNewNotiIconVisibility();
	}

	/**
	 * Marks the current tab's view as selected without clearing the others; for MYACCOUNT it also
	 * asks the fragment to refresh.
	 */
	@Override
	public void setTabSelected() {
		switch (mCurrentTab) {
		case HOME:
			mTabHome.setSelected(true);
			break;
		case MYLIB:
			mTabMyLib.setSelected(true);
			break;
        case SEARCH:
            mTabSearch.setSelected(true);
			  break;
        case NOTI:
            mTabNoti.setSelected(true);
              break;
		case MYACCOUNT:
			mTabMyaccount.setSelected(true);
			mMyAccountFragment.setFragRefresh();
			break;
        default:
            break;
		}
	}

	
	/**
	 * Pushes a sub-screen over the tabs. It deselects every tab, records the fragment in
	 * mCurrentFragment and adds it to the back stack with enter, exit, pop-enter and pop-exit
	 * slide animations.
	 */
	@Override
	public void showFragment(BaseFragment fragment) {
		mTabHome.setSelected(false);
		mTabMyLib.setSelected(false);
		mTabSearch.setSelected(false);
		mTabNoti.setSelected(false);
		mTabMyaccount.setSelected(false);
		
		mCurrentFragment.add(fragment);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
		transaction.add(R.id.layout_center, fragment);
		transaction.addToBackStack(null);
		transaction.commit();	
	}

	@Override
	public void onClick(View v) {
        // Cleared before every tab switch, so a sub view from an earlier push is not reopened by a
        // later manual switch.
        mMainFragment.deepLinkSubView = "";
        mMyLibraryFragment.deepLinkSubView = "";
        mMyAccountFragment.deepLinkSubView = "";
		
		// MYLIB and NOTI open only when isSignCheck passes, and both notification views lead to
		// the NOTI tab.
		switch (v.getId()) {
		case R.id.layout_tab_home:
			showFragment(FRG_KIND.HOME);
			break;
		case R.id.layout_tab_mylib:
            if(isSignCheck()) {
                showFragment(FRG_KIND.MYLIB);
            }
			break;
		case R.id.layout_tab_search:
			showFragment(FRG_KIND.SEARCH);
			break;
        case R.id.layout_tab_noti_btn:
		case R.id.layout_tab_noti:
            if(isSignCheck()) {
                showFragment(FRG_KIND.NOTI);
            }
			break;
		case R.id.layout_tab_myaccount:
			showFragment(FRG_KIND.MYACCOUNT);
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Every tab switch first resets the stored badge to 0 and refreshes the icon. It then pops one
	 * stacked sub-screen if any, hides all five tabs and shows the target.
	 */
	public void showFragment(FRG_KIND frg_kind) {


        RSBadgeUtil badgeUtil = new RSBadgeUtil(BaseApplication.getInstance().getApplicationContext());
        badgeUtil.setBadge(0);

        updateNewNotiIconVisibility();

		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

		// Only the top sub-screen is popped per call.
		if (mCurrentFragment.size() > 0) {
			mFragmentManager.popBackStack();
			removeCurrentFragment();
		}
		mCurrentTab = frg_kind;

		try{

			for (int i = 0; i < mFragmentArr.size(); i++) {
				BaseFragment fr = mFragmentArr.get(i);
				fragmentTransaction.hide(fr);
			}

			mTabHome.setSelected(false);
			mTabMyLib.setSelected(false);
			mTabSearch.setSelected(false);
            mTabNoti.setSelected(false);
			mTabMyaccount.setSelected(false);


			switch (frg_kind) {
				case HOME:
					fragmentTransaction.show(mMainFragment);
					mCurFragment = mMainFragment;
					mTabHome.setSelected(true);
					mMainFragment.initDelayed(0);
					// Only the Home tab reports a screen name through setTracker.
					setTracker("Main");
					break;

				case MYLIB:
					fragmentTransaction.show(mMyLibraryFragment);
					mCurFragment = mMyLibraryFragment;
					mTabMyLib.setSelected(true);
					mMyLibraryFragment.initDelayed(0);
					break;

				case SEARCH:
					fragmentTransaction.show(mSearchFragment);
					mCurFragment = mSearchFragment;
					mTabSearch.setSelected(true);
					mSearchFragment.initDelayed(0);
					break;

				case NOTI:
					fragmentTransaction.show(mNotificationFragment);
					mCurFragment = mNotificationFragment;
					mTabNoti.setSelected(true);
					mNotificationFragment.initDelayed(0);
					break;

				case MYACCOUNT:
					fragmentTransaction.show(mMyAccountFragment);
					mCurFragment = mMyAccountFragment;
					mTabMyaccount.setSelected(true);
					mMyAccountFragment.initDelayed(0);
					break;
				default:
					break;
			}

			// commitAllowingStateLoss lets a switch commit even after the activity state is saved,
			// for example when a push arrives in the background. Any IllegalStateException is
			// swallowed, and the previous tab stays visible.
			fragmentTransaction.commitAllowingStateLoss();
		}
		catch(IllegalStateException ex){

		}
	}
	
	private BaseFragment getCurrentFragment(){
		return mCurFragment;
	}

	/**
	 * When a sub-screen is stacked, a back press removes it and drops it from mCurrentFragment. On
	 * a root tab, the first press shows a toast and arms the flag, and a second press calls super,
	 * which finishes the activity. Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms
	 * each show the toast.
	 */
	@Override
	public void onBackPressed() {
		
		if ( mCurrentFragment.size() > 0 ) {

			super.onBackPressed();
			mFragmentManager.popBackStack();
			removeCurrentFragment();
		}else{
			
			if (doubleBackToExitPressedOnce) {
		        super.onBackPressed();
		        return;
		    }

		    this.doubleBackToExitPressedOnce = true;
		    
		    Toast toast = Toast.makeText( MainActivity.this, getApplicationContext().getString(R.string.str_app_end_message), Toast.LENGTH_SHORT);
			toast.show();

		    // a second back press within this delay exits the app
		    new Handler().postDelayed(new Runnable() {

		        @Override 
		        public void run() {
		            doubleBackToExitPressedOnce=false;                       
		        }
		    }, 2000);
		}
		

	}
	
	/**
	 * Results go only to the fragment of mCurrentTab, including results for activities that a
	 * sub-screen started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				
		switch (mCurrentTab) {
		case HOME:
			mMainFragment.onActivityResult(requestCode, resultCode, data);
			break;
		case MYLIB:
			mMyLibraryFragment.onActivityResult(requestCode, resultCode, data);
			break;
        case SEARCH:
                mSearchFragment.onActivityResult(requestCode, resultCode, data);
                break;
        case  NOTI:
                mNotificationFragment.onActivityResult(requestCode, resultCode, data);
                break;
		case MYACCOUNT:
			mMyAccountFragment.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		
	}
	
 
}
