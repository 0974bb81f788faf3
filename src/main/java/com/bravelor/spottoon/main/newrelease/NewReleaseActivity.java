/*
 * Shows the new-release books as a swipeable list that the user can reload, subscribe to and open.
 * onCreate sets up pull-to-refresh and the adapter, then calls request(). request() empties the
 * shared mItems list, fetches the books and rebuilds the list from the reply. requestBookSubscribe
 * sends the toggled subscription state and then reloads through request(). The inner adapter reads
 * mItems by position and stores each row's position in its button tags so that shared click
 * listeners can find the item. It also runs a two-step tutorial on the first row, tracked by the
 * "NewRelease" and "NewReleaseEnd" preference flags; the second step only appears once the first
 * flag is set.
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
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewReleaseActivity extends BaseActivity{

	private RecyclerView recyclerView;
	private RecyclerView.Adapter mAdapter;
	/**
	 * Refresh spinner for the top pull; both result paths of request() must switch it off, or it
	 * keeps spinning after a reload.
	 */
	private SwipyRefreshLayout mSwipyRefreshLayout = null ;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_new_release );
		setTitle( getString(R.string.str_title_new_release), true, false );
		
		mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		// Only the top direction is enabled, and the listener checks the direction again before
		// reloading.
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if ( direction == SwipyRefreshLayoutDirection.TOP ) {
					request();
				}
			}
			
		});
		
		// The list must exist before the adapter is attached and before request() runs, because
		// getItemCount and request() both read it.
		mItems = new ArrayList<>();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerViewAdapter(this);
        ((RecyclerViewAdapter) mAdapter).setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(mAdapter);
       
        request();
	}
	
	private void request() {
		// The list is cleared and the adapter notified before the fetch, so the view never holds
		// positions for items that are gone; the list shows empty while loading.
		mItems.clear();
		mAdapter.notifyDataSetChanged();
		showProgress();
		new RSHttpRequeter( getApplicationContext() ).RequestNewRelease(new RSRequestResultListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) {
				// A JSON error stops parsing at that entry; books read before it stay in the list.
				// Each reply replaces the list, so two reloads under way at once list a book once.
				try {
					mItems.clear();
					JSONArray jArray = jsonObject.getJSONArray( "books" );
					for ( int i = 0 ; i < jArray.length() ; i++ ) {
						JSONObject jsonObj = jArray.getJSONObject(i);
						NewReleaseData data = new NewReleaseData( jsonObj );
						mItems.add( data );
					}
				} catch ( JSONException e ) {
					e.printStackTrace();
				} finally {
					// In finally so the spinner and progress dialog close and the view redraws
					// even if parsing stopped at a bad entry.
					mSwipyRefreshLayout.setRefreshing(false) ;
					mAdapter.notifyDataSetChanged();
					dismissProgress();
				}
			}
			
			@Override
			public void onError(JSONObject jsonObject) {
				// The list was emptied before the request, so after an error it stays empty until
				// the next successful reload.
				mSwipyRefreshLayout.setRefreshing(false) ;
				mAdapter.notifyDataSetChanged();
				dismissProgress();
			}
		}, 0, null );
	}
	
	/**
	 * On success the whole list is reloaded so each icon shows the server's state; on error
	 * nothing changes and the icon keeps its old image.
	 */
	private void requestBookSubscribe( long bookId, boolean isSubscription ) {
		new RSHttpRequeter( getApplicationContext() ).RequestBookSubscribe(new RSRequestResultListener() {
			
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

        private Context mContext ;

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
                btn_row_subscription = (ImageButton) itemView.findViewById(R.id.btn_row_subscription);
                // One listener instance serves every row; it finds its row through the position
                // tag set in onBindViewHolder.
                btn_row_subscription.setOnClickListener( subscriptionOnClickListener );
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                txt_name = (TextView) itemView.findViewById(R.id.txt_name) ;
                txt_writers = (TextView) itemView.findViewById(R.id.txt_writers) ;
                txt_hash_tag = (TextView) itemView.findViewById(R.id.txt_hash_tag) ;
                btn_row_close = (Button) itemView.findViewById(R.id.btn_row_close);
                btn_row_close.setOnClickListener( rowCloseOnClickListener );
                layout_tutoial = (LinearLayout) itemView.findViewById(R.id.layout_tutoial);
                txt_tutorial_msg = (TextView) itemView.findViewById(R.id.txt_tutorial_msg);
                txt_tutorial_msg_sub = (TextView) itemView.findViewById(R.id.txt_tutorial_msg_sub);
                // onBindViewHolder hides this view again on every bind and shows it only for the
                // second tutorial step.
                txt_tutorial_msg_sub.setVisibility(View.VISIBLE);

                // The global font is applied to the whole row first, then the name and tutorial
                // message are set bold.
                SRFontUtils.setGlobalFont(getApplicationContext(), (ViewGroup) itemView);
                SRFontUtils.setFontBold(getApplicationContext(), txt_name);
                SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg);
            }
        }

        public RecyclerViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_releases, parent, false);
            return new SimpleViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {

            // Position indexes straight into mItems, which getItemCount sizes the adapter by.
            NewReleaseData data = (NewReleaseData) mItems.get(position);
            mImageLoader.displayImage(data.getWideImageUrl(), viewHolder.imageView, mDisplayImageOptions);
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Both buttons carry the row position so the shared click listeners know which item
            // was tapped; it must be reset on each bind because holders are recycled.
            viewHolder.btn_row_close.setTag(position);

            viewHolder.btn_row_subscription.setTag(position);
            if ( data.isSubscription ) {
                viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribed);
            } else {
                viewHolder.btn_row_subscription.setImageResource(R.drawable.row_subscribe);
            }

            viewHolder.txt_name.setText( data.name );
            viewHolder.txt_writers.setText( data.writers );
            viewHolder.txt_hash_tag.setText( data.hashTag );

            // Reset on every bind because a recycled holder that last showed row 0 would otherwise
            // carry the tutorial onto another row.
            viewHolder.layout_tutoial.setVisibility(View.GONE);
            viewHolder.txt_tutorial_msg_sub.setVisibility(View.GONE);

            // Tutorial steps: with "NewRelease" unset, row 0 shows the swipe-left hint; once it is
            // set and "NewReleaseEnd" is unset, it shows the tap-to-subscribe hint; with both set,
            // nothing is shown.
            if (position == 0) {
                if (!getPreferencesTutorial("NewRelease")) {
                    viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                    viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_swipe_left));
                    viewHolder.layout_tutoial.startAnimation(inFromRightAnimation());
                } else {
                    if (!getPreferencesTutorial("NewReleaseEnd")) {
                        viewHolder.layout_tutoial.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg_sub.setVisibility(View.VISIBLE);
                        viewHolder.txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_subscribe));
                        viewHolder.txt_tutorial_msg_sub.setText(getString(R.string.str_tutorial_and_receive_updates));
                        viewHolder.layout_tutoial.startAnimation(inFromRightAnimationEnd());
                    }
                }

                // Attached only while binding row 0; the holder keeps it after being recycled to
                // another row, hence the position check inside.
                viewHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {

                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // The first open of row 0 marks step one done, rebinds row 0 to show step
                        // two and keeps the row open so the subscribe button stays visible.
                        if (viewHolder.getAdapterPosition() == 0 && !getPreferencesTutorial("NewRelease")) {
                            savePreferencesTutorial("NewRelease", true);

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

            // The swipe item manager restores this position's open or closed state onto the
            // recycled row.
            mItemManger.bindView(viewHolder.itemView, position);
        }

        /**
         * Slides the hint in from one parent width to the right over 500 ms. 2000 ms after it
         * lands, it marks step one done and rebinds row 0 if a swipe has not already done so, so
         * the hint moves on to step two by itself.
         */
        private Animation inFromRightAnimation() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getPreferencesTutorial("NewRelease")) {
                                savePreferencesTutorial("NewRelease",true);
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
         * Same slide for step two; when its timer fires it sets "NewReleaseEnd", so the next bind
         * of row 0 shows no tutorial.
         */
        private Animation inFromRightAnimationEnd() {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            inFromRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getPreferencesTutorial("NewReleaseEnd")) {
                                savePreferencesTutorial("NewReleaseEnd",true);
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

        private View.OnClickListener subscriptionOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check fails, the tap does nothing: the row stays open and no request
                // is sent.
                if ( isSignCheck() ) {
                    if (!getPreferencesTutorial("NewReleaseEnd")) {
                        // A subscribe tap also finishes the tutorial's second step.
                        savePreferencesTutorial("NewReleaseEnd", true);
                    }
                    int position = (Integer) v.getTag();
                    closeItem( position );
                    NewReleaseData data = (NewReleaseData) mItems.get( position );
                    // Sends the opposite of the current state, so a subscribed book is
                    // unsubscribed; the icon only changes after the reload that follows a
                    // successful reply.
                    requestBookSubscribe( data.bookId, ! data.isSubscription );
                }
            }
        };

        private View.OnClickListener rowCloseOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // A tap on an open row closes it. A tap on a closed row first closes every other
                // open row and then opens the book's detail screen.
                if ( isOpen(position) ) {
                    closeItem( position );
                } else {
                    List<Integer> openItems = getOpenItems();
                    for ( Integer p : openItems ) {
                        closeItem(p);
                    }

                    NewReleaseData newReleaseData = (NewReleaseData) mItems.get((Integer) v.getTag());

                    // Age-restricted books stop here, without opening the detail screen.
                    if (BaseLibrary.isAgeRestrict(newReleaseData, NewReleaseActivity.this)) {
                        return;
                    }

                    // The detail screen receives the book id, season id and name under the
                    // "IntentBookHomeData" extra.
                    IntentBookHomeData bookHomeData = new IntentBookHomeData( newReleaseData.bookId, newReleaseData.seasonId, newReleaseData.name) ;
                    Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                    intent.putExtra("IntentBookHomeData", bookHomeData);
                    startActivity(intent);
                }
            }
        };

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same SwipeLayout id, which the swipe item manager looks up in
            // each row view.
            return R.id.swipe;
        }
    }
}
