/*
 * Builds a settings screen with two lists: four fixed rows (app version, auto-redeem toggle,
 * divider, device count) and the devices registered to the account. When the view is created, the
 * rows are filled from string resources. Then the auto-redeem flag is fetched, and its callback
 * starts the device-list fetch, so one progress indicator spans both requests. Both adapters read
 * the fragment's shared lists and flag directly, so changes to mItems, mDeviceItems or
 * isAutoRedeem appear after notifyDataSetChanged. The toggle sends the new auto-redeem value, and
 * each device row's button either signs this device out or removes another device, then recounts
 * the device row.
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
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.myaccount.device.DeviceData;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by both adapters and every request callback; all of it is rebuilt in
 * onViewCreated.
 */
public class SettingsFragment extends BaseFragment {
    private ListView listView_device = null;
    private DeviceAdapter mDeviceAdapter = null;
    private ArrayList<DeviceData> mDeviceItems = null;

    /**
     * Read once in onViewCreated and compared with each row's deviceNumber, both to bold this
     * device's name and to choose sign-out over delete.
     */
    private String strDeviceNumber = "";
    /**
     * The server's auto-redeem flag. The checkbox row is drawn from this value, not from
     * SettingsData.isCheck.
     */
    Boolean isAutoRedeem = false;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view, getString(R.string.str_title_settings), true, false);

        RSHttpRequeter http = new RSHttpRequeter(getContext());
        // Taken before any device row is bound, so the bold and sign-out checks have a value to
        // compare against.
        strDeviceNumber = http.getDeviceNumber();

        // Row order is fixed: the adapter and the device callbacks find the version row at index 0
        // and the device-limit row at index 3, so inserting or reordering rows breaks both.
        mItems = new ArrayList<Object>();

        SettingsData data = new SettingsData();
        String strTitle = getString(R.string.str_settings_app_version);
        // The version name fills the format string; if the package lookup fails it is an empty
        // string.
        data.title = String.format(strTitle, getAppVersionName());
        data.subTitle = getString(R.string.str_settings_new_update_available);
        data.type = SETTING_TYPE.AppVersion;
        mItems.add(data);

        data = new SettingsData();
        data.title = getString(R.string.str_settings_golden_key_auto_redeem);
        data.subTitle = getString(R.string.str_settings_golden_key_auto_redeem_message);
        data.type = SETTING_TYPE.GoldenKey;
        mItems.add(data);

        data = new SettingsData();
        data.type = SETTING_TYPE.Divlder;
        mItems.add(data);

        data = new SettingsData();
        data.title = getString(R.string.str_settings_device_limit);
        String subTitleFormat = getString(R.string.str_settings_device_limit_message);
        // Starts at "0" until the device list arrives; the count is formatted as a string, not a
        // number.
        data.subTitle = String.format(subTitleFormat, "0");
        data.type = SETTING_TYPE.DeviceLimit;
        mItems.add(data);

        mListView = (ListView) view.findViewById(R.id.listView);
        mAdapter = new ListAdapter(getContext(), R.layout.row_settings_two_line_text_checkbox, mItems);
        mListView.setAdapter(mAdapter);

        // Created before requestAutoRedeem, whose chained device fetch clears and fills this list.
        mDeviceItems = new ArrayList<DeviceData>();

        listView_device = (ListView) view.findViewById(R.id.listView_device);
        mDeviceAdapter = new DeviceAdapter(getContext(), R.layout.row_settings_device);
        listView_device.setAdapter(mDeviceAdapter);

        requestAutoRedeem();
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
     * Opens the indicator that requestDeviceList later closes; the two requests run one after the
     * other, never at the same time.
     */
    private void requestAutoRedeem()
    {
        showProgress();
        RSHttpRequeter http = new RSHttpRequeter(getContext());
        http.RequestAutoRedeem(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject resultObj) {
                // A screen left meanwhile asks for no device list.
                if (!isAdded()) {
                    dismissProgress();
                    return;
                }
                try {
                    // A missing or non-boolean key throws, leaving the previous value (false on
                    // first load).
                    isAutoRedeem = resultObj.getBoolean("isAutoRedeem");

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success or a parse failure, so the toggle row redraws and the
                    // device fetch still follows.
                    mAdapter.notifyDataSetChanged();
                    // False because the indicator from this request is still showing; true would
                    // open a second one.
                    requestDeviceList(false);
                }
            }

            @Override
            public void onError(JSONObject resultObj) {
                // An error still chains to the device list so the progress indicator from this
                // request gets dismissed; a screen left meanwhile dismisses it here.
                if (isAdded()) requestDeviceList(false);
                else dismissProgress();
            }
        });
    }

    /**
     * When dismiss is true it opens its own indicator. On success, parse failure and error it ends
     * by dismissing one.
     */
    private void requestDeviceList(boolean dismiss)
    {
        // Cleared before fetching so a repeat call does not append duplicate rows.
        mDeviceItems.clear();
        if (dismiss)
            showProgress();

        RSHttpRequeter http = new RSHttpRequeter(getContext());
        http.RequestDeviceList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject resultObj) {
                try {
                    // A screen left meanwhile has no subtitle to format.
                    if (!isAdded()) return;
                    if (resultObj.has("rows")) {
                        JSONArray array =resultObj.getJSONArray("rows");
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);
                            DeviceData data = new DeviceData(row);
                            mDeviceItems.add(data);
                        }
                        // With zero rows the subtitle keeps its previous count, e.g. the initial
                        // "0". Three rows instead format it with "3".
                        if (mDeviceItems.size() > 0) {
                            SettingsData deviceLimitRow = (SettingsData)mItems.get(3);
                            String subTitleFormat = getString(R.string.str_settings_device_limit_message);
                            deviceLimitRow.subTitle = String.format(subTitleFormat, Integer.toString(mDeviceItems.size()));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The settings list is redrawn only when a count could have changed. The
                    // device list always redraws, even when emptied.
                    if (mDeviceItems.size() > 0)
                        mAdapter.notifyDataSetChanged();
                    mDeviceAdapter.notifyDataSetChanged();

                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject resultObj) {
                dismissProgress();
            }
        });
    }

    /**
     * bUse is what the server receives. On success the local flag is flipped rather than set from
     * bUse, so the two agree only when the box reflected the flag before the click.
     */
    private void requestChangeGoldenKey(Boolean bUse)
    {
        showProgress();
        RSHttpRequeter http = new RSHttpRequeter(getContext());
        http.RequestChangeGoldenKey(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject resultObj) {
                // Flipping and rebinding makes the checkbox show the new server state.
                isAutoRedeem = !isAutoRedeem;
                mAdapter.notifyDataSetChanged();
                dismissProgress();
            }

            @Override
            public void onError(JSONObject resultObj) {
                // The rebind shows the stored flag again.
                mAdapter.notifyDataSetChanged();
                dismissProgress();
            }
        }, bUse);
    }

    /**
     * Deletes a device other than this one, then drops it from the list and recounts.
     */
    private void requestDelete(final DeviceData data)
    {
        showProgress();
        RSHttpRequeter http = new RSHttpRequeter(getContext());
        http.RequestDeviceDelete(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject resultObj) {
                // Removes the same DeviceData object that was stored in the button's tag during
                // binding.
                mDeviceItems.remove(data);
                // getString needs an attached fragment; when detached the subtitle keeps its old
                // count.
                if (isAdded())
                    ((SettingsData) mItems.get(3)).subTitle = String.format(getString(R.string.str_settings_device_limit_message), Integer.toString(mDeviceItems.size()));
                mAdapter.notifyDataSetChanged();
                mDeviceAdapter.notifyDataSetChanged();
                dismissProgress();
            }

            @Override
            public void onError(JSONObject resultObj) {
                dismissProgress();
            }
        }, data.deviceId);
    }

    /**
     * Signs out this device, then clears stored sign-in data and leaves the screen.
     */
    private void requestSignOut()
    {
        showProgress();
        RSHttpRequeter http = new RSHttpRequeter(getContext());
        http.RequestSignOut(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject resultObj) {
                dismissProgress();
                SignInData.removeAllPreferences();
                // The back stack is popped before the activity removes its current fragment; this
                // depends on getActivity() still returning the activity.
                getActivity().getSupportFragmentManager().popBackStack();
                mActivity.removeCurrentFragment();
            }

            @Override
            public void onError(JSONObject resultObj) {
                dismissProgress();
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string if the lookup throws anything.
     */
    public String getAppVersionName()
    {
        String strVersion = "";
        try {
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            strVersion = pi.versionName;
        }catch(Exception e){
        }
        return strVersion;
    }

    /**
     * One row of the fixed settings list. The type picks the divider layout, while position picks
     * the remaining layout choices.
     */
    private class SettingsData {
        public String title = null;
        public String subTitle = null;
        /**
         * Stays false for every row built here; the checkbox's checked state is taken from
         * isAutoRedeem.
         */
        public Boolean isCheck = false;

        public SETTING_TYPE type = SETTING_TYPE.AppVersion;
    }

    /**
     * Divlder marks a row that draws only the divider and no text.
     */
    private enum SETTING_TYPE
    {
        AppVersion,
        GoldenKey,
        DeviceLimit,
        Divlder
    }

    private class ViewHolder {
        public LinearLayout layout_parent = null;
        public TextView txt_title = null;
        public TextView txt_sub_title = null;
        public CheckBox checkBox = null;
        public View line = null;

        /**
         * Hidden once at inflation and never shown again by this adapter.
         */
        public LinearLayout layout_noti_settings = null;
        public LinearLayout layout_main_content_divider = null;
    }

    private class DeviceViewHolder {
        public TextView txt_name = null;
        public TextView txt_os = null;
        public Button btn_sign_out = null;
    }


    private class ListAdapter extends ArrayAdapter<Object> {
        private int mResourceId;
        private LayoutInflater mInflater = null;
        /**
         * Holds whichever holder was bound last. Each row's own holder travels in its view's tag.
         */
        private ViewHolder viewHolder = null;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<Object> objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mResourceId = textViewResourceId;
        }

        /**
         * Reads the fragment's mItems directly, so rows added to that list are counted without
         * re-creating the adapter.
         */
        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            SettingsData data = (SettingsData) getItem(position);
            if (v == null) {
                v = mInflater.inflate(mResourceId, null);
                viewHolder = new ViewHolder();

                viewHolder.layout_parent = (LinearLayout) v.findViewById(R.id.layout_parent);
                viewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
                viewHolder.txt_sub_title = (TextView) v.findViewById(R.id.txt_sub_title);
                viewHolder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                // One shared listener serves every row; only the auto-redeem row shows its
                // checkbox.
                viewHolder.checkBox.setOnClickListener(onCheckBoxOnClickListener);
                viewHolder.line = v.findViewById(R.id.line);

                viewHolder.layout_noti_settings = (LinearLayout) v.findViewById(R.id.layout_noti_settings);
                viewHolder.layout_noti_settings.setVisibility(View.GONE);

                viewHolder.layout_main_content_divider = (LinearLayout) v.findViewById(R.id.layout_main_content_divider);

                // Applied only at inflation; recycled views keep the font already set.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup)v);

                v.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)v.getTag();
            }

            // Returns before any text binding. A recycled divider view gets its content made
            // visible again on the path below.
            if (data.type == SETTING_TYPE.Divlder) {
                viewHolder.layout_parent.setVisibility(View.GONE);
                viewHolder.layout_main_content_divider.setVisibility(View.VISIBLE);
                return v;
            }
            viewHolder.layout_parent.setVisibility(View.VISIBLE);
            viewHolder.layout_main_content_divider.setVisibility(View.GONE);

            viewHolder.txt_title.setText(data.title);
            viewHolder.txt_sub_title.setText(data.subTitle);
            // Marks selection only; the checked state is set separately for the toggle row.
            viewHolder.checkBox.setSelected(data.isCheck);

            // Rows 0 and 3 are the version and device-limit rows: they hide the checkbox and show
            // the separator line.
            if (position == 0 || position == 3) {
                if (position == 0) {
                    try {
                        int latestVersionCode = mActivity.getPreferencesAppversion();
                        int installedVersionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
                        // The subtitle announcing an update shows only when the stored latest code
                        // is higher: stored 12 against installed 10 shows it, while 10 against 10
                        // hides it.
                        if (latestVersionCode > installedVersionCode) {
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
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // Set on every bind so a recycled view cannot keep a stale state.
                viewHolder.checkBox.setChecked(isAutoRedeem);
                viewHolder.line.setVisibility(View.INVISIBLE);
            }
            return v;
        }
    }

    /**
     * By the time this runs the click has already toggled the box, so its new state is what gets
     * sent.
     */
    private View.OnClickListener onCheckBoxOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CheckBox checkBox = (CheckBox)v;
            requestChangeGoldenKey(checkBox.isChecked());
        }
    };

    /**
     * Draws one row per registered device from the fragment's mDeviceItems.
     */
    private class DeviceAdapter extends BaseAdapter {
        private int mResourceId;
        private LayoutInflater mInflater = null;
        private DeviceViewHolder mViewHolder = null;
        public DeviceAdapter(Context context, int textViewResourceId) {
            mInflater = LayoutInflater.from(context);
            mResourceId = textViewResourceId;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Inflated without a parent; the holder and font setup happen only on this first
                // inflation.
                v = mInflater.inflate(mResourceId, null);

                mViewHolder = new DeviceViewHolder();

                mViewHolder.txt_name = (TextView) v.findViewById(R.id.txt_name);
                mViewHolder.txt_os = (TextView) v.findViewById(R.id.txt_os);

                mViewHolder.btn_sign_out = (Button) v.findViewById(R.id.btn_sign_out);
                mViewHolder.btn_sign_out.setOnClickListener(mSignOutOnClickListener);

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup)v);
                v.setTag(mViewHolder);
            }
            else {
                mViewHolder = (DeviceViewHolder)v.getTag();
            }

            DeviceData data = (DeviceData)getItem(position);
            // The button carries its row's device so the one shared listener knows which device
            // was tapped.
            mViewHolder.btn_sign_out.setTag(data);

            // Bold marks this device. Both branches set the font, so a recycled row never keeps
            // the wrong weight.
            if (data.deviceNumber.equals(strDeviceNumber))
                SRFontUtils.setFontBold(getContext(), mViewHolder.txt_name);
            else
                SRFontUtils.setFontRegular(getContext(), mViewHolder.txt_name);

            mViewHolder.txt_name.setText(data.deviceName);
            // The second line shows deviceCode in the field named txt_os.
            mViewHolder.txt_os.setText(data.deviceCode);

            return v;
        }

        // The current device signs out; any other device is removed from the account
        private View.OnClickListener mSignOutOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag was set during binding, so it always matches the row currently shown.
                DeviceData data = (DeviceData)v.getTag();
                if (data.deviceNumber.equals(strDeviceNumber))
                {
                    requestSignOut();
                }
                else
                {
                    requestDelete(data);
                }
            }
        };
    }
}
