/*
 * Loads the books of one collection, chosen by the code in the launching intent, and shows them in
 * a swipeable list that reloads when pulled down from the top. request() empties the shared mItems
 * list, fetches the collection, fills mItems from the response's "books" array and tells the
 * adapter. Swiping a row reveals a subscribe toggle; requestBookSubscribe sends it and reloads the
 * whole list on success. The inner adapter binds rows from mItems and stores each row's position
 * in its button tags so the shared click listeners can find the item. On row 0 it runs a two-stage
 * hint, and the preference keys "EditorsPick" and "EditorsPickEnd" record which stages are done.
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
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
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

public class EditorsPickActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private RecyclerView.Adapter mAdapter;
	/**
	 * Shared by the activity and the adapter: request() and its callback change it, and the
	 * adapter reads it for the item count and for each bind.
	 */
	private ArrayList<NewReleaseData> mItems = null;
	/**
	 * Read from the "CODE" extra and passed unchanged to every collection request; it is null when
	 * the extra is absent.
	 */
	private String code = null;
	
	private SwipyRefreshLayout mSwipyRefreshLayout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_editors_pick);
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("TITLE");
		code = intent.getStringExtra("CODE");
		
		setTitle(title, true, false);
		
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // Only pulls from the top refresh the list; the listener below also checks the direction
        // before calling request().
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
            	if(direction == SwipyRefreshLayoutDirection.TOP)
            		request();
            }
        });
		
		// Must exist before the adapter is attached and before request() runs, because
		// getItemCount and the clear() in request() both use it.
		mItems = new ArrayList< NewReleaseData >();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new RecyclerViewAdapter(this);
		((RecyclerViewAdapter)mAdapter).setMode(Attributes.Mode.Single);
		recyclerView.setAdapter(mAdapter);
		
		// First load; later loads come from pull-to-refresh or from a successful subscribe toggle.
		request();
	}

	/**
	 * Clears the list before the response so the reload replaces the rows instead of appending,
	 * and tells the adapter at once.
	 */
	private void request() {
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		showProgress();
		new RSHttpRequeter(getApplicationContext()).RequestCollection(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObject) {
				try{
					// A missing "books" key or a bad entry throws JSONException; rows parsed
					// before the failure stay in the list. The finally block still refreshes the
					// adapter and stops both the refresh spinner and the progress indicator.
					JSONArray books = jsonObject.getJSONArray("books");
					for(int i=0;i<books.length();i++){
						JSONObject jsonObj = books.getJSONObject(i);
						NewReleaseData data = new NewReleaseData(jsonObj);
						mItems.add(data);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}finally{
					mAdapter.notifyDataSetChanged();
					mSwipyRefreshLayout.setRefreshing(false);
					dismissProgress();
				}
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				// The list was already cleared before the request, so an error leaves it empty
				// while still stopping both indicators.
				mAdapter.notifyDataSetChanged();
				mSwipyRefreshLayout.setRefreshing(false);
				dismissProgress();
			}
		}, code);
	}

	/**
	 * On success the list is fetched again, so each row's subscribe icon matches the server's
	 * state. On error nothing happens and the rows keep their old icons.
	 */
	private void requestBookSubscribe(long bookId, boolean isSubscription){
		new RSHttpRequeter(getApplicationContext()).RequestBookSubscribe(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObject) {
				request();
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
			}
		}, bookId, isSubscription);
	}
	
	public class RecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerViewAdapter.SimpleViewHolder> {

        private Context mContext;
 
        public RecyclerViewAdapter(Context context) {
            mContext = context;
        }
 
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_releases, parent, false);
            return new SimpleViewHolder(view);
        }
 
        @Override
        public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {
            NewReleaseData data = mItems.get(position);
            mImageLoader.displayImage(data.getWideImageUrl(), viewHolder.imageView, mDisplayImageOptions);
            // LayDown keeps the revealed buttons fixed while the top layer slides over them.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            
            // Each tag holds the position the holder was last bound to, and the shared listeners
            // read it back. For example, a holder bound at position 3 carries tag 3, so a tap
            // resolves to mItems.get(3).
            viewHolder.btn_row_close.setTag(Integer.valueOf(position));
            viewHolder.btn_row_subscription.setTag(Integer.valueOf(position));
            
            if(data.isSubscription)
            	viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
            else
            	viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
            
            viewHolder.txt_name.setText(data.name);
            viewHolder.txt_writers.setText(data.writers);
            viewHolder.txt_hash_tag.setText(data.hashTag);
            
            // Holders are recycled, so the hint views are hidden on every bind. Otherwise a holder
            // that had shown row 0's hint would keep it on another row.
            viewHolder.layout_tutoial.setVisibility(View.GONE);
            viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);
            // Only the first row carries the hint. With neither key saved it shows the swipe-left
            // message; once "EditorsPick" is saved it shows the subscribe message; once both keys
            // are saved nothing is shown.
            if(position == 0){
            	if (!getPreferencesTutorial("EditorsPick")) {
					viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
					viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
					viewHolder.layout_tutoial.startAnimation(inFromRightAnimation());
            	} else if (!getPreferencesTutorial("EditorsPickEnd")) {
					viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
					viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
					viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
					viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_and_receive_updates));
					viewHolder.layout_tutoial.startAnimation(inFromRightAnimationEnd());
				}
            	viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
    				
    				@Override
    				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    				}
    				
    				@Override
    				public void onStartOpen(SwipeLayout layout) {
    				}
    				
    				@Override
    				public void onStartClose(SwipeLayout layout) {
    				}
    				
    				@Override
    				public void onOpen(SwipeLayout layout) {
    					// The first successful swipe also counts as finishing stage one. Rebinding
    					// row 0 brings up the subscribe hint, and the row is kept open so its
    					// subscribe button is visible. A holder since rebound to another row does
    					// neither.
    					if (viewHolder.getAdapterPosition() == 0 && !getPreferencesTutorial("EditorsPick")) {
    						savePreferencesTutorial("EditorsPick", true);
    						mAdapter.notifyItemChanged(0);
    						openItem(0);
    					}
    				}
    				
    				@Override
    				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
    				}
    				
    				@Override
    				public void onClose(SwipeLayout layout) {
    				}
    			});
            }
            
            // Lets the swipe library restore this position's open or closed state on the holder
            // being reused.
            mItemManger.bindView(viewHolder.itemView, position);
        }

        private Animation inFromRightAnimation() {
			// Slides the view in from one full parent width to the right to its resting place,
			// with no vertical movement, over 500 ms and speeding up as it goes.
			Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromRight.setDuration(500);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			inFromRight.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Two seconds after the swipe hint arrives, stage one counts as done even if
					// the user has not swiped. Rebinding row 0 then replaces it with the subscribe
					// hint. The check skips the save if a swipe has already recorded it.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!getPreferencesTutorial("EditorsPick")) {
								savePreferencesTutorial("EditorsPick", true);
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
        
        private Animation inFromRightAnimationEnd() {
			// Same slide-in as inFromRightAnimation; only the listener differs.
			Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromRight.setDuration(500);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			inFromRight.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Two seconds after the subscribe hint arrives, stage two is recorded and row
					// 0 is rebound, so the hint disappears on that bind.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!getPreferencesTutorial("EditorsPickEnd")) {
								savePreferencesTutorial("EditorsPickEnd", true);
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
            return mItems.size();
        }
 
        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe layout id from row_new_releases.
            return R.id.swipe;
        }
        
        /**
         * Acts only when isSignCheck() returns true. A tap also finishes stage two of the hint,
         * closes the row and sends the opposite of the row's current subscription state. The list
         * reloads only if that request succeeds.
         */
        private View.OnClickListener subscriptionOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSignCheck()){
					if (!getPreferencesTutorial("EditorsPickEnd")) {
						savePreferencesTutorial("EditorsPickEnd", true);
					}
					
					int position = ((Integer)v.getTag()).intValue();
					closeItem(position);

					NewReleaseData data = mItems.get(position);
					requestBookSubscribe(data.bookId, !data.isSubscription);
				}
			}
        };
        
        private View.OnClickListener rowCloseOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ((Integer)v.getTag()).intValue();
				// A tap on an open row just closes it. On a closed row it first closes any other
				// open rows and then opens the book's detail screen.
				if(isOpen(position)){
					closeItem(position);
				}else{
					List<Integer> open = getOpenItems();
					for(Integer p:open)
						closeItem(p);
					
					NewReleaseData data = mItems.get((Integer)v.getTag());
					// When the age restriction check returns true, the rows are still closed but
					// the detail screen does not open.
					if(!BaseLibrary.isAgeRestrict(data, EditorsPickActivity.this)){
						// The detail screen gets the book id, season id and name bundled under the
						// "IntentBookHomeData" extra.
						IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
						Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
						intent.putExtra("IntentBookHomeData", bookHomeData);
						startActivity(intent);						
					}
				}
			}
		};
		
        /**
         * Holds one row's views. Both button listeners are attached once here and rely on the
         * position tags set at each bind.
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
 
            public SimpleViewHolder(View itemView) {
                super(itemView);
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
                
                btn_row_subscription = (ImageButton)itemView.findViewById(R.id.btn_row_subscription);
                btn_row_subscription.setOnClickListener(subscriptionOnClickListener);
                
                imageView = (ImageView)itemView.findViewById(R.id.imageView);
                txt_name = (TextView)itemView.findViewById(R.id.txt_name);
                txt_writers = (TextView)itemView.findViewById(R.id.txt_writers);
                txt_hash_tag = (TextView)itemView.findViewById(R.id.txt_hash_tag);
                btn_row_close = (Button)itemView.findViewById(R.id.btn_row_close);
                btn_row_close.setOnClickListener(rowCloseOnClickListener);
                
                layout_tutoial = (LinearLayout)itemView.findViewById(R.id.layout_tutoial);
                txt_tutorial_msg = (TextView)itemView.findViewById(R.id.txt_tutorial_msg);
                txt_tutorial_msg_sub = (TextView)itemView.findViewById(R.id.txt_tutorial_msg_sub);
                // Made visible here, but every bind hides it again unless row 0 is showing the
                // second hint stage.
                txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
                
                // Applies the app's font to the whole row first, then makes the title and the hint
                // message bold on top of it.
                SRFontUtils.setGlobalFont(getApplicationContext(), (ViewGroup)itemView);
                SRFontUtils.setFontBold(getApplicationContext(), txt_name);
                SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg);
            }
        }
    }
}
