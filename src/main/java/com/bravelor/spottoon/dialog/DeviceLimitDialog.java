/*
 * Lists the devices signed in to the account and lets the user sign any of them out. The sign-in
 * button is enabled only while at most two devices remain. The list in mItems is shared by the
 * adapter, the count subtitle and that button's state, and each change to it is followed by
 * setDeviceSize and an adapter refresh. Items come from setmItems or, if the list is still empty
 * when the dialog is shown, from a device-list request. A row matching this device's number signs
 * out the whole account; any other row deletes that device on the server.
 */
package com.bravelor.spottoon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.myaccount.device.DeviceData;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.utils.RSProgressHUD;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLimitDialog extends Dialog implements View.OnClickListener {

    String TAG = DeviceLimitDialog.class.getName();

    TextView txt_sub_title = null;
    Button btn_dialog_left = null;
    Button btn_dialog_right = null;
    ListView mListView = null;
    private DeviceAdapter mDeviceAdapter = null;
    private ArrayList<DeviceData> mItems = null;
    DeviceLimitDialogListener mDeviceLimitDialogListener = null;
    /**
     * This device's own number, read once from the requester. It is compared to each row's
     * deviceNumber to bold that row and to choose what its sign-out tap does.
     */
    private String strDeviceNumber = "";

    public DeviceLimitDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        Log.d(TAG, "device dialog show");
        setContentView(R.layout.dialog_device_limit);
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        strDeviceNumber = requester.getDeviceNumber();

        final LinearLayout popLo = (LinearLayout) findViewById(R.id.layout_popup);
        popLo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView txt_title = (TextView)findViewById(R.id.txt_title);
        SRFontUtils.setFontBold(getContext(), txt_title);

        txt_sub_title = (TextView)findViewById(R.id.txt_sub_title);
        SRFontUtils.setFontRegular(getContext(), txt_sub_title);

        btn_dialog_left = (Button)findViewById(R.id.btn_dialog_left);
        btn_dialog_right = (Button)findViewById(R.id.btn_dialog_right);
        btn_dialog_left.setOnClickListener(this);
        btn_dialog_right.setOnClickListener(this);

        SRFontUtils.setFontMedium(getContext(), btn_dialog_left);
        SRFontUtils.setFontMedium(getContext(), btn_dialog_right);

        mListView = (ListView)findViewById(R.id.listView);

        // mItems must be non-null before setDeviceSize, which reads its size; an empty list shows
        // a count of 0 and leaves the right button enabled.
        if(mItems == null){
            mItems = new ArrayList<DeviceData>();
        }
        setDeviceSize();

        // The adapter is created after the first setDeviceSize call, which touches only the
        // subtitle and button, so the adapter is not needed yet.
        mDeviceAdapter = new DeviceAdapter(getContext(), R.layout.row_settings_device);
        mListView.setAdapter(mDeviceAdapter);

        Animation popupAnim = AnimationUtils.loadAnimation(context, R.anim.popup_in);
        popLo.startAnimation(popupAnim);
    }

    /**
     * Swaps in the caller's list as the one the adapter and the count read. It must be non-null,
     * since setDeviceSize reads its size at once.
     */
    public void setmItems(ArrayList<DeviceData> items){
        Log.d(TAG, "device setmItems");
        if(mItems == null){
            mItems = new ArrayList<DeviceData>();
        }
        mItems = items;
        setDeviceSize();
        mDeviceAdapter.notifyDataSetChanged();
    }

    public void setDeviceLimitDialogListener(DeviceLimitDialogListener listener){
        mDeviceLimitDialogListener = listener;
    }

    @Override
    public void show(){
        super.show();
        // Fetches from the server only if no items were supplied before showing; a non-empty list
        // is shown as given.
        if(mItems.size() == 0){
            request();
        }
    }

    /**
     * Writes the count into the subtitle template and sets the right button from it. With 3 items,
     * "3" fills the message and the button is disabled on the _cl background; with 0 to 2 items it
     * is enabled on the normal background.
     */
    private void setDeviceSize(){
        String str_sub_title = String.format(getContext().getString(R.string.str_dialog_device_limit_message), Integer.toString(mItems.size()));
        txt_sub_title.setText(str_sub_title);

        if(mItems.size() > 2){
            btn_dialog_right.setEnabled(false);
            btn_dialog_right.setBackgroundResource(R.drawable.sel_btn_device_sign_out_cl);
        }else {
            btn_dialog_right.setEnabled(true);
            btn_dialog_right.setBackgroundResource(R.drawable.sel_btn_device_sign_out);
        }
    }

    /**
     * Refills mItems from the device-list response's "rows" array, one DeviceData per row.
     */
    private void request(){
        final RSProgressHUD progressHUD = new RSProgressHUD(getContext());
        // Clearing first keeps a refetch from appending duplicates after rows already listed.
        mItems.clear();
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestDeviceList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject result) {

                try {
                    if(result.has("rows")){
                        JSONArray arr = result.getJSONArray("rows");
                        for (int i = 0; i < arr.length(); i++)
                        {
                            JSONObject row = arr.getJSONObject(i);
                            final DeviceData data = new DeviceData(row);
                            mItems.add(data);
                        }

                        // Runs only when "rows" exists; without it the list stays empty and the
                        // subtitle keeps its earlier count.
                        setDeviceSize();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally{
                    // If a row fails to parse, the loop stops and keeps the rows added before it;
                    // this block still redraws the list and closes the HUD in every case.
                    mDeviceAdapter.notifyDataSetChanged();
                    progressHUD.onDismiss();
                }
            }

            @Override
            public void onError(JSONObject result) {
                // On error the list stays cleared, so the redraw shows no rows.
                progressHUD.onDismiss();
                mDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Signs this device out. On success it clears all stored sign-in preferences and closes the
     * dialog; on error only the HUD closes and the dialog stays open.
     */
    private void requestSignOut(){
        final RSProgressHUD progressHUD = new RSProgressHUD(getContext());
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestSignOut(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject result) {
                SignInData.removeAllPreferences();

                progressHUD.onDismiss();

                dismiss();
            }

            @Override
            public void onError(JSONObject result) {
                progressHUD.onDismiss();
            }
        });
    }

    /**
     * Deletes another device by its deviceId. On success it drops that row and recounts, which
     * re-enables the right button once two or fewer remain.
     */
    private void requestDelete(final DeviceData data){
        final RSProgressHUD progressHUD = new RSProgressHUD(getContext());
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestDeviceDelete(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject result) {
                mItems.remove(data);
                mDeviceAdapter.notifyDataSetChanged();
                setDeviceSize();

                progressHUD.onDismiss();
            }

            @Override
            public void onError(JSONObject result) {
                progressHUD.onDismiss();
            }
        }, data.deviceId);
    }

    @Override
    public void onClick(View v) {
        // Each button calls the optional listener before dismissing: left calls onDismiss, right
        // calls onSignIn.
        switch (v.getId()) {
            case R.id.btn_dialog_left:
                if(mDeviceLimitDialogListener != null){
                    mDeviceLimitDialogListener.onDismiss();
                }
                dismiss();
                break;
            case R.id.btn_dialog_right:
                if(mDeviceLimitDialogListener != null){
                    mDeviceLimitDialogListener.onSignIn();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Draws one row per entry of the outer mItems, showing the device name, its code and a
     * sign-out button.
     */
    private class DeviceAdapter extends BaseAdapter {

        private LayoutInflater mInflater=null;
        private DeviceViewHolder mViewHolder = null;
        private int mResourceId;


        public DeviceAdapter(Context context, int resourceId) {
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

        /**
         * A single listener shared by every row's button; it finds its device from the button's
         * tag, which is reset on each bind.
         */
        private View.OnClickListener mSignOutOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DeviceData data = (DeviceData)v.getTag();
                if(data.deviceNumber.equals(strDeviceNumber)){
                    requestSignOut();
                }else {
                    requestDelete(data);
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Inflates a row and caches its views only when no view is recycled; a recycled view
            // reuses the holder stored in its tag.
            if (v == null) {
                v = mInflater.inflate(mResourceId, null);
                mViewHolder = new DeviceViewHolder();

                mViewHolder.txt_name = (TextView)v.findViewById(R.id.txt_name);
                mViewHolder.txt_os = (TextView)v.findViewById(R.id.txt_os);
                mViewHolder.btn_sign_out = (Button)v.findViewById(R.id.btn_sign_out);
                mViewHolder.btn_sign_out.setOnClickListener(mSignOutOnClickListener);

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup)v);

                v.setTag(mViewHolder);
            }
            else
            {
                mViewHolder = (DeviceViewHolder) v.getTag();
            }

            DeviceData data = (DeviceData)getItem(position);
            // Re-tagging on every bind makes a recycled button act on the row now shown, not the
            // row it first held.
            mViewHolder.btn_sign_out.setTag(data);

            // Both branches set the font so a recycled row does not stay bold from this device's
            // row.
            if(data.deviceNumber.equals(strDeviceNumber)){
                SRFontUtils.setFontBold(getContext(), mViewHolder.txt_name);
            }else {
                SRFontUtils.setFontRegular(getContext(), mViewHolder.txt_name);
            }

            mViewHolder.txt_name.setText(data.deviceName);
            mViewHolder.txt_os.setText(data.deviceCode);
            return v;

        }
    }

    /**
     * Caches one row's views and is stored as the row view's tag.
     */
    private class DeviceViewHolder
    {
        public TextView txt_name = null;
        public TextView txt_os = null;
        public Button btn_sign_out = null;
    }

    public interface DeviceLimitDialogListener{
        /**Dialog 닫기*/
        public void onDismiss();

        /**
         * Called when the right button is tapped, just before the dialog closes.
         */
        public void onSignIn();
    }
}
