package com.bravelor.spottoon.myaccount;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.myaccount.paymenthistory.PaymentHistoryFragment;
import com.bravelor.spottoon.myaccount.sign.ProfileActivity;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.myaccount.termsandprivacy.TermsAndPrivacyFragment;
import com.bravelor.spottoon.utils.SRFontUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyAccountFragment extends BaseFragment {

	/**
	 * Row kinds; the order in which onCreateView assigns them is fixed by position, not by this
	 * declaration order.
	 */
	public static enum MY_ACCOUNT_ITEM_TYPE {
		SIGN_IN,
		PROFILE,
	    TITLE,
	    STAY_CONN,
	    COPY_RIGHT
	};

	private class MyAccountData {
		public MY_ACCOUNT_ITEM_TYPE type = null;
		public String title = null;
		public String className = null;

		public MyAccountData(MY_ACCOUNT_ITEM_TYPE type, String title, String className) {
			this.type = type;
			this.title = title;
			this.className = className;
		}
	}

	/**
	 * Caches the child views of R.layout.row_my_account; a single layout holds every section, and
	 * the row kind decides which section is visible.
	 */
	private class ViewHolder {
		public LinearLayout layout_login = null;
		public CircleImageView iv_user_img = null;
		public TextView txt_user_id = null;
		public ImageView iv_user_login_type = null;
		public LinearLayout layout_title = null;
		public TextView txt_title = null;
		public LinearLayout layout_stay_connected = null;
		public TextView txt_stay_connected = null;
		public ImageButton btn_facebook = null;
		public ImageButton btn_twitter = null;
		public ImageButton btn_instagram = null;
		public LinearLayout layout_copy_right = null;
	}
	
	private class MyAccountAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater = null;
		/**
		 * Shared by every getView call and reassigned each time, so it only holds the current
		 * row's views for the length of one bind.
		 */
		private ViewHolder mViewHolder = null;
		private ArrayList<Object> items = null;

		private int mResourceId;

		public MyAccountAdapter(Context context, int resource, ArrayList<Object> arr) {
			super(context, resource, arr);

			mInflater = LayoutInflater.from(context);
			this.mResourceId = resource;
			items = arr;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new row is inflated and its views looked up once; recycled rows get them back from
			// the tag set below.
			if(view == null){
				mViewHolder = new ViewHolder();
				view = mInflater.inflate(mResourceId, parent, false);

				mViewHolder.layout_login = (LinearLayout) view.findViewById(R.id.layout_login);
				mViewHolder.iv_user_img = (CircleImageView) view.findViewById(R.id.iv_user_img);
				mViewHolder.txt_user_id = (TextView) view.findViewById(R.id.txt_user_id);
				mViewHolder.iv_user_login_type = (ImageView) view.findViewById(R.id.iv_user_login_type);
				mViewHolder.layout_title = (LinearLayout) view.findViewById(R.id.layout_title);
				mViewHolder.txt_title = (TextView) view.findViewById(R.id.txt_title);
				mViewHolder.layout_stay_connected = (LinearLayout) view.findViewById(R.id.layout_stay_connected);
				mViewHolder.txt_stay_connected = (TextView) view.findViewById(R.id.txt_stay_connected);
				mViewHolder.btn_facebook = (ImageButton) view.findViewById(R.id.btn_facebook);
				mViewHolder.btn_twitter = (ImageButton) view.findViewById(R.id.btn_twitter);
				mViewHolder.btn_instagram = (ImageButton) view.findViewById(R.id.btn_instagram);
				mViewHolder.layout_copy_right = (LinearLayout) view.findViewById(R.id.layout_copy_right);

				// setting global font
				SRFontUtils.setGlobalFont(getContext(), (ViewGroup)view);
				SRFontUtils.setFontBold(getContext(), mViewHolder.txt_user_id);
				
				view.setTag(mViewHolder);
				
			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}

			MyAccountData data = (MyAccountData)getItem(position);

			//리스트 아이템 설정
			if (data.type == MY_ACCOUNT_ITEM_TYPE.SIGN_IN) {
				// A customer id of 0 is treated as signed out: the sign-in title shows only then,
				// and the profile row below shows only when the id is non-zero, so exactly one of
				// the two is visible.
				if(SignInData.getCustomerId(getContext()) == 0){
					mViewHolder.layout_login.setVisibility(View.GONE);
				    mViewHolder.layout_title.setVisibility(View.VISIBLE);
				    mViewHolder.layout_stay_connected.setVisibility(View.GONE);
				    mViewHolder.layout_copy_right.setVisibility(View.GONE);
					mViewHolder.txt_title.setText(data.title);
				}
				else
				{
					mViewHolder.layout_login.setVisibility(View.GONE);
					mViewHolder.layout_title.setVisibility(View.GONE);
					mViewHolder.layout_stay_connected.setVisibility(View.GONE);
					mViewHolder.layout_copy_right.setVisibility(View.GONE);
				}
			}
			else if (data.type == MY_ACCOUNT_ITEM_TYPE.PROFILE) {
				if(SignInData.getCustomerId(getContext()) == 0){
					mViewHolder.layout_login.setVisibility(View.GONE);
				    mViewHolder.layout_title.setVisibility(View.GONE);
				    mViewHolder.layout_stay_connected.setVisibility(View.GONE);
				    mViewHolder.layout_copy_right.setVisibility(View.GONE);
				}
				else
				{
					mViewHolder.layout_login.setVisibility(View.VISIBLE);
					mViewHolder.layout_title.setVisibility(View.GONE);
					mViewHolder.layout_stay_connected.setVisibility(View.GONE);
					mViewHolder.layout_copy_right.setVisibility(View.GONE);

					// Users who joined by email get no login-type badge; any other join channel
					// shows it.
					if(SignInData.getJoinChannel(getContext()).equals("EMAIL")){
						mViewHolder.iv_user_login_type.setVisibility(View.GONE);
					}
					else{
						mViewHolder.iv_user_login_type.setVisibility(View.VISIBLE);
					}

					String profileImg = SignInData.getProfileImagePath(getContext());
					// A null or empty image path falls back to the bundled default profile
					// drawable.
					if (profileImg != null && profileImg.length() > 0) {
						mImageLoader.displayImage(profileImg, mViewHolder.iv_user_img, mDisplayImageOptions);
					} else {
						mViewHolder.iv_user_img.setImageResource(R.drawable.account_profile1);
					}

					mViewHolder.txt_user_id.setText(SignInData.getNickName(getContext()));
				}
			}
			else if (data.type == MY_ACCOUNT_ITEM_TYPE.TITLE) {
				mViewHolder.layout_login.setVisibility(View.GONE);
			    mViewHolder.layout_title.setVisibility(View.VISIBLE);
			    mViewHolder.layout_stay_connected.setVisibility(View.GONE);
			    mViewHolder.layout_copy_right.setVisibility(View.GONE);
				mViewHolder.txt_title.setText(data.title);
			}
			else if (data.type == MY_ACCOUNT_ITEM_TYPE.STAY_CONN) {
				mViewHolder.layout_login.setVisibility(View.GONE);
			    mViewHolder.layout_title.setVisibility(View.GONE);
			    mViewHolder.layout_stay_connected.setVisibility(View.VISIBLE);
			    mViewHolder.layout_copy_right.setVisibility(View.GONE);
				mViewHolder.txt_stay_connected.setText(data.title);
				// The three listeners are set again on every bind; each opens the URL from its
				// string resource with an ACTION_VIEW intent.
				mViewHolder.btn_facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = getString(R.string.str_url_facebook);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
				});
				mViewHolder.btn_twitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = getString(R.string.str_url_twitter);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
				});
				mViewHolder.btn_instagram.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = getString(R.string.str_url_instagram);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
				});
			}
			else if (data.type == MY_ACCOUNT_ITEM_TYPE.COPY_RIGHT) {
				mViewHolder.layout_login.setVisibility(View.GONE);
			    mViewHolder.layout_title.setVisibility(View.GONE);
			    mViewHolder.layout_stay_connected.setVisibility(View.GONE);
			    mViewHolder.layout_copy_right.setVisibility(View.VISIBLE);
			}

			return view;
		}
	}
	
	/**
	 * Indexed by the same position as the string array, so its order must match
	 * R.array.array_my_account. Only positions 0 to size-3 read from it, so the array can have at
	 * most 11 entries before an index goes past the end of these 9.
	 */
	String[] mMenuList = {
			SignInActivity.class.getName(),
			ProfileActivity.class.getName(),
			InviteFriendsFragment.class.getName(),
			PaymentHistoryFragment.class.getName(),
			NotificationSettingsFragment.class.getName(),
			SettingsFragment.class.getName(),
			NoticesFragment.class.getName(),
			FAQFragment.class.getName(),
			TermsAndPrivacyFragment.class.getName(),
	};

	/**
	 * Sub-view key consumed by init; an empty string means no deep link.
	 */
	public String deepLinkSubView = "";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mMainView = mInflater.inflate(R.layout.fragment_my_account, container, false);
		mListView = (ListView) mMainView.findViewById(R.id.listView);

		mItems = new ArrayList<Object>();
		String[] array = getResources().getStringArray(R.array.array_my_account);
		int size = array.length;
		int i=0;
		// Kinds are set by position: 0 is SIGN_IN, 1 is PROFILE, the last is COPY_RIGHT, the one
		// before it is STAY_CONN, and everything between is TITLE. For example, with 11 entries,
		// positions 2 to 8 are TITLE, 9 is STAY_CONN and 10 is COPY_RIGHT.
		for (String str : array) {
			MyAccountData data = null;
			if(i==0) data = new MyAccountData(MY_ACCOUNT_ITEM_TYPE.SIGN_IN, str, mMenuList[i]);
			else if(i==1) data = new MyAccountData(MY_ACCOUNT_ITEM_TYPE.PROFILE, str, mMenuList[i]);
			else if(i<size-2) data = new MyAccountData(MY_ACCOUNT_ITEM_TYPE.TITLE, str, mMenuList[i]);
			else if(i<size-1) data = new MyAccountData(MY_ACCOUNT_ITEM_TYPE.STAY_CONN, str, null);
			else data = new MyAccountData(MY_ACCOUNT_ITEM_TYPE.COPY_RIGHT, str, null);

			mItems.add(data);
			i++;
		}

		// set the adapter
		mAdapter = new MyAccountAdapter(mActivity, R.layout.row_my_account, mItems);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				MyAccountData item = (MyAccountData) mItems.get(position);
				Class targetClass = getClassToString(item.className);
				switch (item.type) {
				case SIGN_IN:
					Intent intent = new Intent(getContext(), targetClass);
					mActivity.startActivity(intent);

					break;
				case PROFILE:
					mActivity.startActivity(new Intent(getContext(), targetClass));
					break;
				case TITLE:
			        {
			        	// Terms, FAQ and notices open for anyone. The next group needs a signed-in
			        	// customer, and any other class name is started as an activity.
			        	if(item.className.equals(TermsAndPrivacyFragment.class.getName())) {
			        		mActivity.showFragment(TermsAndPrivacyFragment.newInstance());
			        	}
			        	else if(item.className.equals(FAQFragment.class.getName())) {
			        		mActivity.showFragment(FAQFragment.newInstance());
			        	}
			        	else if(item.className.equals(NoticesFragment.class.getName())) {
			        		mActivity.showFragment(NoticesFragment.newInstance());
			        	}
				        else if (item.className.equals(InviteFriendsFragment.class.getName())
						        || item.className.equals(PaymentHistoryFragment.class.getName())
						        || item.className.equals(NotificationSettingsFragment.class.getName())
						        || item.className.equals(SettingsFragment.class.getName())) {
			        		// When signed out, the sign-in screen is started instead, and the
			        		// break leaves the switch before any fragment is shown.
			        		if(SignInData.getCustomerId(getContext()) == 0){
								Intent i = new Intent(getContext(), SignInActivity.class);
								startActivity(i);
								break;
							}

				        	if(item.className.equals(InviteFriendsFragment.class.getName())) {
				        		mActivity.showFragment(InviteFriendsFragment.newInstance());
				        	}
				        	else if(item.className.equals(SettingsFragment.class.getName())) {
				        		mActivity.showFragment(SettingsFragment.newInstance());
				        	}
				        	else if(item.className.equals(NotificationSettingsFragment.class.getName())) {
				        		mActivity.showFragment(NotificationSettingsFragment.newInstance());
				        	}
				        	else if(item.className.equals(PaymentHistoryFragment.class.getName())) {
				        		mActivity.showFragment(PaymentHistoryFragment.newInstance());
				        	}
			        	} else {
				        	Intent i = new Intent(getContext(), targetClass);
				        	mActivity.startActivity(i);
				        }
			        }
			        break;
				// The social-links row does nothing on a row tap; only its buttons react.
				// COPY_RIGHT falls to the default and also does nothing.
				case STAY_CONN:
					break;
				default:
					break;
				}
			}
		});

		return mMainView;
	}

	@Override
	protected void init() {
		super.init();
		// The progress indicator is dismissed right after the deep link is dispatched, so it
		// covers only this synchronous step.
		showProgress();

		// 딥링크
		if(!deepLinkSubView.isEmpty()) {
			deepLink();
		}

		dismissProgress();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// getView reads SignInData at bind time, so rebinding here updates the sign-in and profile
		// rows after returning from sign-in or profile screens.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Lets other code force the same rebind as onResume without a lifecycle change.
	 */
	public void setFragRefresh() {
		mAdapter.notifyDataSetChanged();
	}

	// Opens the sub view named by deepLinkSubView
	public void deepLink() {
		// Literal-first equals compares without dereferencing the field. Values other than these
		// two keys open nothing.
		if("goldenkeys".equals(deepLinkSubView)) {
			mActivity.showFragment(InviteFriendsFragment.newInstance());
		}
		else if("notices".equals(deepLinkSubView)) {
			mActivity.showFragment(NoticesFragment.newInstance());
		}
	}
}
