/*
 * Shows one book's home screen: a header with cover, name, writers, synopsis, resume row and
 * subscribe and share controls, above an expandable list of its episodes. onResume calls
 * requestInit, which resets paging and loads the book home either by URL or by book and season id.
 * setBookHomeData then fills the header and asks for the first episode page, and each scroll to
 * the end at rest asks for the next one. The paging counters page and lastItemsVisiblePage live in
 * the activity and are copied into the adapter after every change. Tapping an episode or the
 * resume row goes through age, sign-in and charge checks before the reader, a charge request or
 * payment opens.
 */
package com.bravelor.spottoon.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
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

public class DetailActivity extends BaseActivity {

	/**
	 * Holds the book data and the episode rows that the list shows; every list change goes through
	 * it and then notifyDataSetChanged.
	 */
	private DetailBaseAdpter adapter;
	/**
	 * Wraps the adapter so the floating group list can pin group headers; its group count drives
	 * the expand loop after each episode page.
	 */
	private WrapperExpandableListAdapter wrapperAdapter;
	private FloatingGroupExpandableListView list;
	private ImageView iv_background = null;
	/**
	 * Null until the first book home response parses; header clicks, paging and the reader launch
	 * all read it.
	 */
	private BookHomeData mBookHomeData = null;
	/**
	 * Says what to load; a seasonId of 0 makes requestInit load by URL instead of by book and
	 * season.
	 */
	private IntentBookHomeData mIntentBookHomeData = null;
	private SwipyRefreshLayout mSwipyRefreshLayout = null;
	/**
	 * Built in setHeaderView; shows a placeholder while loading and caches the cover in memory and
	 * on disk.
	 */
	private DisplayImageOptions bookDisplayImageOptions = null;
		
	private TextView txt_detail_name = null;
	private TextView txt_detail_writers = null;
	private LinearLayout layout_description = null;
	
	private ImageButton btn_detail_info = null;
	private ImageButton btn_detail_description = null;
	
	private TextView txt_detail_description_hash_tag = null;
	private TextView txt_detail_description = null;
	private LinearLayout layout_more = null;
	
	private TextView txt_hart_count = null;
	
	private LinearLayout layout_resume_reading = null;
	private TextView txt_resume_reading= null;
	private TextView txt_liked_count = null;
	
	private LinearLayout layout_end_of_the_list = null;
	
	private LinearLayout layout_parent = null;
	private ImageView iv_is_view = null;
	private ImageView iv_resume = null;
	private TextView txt_title = null; 
	private TextView txt_sub_title = null;
	
	private ImageView iv_lock_status = null;
	private TextView txt_detail_lock_status = null;
	
	private LinearLayout btn_subscribed = null;
	private ImageView iv_subscribed = null;
	private TextView txt_subscribed = null;
	private Button btn_share = null;
	private TextView txt_share = null;
	
	/**
	 * Subscribe tutorial bubble, shown by setHeaderData until the "DetailSubscribe" tutorial
	 * preference is saved.
	 */
	private LinearLayout layout_tutoial = null;
	private TextView txt_tutorial_msg = null;
	private TextView txt_tutorial_msg_sub = null;
	
	/**
	 * Share tutorial bubble, found under the layout_tutoial_like id and shown only after the
	 * subscribe tutorial is done.
	 */
	private LinearLayout layout_tutoial_share = null;
	private TextView txt_tutorial_msg_share = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		mSwipyRefreshLayout =(SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		// Only a pull from the top triggers a refresh.
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A pull reloads everything from page 0, the same as returning to the screen.
				requestInit();
			}
		});
		
		ImageButton btn_detail_back = (ImageButton) findViewById(R.id.btn_detail_back);
		btn_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_background=(ImageView)findViewById(R.id.iv_background);
		
		list = (FloatingGroupExpandableListView) findViewById(R.id.expandableListView);
		// Overscroll effects appear only when the content is taller than the list.
		list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		
		// The header is added before setAdapter, because older Android versions do not accept
		// addHeaderView on a list that already has an adapter.
		setHeaderView();	
		
		adapter = new DetailBaseAdpter(this);
		// The adapter keeps its own copies of the paging counters, so they are synced here and
		// after every change below.
		adapter.page = this.page;
		adapter.lastItemsVisiblePage = this.lastItemsVisiblePage;
		
		wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		list.setAdapter(wrapperAdapter);

		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,long id) {
				// Returning false lets the list do its normal expand and collapse.
				return false;
			}
		});
		
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				// The child is read from the inner adapter, which holds the EpisodeListData rows.
				EpisodeListData episodeData=((EpisodeListData)adapter.getChild(groupPosition, childPosition));
				// Charged episodes need sign-in and a server check of how to pay; rotation
				// episodes need only sign-in; any other episode opens directly. Nothing happens
				// when the episode is age restricted.
				if (!BaseLibrary.isAgeRestrict(episodeData, DetailActivity.this)){
					if(ChargeTypeUtils.getCharged(episodeData.chargeType)){
						
						if (isSignCheck()){
							requestEpisodeCharged(episodeData);
						}
					}else{
						if (ChargeTypeUtils.getRotation(episodeData.chargeType)){
							if (isSignCheck()){
								showToonView(episodeData, false);
							}
						}else{
							showToonView(episodeData, false);
						}
					}
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	
		    	// Scroll state 0 is the idle state, so a page loads only once scrolling stops with
		    	// the last row on screen.
		    	if (scrollState == 0 && lastItemsVisibleFlag) {
			        // Setting lastItemsVisiblePage equal to page blocks more requests until a
			        // non-empty response raises it again. For example, page 1 and limit 2 fetch
			        // page 1 and drop the limit to 1. A result of 10 rows then gives page 2 and
			        // limit 3. An empty result or an error leaves the limit at 1, so paging stops
			        // until refresh or resume.
			        if (page< lastItemsVisiblePage) {
			        	lastItemsVisiblePage=page;
			        	adapter.lastItemsVisiblePage= lastItemsVisiblePage;
		        		requestEpisodeList(mBookHomeData.seasonId, true);
			        }
			    }
		    }
		    
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	
		    	// The total includes the header row. For example first 5, visible 4 and total 9
		    	// gives 9 >= 9, so the end is reached.
		    	lastItemsVisibleFlag = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);
		    	
		    	// The adapter shows its header title once the list has scrolled past the first
		    	// row, the book header.
		    	if (firstVisibleItem==0){
		    		adapter.setHeaderTitleShow(false);
		    	}else{
		    		adapter.setHeaderTitleShow(true);
		    	}
		    }
		});
		
		adapter.setDetailBaseAdpterListener(new DetailBaseAdpter.DetailBaseAdpterListener() {
			@Override
			public void onSortSelected(SeassonsData seassonsData) {
				// The new seasonId sends requestInit down the book-id path and resets paging. The
				// loaded book gives the id and name, which a book opened by URL does not carry.
				mIntentBookHomeData=new IntentBookHomeData(mBookHomeData.bookId, seassonsData.seassonId, mBookHomeData.bookName);
				requestInit();
			}
		});
		
		// Only stores the extra; loading happens in onResume, which runs after onCreate.
		setDetailIntentData(getIntent());
	}
	
	private void setDetailIntentData(Intent intent){
		// A missing extra leaves mIntentBookHomeData null, so every later requestInit returns at
		// once.
		if (!intent.hasExtra("IntentBookHomeData")){
			
			Toast toast = Toast.makeText(getApplicationContext(), "IntentBookHomeData is Null", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		mIntentBookHomeData=(IntentBookHomeData)intent.getSerializableExtra("IntentBookHomeData");
	}
		
	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show and each time the screen returns, for example from the reader or
		// payment, so resume data, subscription and episodes reload.
		requestInit();
	}
	
	/**
	 * Page 0 with a limit of 1 allows exactly one episode request before a response raises the
	 * limit.
	 */
	private void initData() {
		this.page = 0;
		this.lastItemsVisiblePage = this.page + 1;
		adapter.page = this.page;
		adapter.lastItemsVisiblePage = this.lastItemsVisiblePage;
	}
	
	private void requestInit(){
		// Without the book home extra there is nothing to load.
		if (mIntentBookHomeData == null) {
			mSwipyRefreshLayout.setRefreshing(false);
			return;
		}
		initData();
		// A season id of 0 means the intent carried only a URL.
		if(mIntentBookHomeData.seasonId==0){
			requestBookHomeUrl(mIntentBookHomeData.url);
		}else{
			requestBookHome(mIntentBookHomeData);
		}
	}
		
	private void requestBookHome(IntentBookHomeData intentBookHomeData){
		
		// The progress indicator is dismissed either in onError or in the finally block of
		// setBookHomeData.
		showProgress();
		
		RSHttpRequeter mRSHttpRequeter = new RSHttpRequeter(getApplicationContext());
		mRSHttpRequeter.RequestBookHome(new RSRequestResultListener() {
			
			@Override
			public void onResult(JSONObject jsonResult) {
				setBookHomeData(jsonResult);
				
			}
			
			@Override
			public void onError(JSONObject jsonResult) {
				mSwipyRefreshLayout.setRefreshing(false);
				dismissProgress();
			}
		}, intentBookHomeData.bookId,intentBookHomeData.seasonId,intentBookHomeData.bookName);
	}
	
	private void requestBookHomeUrl(String url){
		// This replaces the intent data with one built only from the URL. A later season pick
		// builds it again from the loaded book's id and name.
		mIntentBookHomeData= new IntentBookHomeData(url) ;
		showProgress();
		
		RSHttpRequeter mRSHttpRequeter = new RSHttpRequeter(getApplicationContext());
		mRSHttpRequeter.RequestBookHomeUrl(new RSRequestResultListener() {
			
			@Override
			public void onResult(JSONObject jsonResult) {
				setBookHomeData(jsonResult);
				
			}
			
			@Override
			public void onError(JSONObject jsonResult) {
				mSwipyRefreshLayout.setRefreshing(false);
				dismissProgress();
			}
		}, url);
	}
	
	/**
	 * Parses the book home response, fills the header and adapter, then starts the first episode
	 * page.
	 */
	private void setBookHomeData(JSONObject result){
		try {
			JSONObject resume = null;
			JSONObject rows = null;

			try {
				// A missing or JSON-null "resume" or "rows" leaves the value null, and
				// BookHomeData is built with it.
				if (!result.isNull("resume"))
				resume = result.getJSONObject("resume");
				
				if (!result.isNull("rows"))
				rows = result.getJSONObject("rows");

				mBookHomeData = new BookHomeData(resume, rows);

				// The header is filled before the adapter gets the book data.
				setHeaderData(mBookHomeData);
				adapter.setBookHomeData(mBookHomeData);
				if (adapter != null){
					// Old episodes are cleared because paging restarted at page 0; the episode
					// request below refills the list.
					adapter.clearEpisodeListData();
					adapter.notifyDataSetChanged();
				}
				// The tracker name joins a fixed prefix with the book name.
				setTracker("BookHome_"+mBookHomeData.bookName);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} finally {
			dismissProgress();
			// This runs in the finally block, so the episode list is requested even when parsing
			// the book home fails, for the book loaded before, if there is one.
			if (mBookHomeData != null)
				requestEpisodeList(mBookHomeData.seasonId, false);

		}
	}

	/**
	 * Asks for one page of episodes with the current page number and the page size rows; isPaging
	 * is passed but the code here does not read it.
	 */
	private void requestEpisodeList(final long seasonId, final boolean isPaging){
		showProgress();
		RSHttpRequeter mRSHttpRequeter = new RSHttpRequeter(getApplicationContext());
		mRSHttpRequeter.RequestEpisodeList(new RSRequestResultListener() {			
			@Override
			public void onResult(JSONObject jsonResult) {
				try{
					try {
						JSONArray rows = jsonResult.getJSONArray("rows");
						
						// Only a non-empty page advances the counters; an empty page leaves page
						// equal to the limit, so paging stops.
						if(rows.length()>0){
							page++;
							adapter.page=page;
							lastItemsVisiblePage=page+1;
							adapter.lastItemsVisiblePage= page+1;
							// a short first page means there is nothing more to load
							if(page==1&&rows.length()<DetailActivity.this.rows){
								lastItemsVisiblePage=page;
				            	adapter.lastItemsVisiblePage=lastItemsVisiblePage;
							}
						}
						
						for(int i=0;i<rows.length();i++){
							JSONObject jsonRow= rows.getJSONObject(i);
							EpisodeListData episodeListData = new EpisodeListData(jsonRow);
							// Marks the viewed row whose episode id matches the book's resume
							// episode.
							if (episodeListData.isView && mBookHomeData.resumeData!=null && episodeListData.episodeId ==mBookHomeData.resumeData.episodeId){
								episodeListData.setIsReadingView(true);
							}
							adapter.addEpisodeListData(episodeListData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}finally{
					// Runs even when parsing fails, so the spinner stops and the list redraws with
					// whatever was added.
					mSwipyRefreshLayout.setRefreshing(false);
					adapter.notifyDataSetChanged();
					// Every group is expanded so all episodes show without tapping a group.
					for(int i=0; i<wrapperAdapter.getGroupCount(); i++) {
						list.expandGroup(i);
					}
					dismissProgress();
				}
				
			}
			
			@Override
			public void onError(JSONObject jsonResult) {
				mSwipyRefreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				dismissProgress();
			}
		}, seasonId, page, rows);
	}

	/**
	 * isSubscription is the state to request, not the current state.
	 */
	private void requestBookSubscribe(long bookId, boolean isSubscription){
		showProgress();
		RSHttpRequeter mRSHttpRequeter = new RSHttpRequeter(getApplicationContext());
		mRSHttpRequeter.RequestBookSubscribe(new RSRequestResultListener() {			
			@Override
			public void onResult(JSONObject jsonResult) {
				 // On success the local flag is flipped and the header redrawn, without reading
				 // the response body.
				 mBookHomeData.isSubscription=!mBookHomeData.isSubscription;
				 setHeaderData(mBookHomeData);
				 dismissProgress();
			}
			
			@Override
			public void onError(JSONObject jsonResult) {
				dismissProgress();
			}
		}, bookId, isSubscription);
	}
	
	/**
	 * Asks the server how a charged episode may be opened; PaymentProcess turns the returned
	 * paymentType into one of four callbacks.
	 */
	private void requestEpisodeCharged(final EpisodeListData  episodeListData){
		showProgress();
		RSHttpRequeter mRSHttpRequeter = new RSHttpRequeter(getApplicationContext());
		mRSHttpRequeter.RequestEpisodeCharged(new RSRequestResultListener() {			
			@Override
			public void onResult(JSONObject jsonResult) {
				dismissProgress();
				  try { 					  
					  // A response without "paymentType" throws here, is only logged, and nothing
					  // opens.
					  String paymentType = jsonResult.getString("paymentType");
					  new PaymentProcess(getApplicationContext(), paymentType, new PaymentProcess.PaymentProcessListener() {
						@Override
						public void onShowToonView() {
							showToonView(episodeListData, false);
						}						
						@Override
						public void onShowPaymentView() {
							showPaymentView(episodeListData);
						}						
						@Override
						public void onShowAlertAuto() {
							// Redeem opens the reader with the golden key flag set; the other
							// button sends the user to payment.
							showAlertDialog(null, getString(R.string.str_golden_key_use_message),getString(R.string.str_redeem),getString(R.string.str_no) , 
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									showToonView(episodeListData, true);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									 showPaymentView(episodeListData);
								}
							});
						}
	
						@Override
						public void onShowAlertFirst() {		
							// Yes first asks the server to change the golden key setting and opens
							// the reader only if that succeeds.
							showAlertDialog(null, getString(R.string.str_golden_key_use_first),getString(R.string.str_yes),getString(R.string.str_no) , 
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									showProgress();
									RSHttpRequeter mRSHttpRequeter = new RSHttpRequeter(getApplicationContext());
									// On error only the progress indicator is dismissed; the
									// reader does not open.
									mRSHttpRequeter.RequestChangeGoldenKey(new RSRequestResultListener() {			
										@Override
										public void onResult(JSONObject jsonResult) {
											dismissProgress();
											showToonView(episodeListData, true);
										}
										
										@Override
										public void onError(JSONObject jsonResult) {
											dismissProgress();
										}
									}, true);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									showToonView(episodeListData, true);
								}
							});
						}
					  });				
				  } catch (JSONException e) {
					e.printStackTrace();
				  }
			}
			
			@Override
			public void onError(JSONObject jsonResult) {
				dismissProgress();
			}
		}, episodeListData.episodeId);
	}

	/**
	 * The age check runs again here, since the resume row and the payment result reach this method
	 * without one.
	 */
	private void showToonView(EpisodeListData episodeListData,Boolean isUseGoldenKey){
		if (!BaseLibrary.isAgeRestrict(episodeListData, this)){
			Intent mIntent = new Intent(DetailActivity.this, ToonViewActivity.class);
			// The reader gets both the book and the episode data in one extra.
			IntentEpisodeHomeData intentEpisodeHomeData= new IntentEpisodeHomeData(mBookHomeData,episodeListData);		
			mIntent.putExtra("IntentEpisodeHomeData", intentEpisodeHomeData);
			mIntent.putExtra("isUseGoldenKey", isUseGoldenKey);
			startActivity(mIntent);
		}	
	}
	
	private void showPaymentView(EpisodeListData episodeListData){
		Intent mIntent = new Intent(DetailActivity.this, PaymentActivity.class);
		mIntent.putExtra("episodeId", episodeListData.episodeId);
		mIntent.putExtra("EpisodeListData", episodeListData);
		// The request code 10101 is matched in onActivityResult.
		startActivityForResult(mIntent, 10101);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only RESULT_OK is handled; a cancelled payment does nothing.
	    switch(resultCode){
	    	 case Activity.RESULT_OK:
	    	 switch(requestCode){
		    	 case 10101:
		    		EpisodeListData episodeListData=(EpisodeListData)data.getSerializableExtra("EpisodeListData");
		    		// The returned episode is marked "PAID" locally before the reader opens.
		    		episodeListData.chargeType="PAID";
		    		showToonView(episodeListData, false);
		    		break;
		    	 default: break;	    	
	    	 }
	    }
	}
	
	/**
	 * Inflates the list header, looks up its views, sets fonts and wires the header clicks.
	 */
	private void setHeaderView(){
		
		bookDisplayImageOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dumb_book)
				.cacheInMemory(true).cacheOnDisk(true).build();
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the list becomes its parent through addHeaderView.
		LinearLayout header = (LinearLayout)inflater.inflate(R.layout.layout_detail_top, null);
		list.addHeaderView(header);
		
		layout_tutoial = (LinearLayout) header.findViewById(R.id.layout_tutoial);
		// Both tutorials start hidden; setHeaderData decides which one to show.
		layout_tutoial.setVisibility(View.GONE);
		
		txt_tutorial_msg = (TextView) layout_tutoial.findViewById(R.id.txt_tutorial_msg);
		txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
		
		txt_tutorial_msg_sub = (TextView) layout_tutoial.findViewById(R.id.txt_tutorial_msg_sub);
		txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
		txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_tap_to_subscribe_sub));
		
		layout_tutoial_share = (LinearLayout) header.findViewById(R.id.layout_tutoial_like);
		layout_tutoial_share.setVisibility(View.GONE);
		
		// The lookup is scoped to the share bubble, so the same txt_tutorial_msg id gives a
		// different view than in the subscribe bubble.
		txt_tutorial_msg_share = (TextView) layout_tutoial_share.findViewById(R.id.txt_tutorial_msg);
		txt_tutorial_msg_share.setText(getString(R.string.str_tutorial_tap_to_share_with_your_friends));
		
		txt_detail_name =(TextView)header.findViewById(R.id.txt_detail_name);
		txt_detail_writers =(TextView)header.findViewById(R.id.txt_detail_writers);
		
		btn_detail_info=(ImageButton)header.findViewById(R.id.btn_detail_info);
		btn_detail_description=(ImageButton)header.findViewById(R.id.btn_detail_description);
		
		layout_description=(LinearLayout)header.findViewById(R.id.layout_description);
		layout_description.setVisibility(View.GONE);
		txt_detail_description_hash_tag=(TextView)header.findViewById(R.id.txt_detail_description_hash_tag);
		txt_detail_description=(TextView)header.findViewById(R.id.txt_detail_description);
		layout_more = (LinearLayout)header.findViewById(R.id.layout_more);  
		layout_more.setVisibility(View.GONE);
		
		txt_hart_count=(TextView)header.findViewById(R.id.txt_hart_count);
		
		layout_resume_reading = (LinearLayout)header.findViewById(R.id.layout_resume_reading);
		txt_resume_reading = (TextView)header.findViewById(R.id.txt_resume_reading);
		txt_liked_count=(TextView)header.findViewById(R.id.txt_liked_count);
		
		layout_end_of_the_list =(LinearLayout)header.findViewById(R.id.layout_end_of_the_list);
		layout_end_of_the_list.setVisibility(View.GONE);
		
		layout_parent=(LinearLayout)header.findViewById(R.id.layout_parent);
		iv_is_view=(ImageView)header.findViewById(R.id.iv_is_view);
		iv_is_view.setVisibility(View.GONE);
		iv_resume=(ImageView)header.findViewById(R.id.imageView);
		
		txt_title=(TextView)header.findViewById(R.id.txt_title);
		txt_sub_title=(TextView)header.findViewById(R.id.txt_sub_title);
		
		iv_lock_status=(ImageView)header.findViewById(R.id.iv_lock_status);
		txt_detail_lock_status=(TextView)header.findViewById(R.id.txt_detail_lock_status);
		
		iv_lock_status.setVisibility(View.GONE);
		layout_resume_reading.setVisibility(View.GONE);
		layout_parent.setBackgroundColor(Color.parseColor("#c6f0ff"));
		
		btn_subscribed=(LinearLayout)header.findViewById(R.id.btn_subscribed);
		iv_subscribed=(ImageView)header.findViewById(R.id.iv_subscribed);
		txt_subscribed=(TextView)header.findViewById(R.id.txt_subscribed);
		btn_share=(Button)header.findViewById(R.id.btn_share);
		txt_share=(TextView)header.findViewById(R.id.txt_share);
			
		// One listener serves all these views and switches on the view id.
		btn_detail_info.setOnClickListener(mHeaderOnClickListener);
		btn_detail_description.setOnClickListener(mHeaderOnClickListener);
		layout_more.setOnClickListener(mHeaderOnClickListener);
		btn_subscribed.setOnClickListener(mHeaderOnClickListener);
		btn_share.setOnClickListener(mHeaderOnClickListener);
		
		// show the "more" link once the synopsis wraps onto a second line
		ViewTreeObserver vto = txt_detail_description.getViewTreeObserver();
		// The listener stays registered and runs on every layout pass; nothing here hides
		// layout_more again after it is shown.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
		    public void onGlobalLayout() {
		    	Layout l = txt_detail_description.getLayout();
		        if ( l != null){
		            int lines = l.getLineCount();
		            if (lines >= 2)
		            	layout_more.setVisibility(View.VISIBLE);
		        }
		    }
		});
		
		// The global font is applied first, and the calls below then override single views.
		SRFontUtils.setGlobalFont(getApplicationContext(),header);
		SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg);
		SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg_share);
		SRFontUtils.setFontBold(getApplicationContext(), txt_detail_name);
		SRFontUtils.setFontRegular(getApplicationContext(),txt_liked_count);
		SRFontUtils.setFontBold(getApplicationContext(), txt_resume_reading);
		SRFontUtils.setFontMedium(getApplicationContext(), txt_subscribed);
		SRFontUtils.setFontMedium(getApplicationContext(), txt_share);
		
		layout_resume_reading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same charge and sign-in rules as an episode tap; the age check
				// happens only inside showToonView.
				EpisodeListData episodeListData=new EpisodeListData(mBookHomeData.resumeData);
				if(ChargeTypeUtils.getCharged(episodeListData.chargeType)){
					if (isSignCheck()){
						requestEpisodeCharged(episodeListData);
					}
				}else{
					if (ChargeTypeUtils.getRotation(episodeListData.chargeType)){
						if (isSignCheck()){
							showToonView(episodeListData, false);
						}
					}else{
						showToonView(episodeListData, false);
					}
				}
			}
		});
	}
	
	/**
	 * Slides the subscribe bubble up from one parent height below into place over 500 ms. Two
	 * seconds after it ends, the tutorial is marked seen and hidden, and the share bubble starts
	 * if it has not been seen.
	 */
	private Animation outToTopAnimation() {
		Animation slideUp = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slideUp.setDuration(500);
		slideUp.setInterpolator(new AccelerateInterpolator());
		 slideUp.setAnimationListener(new Animation.AnimationListener(){
		        public void onAnimationStart(Animation animation){}
		        public void onAnimationRepeat(Animation animation){}
		        public void onAnimationEnd(Animation animation){
		        	// The Handler uses the looper of the thread that runs onAnimationEnd, so the
		        	// delayed work runs there.
		        	new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							savePreferencesTutorial("DetailSubscribe", true);
							layout_tutoial.setVisibility(View.GONE);
							if(!getPreferencesTutorial("DetailShare")){
								if (layout_tutoial_share.getVisibility()!=View.VISIBLE){
									layout_tutoial_share.setVisibility(View.VISIBLE);
									layout_tutoial_share.startAnimation(outToTopAnimationShare());
								}
							}
						}
					}, 2000);
		        }
		    });
		return slideUp;
	}
	
	/**
	 * Same slide as the subscribe bubble; two seconds after it ends, the share tutorial is marked
	 * seen and hidden.
	 */
	private Animation outToTopAnimationShare() {
		Animation slideUp = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slideUp.setDuration(500);
		slideUp.setInterpolator(new AccelerateInterpolator());
		 slideUp.setAnimationListener(new Animation.AnimationListener(){
		        public void onAnimationStart(Animation animation){}
		        public void onAnimationRepeat(Animation animation){}
		        public void onAnimationEnd(Animation animation){
		        	new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							savePreferencesTutorial("DetailShare", true);
							layout_tutoial_share.setVisibility(View.GONE);
						}
					}, 2000);
		        }
		    });
		return slideUp;
	}
	
	/**
	 * Shows at most one tutorial, subscribe before share; the visibility checks keep a reload from
	 * restarting a running bubble.
	 */
	private void setHeaderData(BookHomeData bookHomeData){
		
		if (!getPreferencesTutorial("DetailSubscribe")){
			if (layout_tutoial.getVisibility()!=View.VISIBLE){
				layout_tutoial.setVisibility(View.VISIBLE);
				layout_tutoial.startAnimation(outToTopAnimation());
			}
		}else{
			if(!getPreferencesTutorial("DetailShare")){
				if (layout_tutoial_share.getVisibility()!=View.VISIBLE){
					layout_tutoial_share.setVisibility(View.VISIBLE);
					layout_tutoial_share.startAnimation(outToTopAnimationShare());
				}
			}
		}
		
		mImageLoader.displayImage(bookHomeData.getRectangleImageUrl(), iv_background,bookDisplayImageOptions);
		
		// With resume data the resume row shows; without it the row hides and the synopsis is
		// forced open.
		if (bookHomeData.resumeData!=null){
			
			layout_resume_reading.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(bookHomeData.resumeData.getSquareImageUrl(), iv_resume,mDisplayImageOptions);
			txt_title.setText(bookHomeData.resumeData.episodeName);
			txt_liked_count.setText(bookHomeData.resumeData.likedCount);
			// The sub title and lock text are cleared so values from an earlier load do not
			// remain.
			txt_sub_title.setText(null);
			
			iv_lock_status.setVisibility(View.GONE);
			txt_detail_lock_status.setVisibility(View.VISIBLE);
			txt_detail_lock_status.setText("");
			
		}else{
			layout_resume_reading.setVisibility(View.GONE);
			showDescription(true);
		}
		
		// INVISIBLE keeps the button's space but it takes no clicks, so its warning dialog cannot
		// open.
		btn_detail_info.setVisibility(View.INVISIBLE);	
		txt_detail_name.setText(bookHomeData.bookName);
		txt_detail_writers.setText(bookHomeData.writers);
		
		// Empty or null hash tags hide their view.
		if (bookHomeData.hashTag!=null && bookHomeData.hashTag.length()>0){
			txt_detail_description_hash_tag.setText(bookHomeData.hashTag);
			txt_detail_description_hash_tag.setVisibility(View.VISIBLE);
		}else{
			txt_detail_description_hash_tag.setVisibility(View.GONE);
		}
		
		txt_detail_description.setText(bookHomeData.synopsis);
		txt_hart_count.setText(bookHomeData.likedCount);
		
		// The subscribe button text and icon follow the current subscription flag.
		if(bookHomeData.isSubscription){
			txt_subscribed.setText(getString(R.string.str_subscribed));	
			iv_subscribed.setImageResource(R.drawable.icon_check3_subscribe_ch);
		}else{
			txt_subscribed.setText(getString(R.string.str_subscribe));	
			iv_subscribed.setImageResource(R.drawable.icon_subscribe_pl);
		}
	}
		
	private View.OnClickListener mHeaderOnClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {	
			case R.id.btn_subscribed:
				
				// Tapping subscribe while its bubble shows marks the tutorial seen at once.
				if (layout_tutoial.getVisibility()==View.VISIBLE){
					savePreferencesTutorial("DetailSubscribe", true);
					layout_tutoial.setVisibility(View.GONE);
				}
				
				if(isSignCheck()){
					// Asks for the opposite of the current subscription state.
					requestBookSubscribe(mBookHomeData.bookId, (mBookHomeData.isSubscription)?false:true);
				}
			break;
			
			case R.id.btn_detail_info:
				showAlertDialog(getString(R.string.str_warning), getString(R.string.str_warning_message), getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				break;
			
			case R.id.btn_detail_description :
				showDescription(false);
			break;
			
			case R.id.layout_more:
				// The detail screen gets the name and synopsis as the header views show them.
				Intent mIntent = new Intent(DetailActivity.this, DescriptionMoreActivity.class);
				mIntent.putExtra("TITLE",txt_detail_name.getText().toString());
				mIntent.putExtra("MORE", txt_detail_description.getText().toString());
				startActivity(mIntent);
			break;
			
			case R.id.btn_share:
				// Tapping share while its bubble shows marks that tutorial seen.
				if (layout_tutoial_share.getVisibility()==View.VISIBLE){
					savePreferencesTutorial("DetailShare", true);
					layout_tutoial_share.setVisibility(View.GONE);
				}
				// The dialog reports which app and activity were picked, and they are passed on to
				// invokeApplication.
				shareDialog(new BaseActivity.ShareListener() {
					
					@Override
					public void onResult(String packageName, String resolveInfoName) {
						invokeApplication(packageName, resolveInfoName);
					}
				});
			break;
			}
		}

	};
	
	/**
	 * With isforce the description always opens; without it the description toggles and the button
	 * icon follows.
	 */
	private void showDescription(boolean isforce){
		if (isforce){
			layout_description.setVisibility(View.VISIBLE);
			btn_detail_description.setImageResource(R.drawable.sel_btn_description_close);
		}else{
			if(layout_description.getVisibility()==View.GONE){
				layout_description.setVisibility(View.VISIBLE);
				btn_detail_description.setImageResource(R.drawable.sel_btn_description_close);
			}else{
				layout_description.setVisibility(View.GONE);
				btn_detail_description.setImageResource(R.drawable.sel_btn_description_show);
			}
		}
	}
		
	/**
	 * Facebook packages use their own share path; any other app gets the title and URL sent to the
	 * picked package and activity.
	 */
	private void invokeApplication(String packageName,String resolveInfoName) {
		String title = mBookHomeData.bookName;
        String contentUrl = mBookHomeData.shareUrl;
        String imageUrl = mBookHomeData.getSquareImageUrl();
        if (packageName.contains("com.facebook")) {
            ViewUtils.showFacebookShare(this, title, contentUrl, imageUrl);
        } else {
            ViewUtils.showShare(this, title, contentUrl, packageName, resolveInfoName);
        }
   }

}
