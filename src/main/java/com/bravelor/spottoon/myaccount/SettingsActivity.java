/*
 * Shows a settings screen with two lists. One is a fixed list of four rows: app version, a golden
 * key auto-redeem checkbox, a divider and a device count. The other is the account's devices,
 * fetched from the server. onCreate fills the rows, attaches both adapters, then starts a request
 * chain: the auto-redeem flag is fetched first, and the device list is fetched next whether that
 * succeeds or fails. Request callbacks update isAutoRedeem, mDeviceItems and the row at index 3 of
 * mItems, then refresh the adapters. Tapping the checkbox changes auto-redeem on the server;
 * tapping a device's button signs this device out or removes another device.
 */
package com.bravelor.spottoon.myaccount;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.myaccount.device.DeviceData;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

	private ListView listView_device = null;
	
	private DeviceAdapter mDeviceAdapter = null;

	/**
	 * Devices from the last device-list response. DeviceAdapter reads this list directly, and it
	 * is cleared at the start of each device-list request.
	 */
	private ArrayList<DeviceData> mDeviceItems = null;
	
	/**
	 * Server value of golden key auto-redeem; the checkbox row is bound to this, not to
	 * SettingsData.isCheck.
	 */
	Boolean isAutoRedeem = false;
	
	/**
	 * This device's number, compared with each device's deviceNumber to bold the current device
	 * and to choose sign-out over delete.
	 */
	private String strDeviceNumber = "";
	
	/**
	 * Row kinds; a Divlder row hides the normal content and shows only the divider layout.
	 */
	private static enum SETTING_TYPE {
		AppVersion, GoldenKey, DeviceLimit, Divlder
	}
	
	/**
	 * One row of the settings list: title and subTitle are shown as text, and type picks the
	 * divider or the normal layout.
	 */
	private class SettingsData {
		public String title = null;
		public String subTitle = null;
		public Boolean isCheck = false;
		public SETTING_TYPE type = SETTING_TYPE.AppVersion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle(getString(R.string.str_title_settings), true, false);

		// Read once here, so every device comparison in the adapter uses this value for the
		// activity's life.
		strDeviceNumber = new RSHttpRequeter(getApplicationContext()).getDeviceNumber();
		
		// Row order matters: ListAdapter.getView treats positions 0 and 3 as the rows without a
		// checkbox, and the device callbacks rewrite mItems.get(3) by index, so the device-limit
		// row must stay fourth.
		mItems = new ArrayList<Object>();
		
		SettingsData data = new SettingsData();
		String title = getString(R.string.str_settings_app_version);
		// getAppVersionName returns an empty string if the package lookup fails, and the title
		// then shows an empty version.
		data.title = String.format(title, getAppVersionName());
		data.subTitle = getString(R.string.str_settings_new_update_available);
		data.type =SETTING_TYPE.AppVersion;
		mItems.add(data);

		data  = new SettingsData(); 
		data.title = getString(R.string.str_settings_golden_key_auto_redeem);
		data.subTitle = getString(R.string.str_settings_golden_key_auto_redeem_message);
		data.type =SETTING_TYPE.GoldenKey;
		mItems.add(data);
		
		data  = new SettingsData(); 
		data.type = SETTING_TYPE.Divlder;
		mItems.add(data);
		
		data  = new SettingsData(); 
		data.title = getString(R.string.str_settings_device_limit);
		String subTitleFormat = getString(R.string.str_settings_device_limit_message);
		// Starts with a count of "0"; requestDeviceList replaces it with the real count once
		// devices arrive.
		data.subTitle = String.format(subTitleFormat, "0");
		data.type =SETTING_TYPE.DeviceLimit;
		mItems.add(data);
		
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new ListAdapter(this, R.layout.row_settings_two_line_text_checkbox, mItems);
		mListView.setAdapter(mAdapter);
		

		// Created before DeviceAdapter is attached, because its getCount reads this list.
		mDeviceItems = new ArrayList<DeviceData>();
		
		listView_device = (ListView) findViewById(R.id.listView_device);
		mDeviceAdapter = new DeviceAdapter(this, R.layout.row_settings_device);
		listView_device.setAdapter(mDeviceAdapter);
		
		// Starts the request chain; the device list is requested from this request's callbacks.
		requestAutoRedeem();
	}

	private void requestAutoRedeem() {
		// This progress is dismissed by requestDeviceList, which is called with false so it does
		// not show a second one.
		showProgress();
		new RSHttpRequeter(getApplicationContext()).RequestAutoRedeem(new RSRequestResultListener(){

			@Override
			public void onResult(JSONObject jsonObject) {
				try {
					// If the key is missing or not a boolean, the flag keeps its previous value,
					// which is false on first load.
					isAutoRedeem = jsonObject.getBoolean("isAutoRedeem");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally {
					mAdapter.notifyDataSetChanged();
					
					// Runs in finally so the device list still loads when parsing fails.
					requestDeviceList(false);
				}
			}

			@Override
			public void onError(JSONObject jsonObject) {
				// The error path also moves on to the device list, which dismisses the progress
				// shown above.
				requestDeviceList(false);
			}
		});
	}
	
	private void requestDeviceList(boolean showProgress) {
		mDeviceItems.clear();
		
		if(showProgress)showProgress();
				
		new RSHttpRequeter(getApplicationContext()).RequestDeviceList(new RSRequestResultListener(){

			@Override
			public void onResult(JSONObject jsonObject) {
				try {
					// A response without "rows" leaves the list empty and the count row unchanged.
					if(jsonObject.has("rows")) {
						JSONArray arr = jsonObject.getJSONArray("rows");
						
						for(int i=0; i < arr.length(); i++) {
							JSONObject row = arr.getJSONObject(i);
							DeviceData data = new DeviceData(row);
							mDeviceItems.add(data);
						}

						// With zero devices the count row keeps its previous text; with three
						// devices, subTitle is formatted with "3".
						if(mDeviceItems.size() > 0) {
							SettingsData deviceLimitRow = (SettingsData) mItems.get(3);
							String subTitleFormat = getString(R.string.str_settings_device_limit_message);
							deviceLimitRow.subTitle = String.format(subTitleFormat, Integer.toString(mDeviceItems.size()));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				finally {
					// The settings list is refreshed only when the count row may have changed; the
					// device list is refreshed every time.
					if(mDeviceItems.size() > 0)mAdapter.notifyDataSetChanged();
					mDeviceAdapter.notifyDataSetChanged();
					dismissProgress();
				}
			}

			@Override
			public void onError(JSONObject jsonObject) {
				// Only the progress is dismissed here; neither adapter is notified.
				dismissProgress();
			}});
	}
	
	/**
	 * isUse is the checkbox state after the tap, sent to the server as the new auto-redeem
	 * setting.
	 */
	private void requestChangeGoldenKey( Boolean isUse) {
		showProgress();
		new RSHttpRequeter(getApplicationContext()).RequestChangeGoldenKey(new RSRequestResultListener(){

			@Override
			public void onResult(JSONObject jsonObject) {
				// Flips the local flag instead of storing isUse. On error the flag is left as it
				// was, and the rebind shows it again.
				isAutoRedeem = !isAutoRedeem;
				mAdapter.notifyDataSetChanged();
				dismissProgress();
			}

			@Override
			public void onError(JSONObject jsonObject) {
				mAdapter.notifyDataSetChanged();
				dismissProgress();
			}}, isUse);
	}
	
	/**
	 * remove matches with DeviceData.equals; the instance passed here is the one tagged on the
	 * row's button in DeviceAdapter.getView.
	 */
	private void requestDelete(final DeviceData data) {
		showProgress();
		new RSHttpRequeter(getApplicationContext()).RequestDeviceDelete(new RSRequestResultListener(){

			@Override
			public void onResult(JSONObject jsonObject) {
				// After removal, the device-limit row is reformatted with the new count, for
				// example from 3 to 2, including when it drops to 0.
				mDeviceItems.remove(data);
				((SettingsData) mItems.get(3)).subTitle = String.format(getString(R.string.str_settings_device_limit_message), Integer.toString(mDeviceItems.size()));
				mAdapter.notifyDataSetChanged();
				mDeviceAdapter.notifyDataSetChanged();
				dismissProgress();
			}

			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}}, data.deviceId);
	}

	
	/**
	 * On success the stored sign-in preferences are cleared and the screen closes; on error only
	 * the progress is dismissed.
	 */
	private void requestSignOut() {
		showProgress();
		new RSHttpRequeter(getApplicationContext()).RequestSignOut(new RSRequestResultListener(){

			@Override
			public void onResult(JSONObject jsonObject) {
				dismissProgress();
				SignInData.removeAllPreferences();
				finish();
			}

			@Override
			public void onError(JSONObject jsonObject) {
				dismissProgress();
			}});
	}
	

	/**
	 * Has no list of its own: it reads the activity's mDeviceItems, and item ids are positions.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private int mResourceId;
		/**
		 * Holds the holder of the row bound last; reassigned on each getView call.
		 */
		private DeviceViewHolder mViewHolder = null;

		public DeviceAdapter(Context context, int resourceId) {
			mInflater = LayoutInflater.from(context);
			mResourceId = resourceId;
		}

		@Override
		public int getCount() {
			return mDeviceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// The current device signs out; any other device is removed from the account
		private View.OnClickListener mSignOutOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceData data = (DeviceData) v.getTag();
				if(data.deviceNumber.equals(strDeviceNumber)) {
					requestSignOut();
				}
				else {
					requestDelete(data);
				}
			}
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A newly inflated row has its views looked up and its click listener and fonts set
			// once; a recycled row reuses the holder kept in its tag.
			if (v == null) {
				v = mInflater.inflate(mResourceId, null);
				
				mViewHolder = new DeviceViewHolder();
				mViewHolder.txt_name = (TextView)v.findViewById(R.id.txt_name);
				mViewHolder.txt_os = (TextView)v.findViewById(R.id.txt_os);

				mViewHolder.btn_sign_out = (Button)v.findViewById(R.id.btn_sign_out);
				mViewHolder.btn_sign_out.setOnClickListener(mSignOutOnClickListener);
				
				SRFontUtils.setGlobalFont(getApplicationContext(), (ViewGroup)v);
				v.setTag(mViewHolder);
			} else {
				mViewHolder = (DeviceViewHolder) v.getTag();
			}

			final DeviceData data = (DeviceData) getItem(position);

			// The button carries this row's DeviceData, so the shared listener knows which device
			// was tapped.
			mViewHolder.btn_sign_out.setTag(data);
			
			// Bold or regular is set on every bind, because a recycled row may have shown the
			// current device before.
			if(data.deviceNumber.equals(strDeviceNumber)) {
				SRFontUtils.setFontBold(getApplicationContext(), mViewHolder.txt_name);
			}
			else {
				SRFontUtils.setFontRegular(getApplicationContext(), mViewHolder.txt_name);
			}
			
			mViewHolder.txt_name.setText(data.deviceName);
			
			mViewHolder.txt_os.setText(data.deviceCode);
			
			return v;
		}
	}
	
	private class DeviceViewHolder {
		public TextView txt_name = null;
		public TextView txt_os = null;
		public Button btn_sign_out = null;
	}
	
	/**
	 * Passes mItems to ArrayAdapter, and also overrides getCount and getItem to read the
	 * activity's mItems.
	 */
	private class ListAdapter extends ArrayAdapter<Object> {

		private LayoutInflater mInflater = null;
		private int mResourceId;
		private ViewHolder viewHolder = null;

		public ListAdapter(Context context, int resourceId, ArrayList<Object> arr) {
			super(context, resourceId, arr);
			mInflater = LayoutInflater.from(context);
			mResourceId = resourceId;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			final SettingsData data = (SettingsData) getItem(position);

			// The notification-settings layout is hidden once, when the row is inflated, and never
			// shown again here.
			if (v == null) {
				v = mInflater.inflate(mResourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.layout_parent = (LinearLayout)v.findViewById(R.id.layout_parent);
				viewHolder.txt_title = (TextView)v.findViewById(R.id.txt_title);
				viewHolder.txt_sub_title = (TextView)v.findViewById(R.id.txt_sub_title);
				viewHolder.checkBox = (CheckBox)v.findViewById(R.id.checkbox);
				viewHolder.checkBox.setOnClickListener(onCheckBoxOnClickListener);
				viewHolder.line = v.findViewById(R.id.line);
				viewHolder.layout_noti_settings = (LinearLayout)v.findViewById(R.id.layout_noti_settings);
				viewHolder.layout_noti_settings.setVisibility(View.GONE);
				viewHolder.layout_main_content_divider = (LinearLayout)v.findViewById(R.id.layout_main_content_divider);
				
				SRFontUtils.setGlobalFont(getApplicationContext(), (ViewGroup)v);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			// Divider rows only switch layouts; their text and checkbox are left untouched.
			if( data.type == SETTING_TYPE.Divlder ) {
				viewHolder.layout_parent.setVisibility(View.GONE);
				viewHolder.layout_main_content_divider.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.layout_parent.setVisibility(View.VISIBLE);
				viewHolder.layout_main_content_divider.setVisibility(View.GONE);
				
				viewHolder.txt_title.setText(data.title);
				viewHolder.txt_sub_title.setText(data.subTitle);

				viewHolder.checkBox.setSelected(data.isCheck);

				// Rows 0 (app version) and 3 (device limit) have no checkbox
				if(position == 0 || position == 3) {
					if(position == 0) {
						try {
							// The stored version code is compared with the installed versionCode:
							// 12 against 11 shows the update subtitle, while 11 against 11 hides
							// it.
							int latestVersionCode = getPreferencesAppversion();
							int installedVersionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
							
							// Show the update notice only when a newer version is known
							if(latestVersionCode > installedVersionCode) {
								viewHolder.txt_sub_title.setVisibility(View.VISIBLE);
							} else {
								viewHolder.txt_sub_title.setVisibility(View.GONE);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
					} else {
						viewHolder.txt_sub_title.setVisibility(View.VISIBLE);
					}
					
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.line.setVisibility(View.VISIBLE);	
				} else {
					// The only row that reaches here is the golden key row, whose checkbox is
					// bound to isAutoRedeem.
					viewHolder.checkBox.setVisibility(View.VISIBLE);
					viewHolder.checkBox.setChecked(isAutoRedeem);
					viewHolder.line.setVisibility(View.INVISIBLE);	
				}	
			}
			
			return v;
		}
	}

	private class ViewHolder {
		public LinearLayout layout_parent = null;
		
		public TextView txt_title = null;
		public TextView txt_sub_title = null;
		public CheckBox checkBox = null;
		public View line = null;

		//noti settings
		public LinearLayout layout_noti_settings = null;
		public LinearLayout layout_main_content_divider = null;
	}


	/**
	 * isChecked is read after the tap has toggled the box, so the new state is sent; the request's
	 * callbacks then rebind the row to isAutoRedeem.
	 */
	private View.OnClickListener onCheckBoxOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			requestChangeGoldenKey(((CheckBox)v).isChecked());
			
		}
	};

	/**
	 * Returns the installed versionName, or an empty string if the lookup throws.
	 */
	public String getAppVersionName() {

		String versionName = "";

		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {

		}

		return versionName;
	}
}
