/*
 * Lets the user switch push notification categories on or off in a list of header, toggle and
 * divider rows. onCreate builds an all-false JSON object and passes it to setData so the list
 * shows every row before the server answers, then binds ListAdapter to mItems and calls request()
 * to fetch the real values. setData always clears and rebuilds mItems in a fixed order, and both
 * request() and the adapter rely on that order because checkboxes find their row by position. A
 * checkbox tap sends that row's apiPushType and new state to the server; on success the whole list
 * is fetched again.
 */
package com.bravelor.spottoon.myaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_settings);
        setTitle(getString(R.string.str_title_notification_settings), true, false);
        mItems = new ArrayList();

        // setData calls getBoolean on each toggle key and stops at the first missing one, so the
        // defaults need every key it reads.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NEWRELEASE", false);
            jsonObject.put("NOTICEANDEVENT", false);
            jsonObject.put("LIKEDCOMMENT", false);
            jsonObject.put("ADDEPISODE", false);
            jsonObject.put("REPLYCOMMENT", false);
            jsonObject.put("GOLDENKEY", false);
            jsonObject.put("EMAILCONFIRM", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setData clears and refills the same list object, so the adapter created below keeps a
        // valid reference across later reloads.
        setData(jsonObject);

        mListView = (ListView) findViewById(R.id.listView);
        // getCount and getItem read mItems directly, which is the same list passed here to the
        // ArrayAdapter.
        mAdapter = new ListAdapter(NotificationSettingsActivity.this, R.layout.row_settings_two_line_text_checkbox, mItems);
        mListView.setAdapter(mAdapter);

        request();
    }

    /**
     * If the response lacks a "rows" object the JSONException leaves mItems as it was, and the
     * finally block still redraws and hides progress.
     */
    private void request() {
        showProgress();
        new RSHttpRequeter(this.getApplicationContext()).RequestPushNotification(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {                    
                    JSONObject rows = jsonObject.getJSONObject("rows");
                    setData(rows);
               } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mAdapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        });
    }

    /**
     * Builds 13 rows at positions 0 to 12: header, NEWRELEASE, ADDEPISODE, divider, header,
     * REPLYCOMMENT, LIKEDCOMMENT, divider, header, GOLDENKEY, divider, header, NOTICEANDEVENT.
     * Because the list is cleared first, a missing key truncates it; a missing "REPLYCOMMENT"
     * leaves only positions 0 to 4.
     */
    private void setData(JSONObject jsonObject) {
        try {
            mItems.clear();
            //Updates
            NotificationSettingsData data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_1);
            data.subTitle = getString(R.string.str_notification_settings_1_msg);
            data.type = NOTI_SETTING_TYPE.Updates;
            mItems.add(data);

            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_1_1);
            data.type = NOTI_SETTING_TYPE.NewRelease;
            data.apiPushType = "NEWRELEASE";
            // The key read here is the same apiPushType later sent when this row's checkbox is
            // tapped.
            data.isCheck = jsonObject.getBoolean(data.apiPushType);
            mItems.add(data);

            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_1_3);
            data.type = NOTI_SETTING_TYPE.AddedNewEpisodes;
            data.apiPushType = "ADDEPISODE";
            data.isCheck = jsonObject.getBoolean(data.apiPushType);
            mItems.add(data);

            //서브메뉴간 구분선
            data = new NotificationSettingsData();
            // Divider rows have no title or apiPushType; getView hides the text layouts and shows
            // only the divider layout.
            data.type = NOTI_SETTING_TYPE.Divlder;
            mItems.add(data);

            //Comments
            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_2);
            data.subTitle = getString(R.string.str_notification_settings_2_msg);
            data.type = NOTI_SETTING_TYPE.Comments;
            // Header rows keep isCheck false, and getView hides their checkbox.
            data.isCheck = false;
            mItems.add(data);

            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_2_1);
            data.type = NOTI_SETTING_TYPE.Replies;
            data.apiPushType = "REPLYCOMMENT";
            data.isCheck = jsonObject.getBoolean(data.apiPushType);
            mItems.add(data);

            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_2_2);
            data.type = NOTI_SETTING_TYPE.Likes;
            data.apiPushType = "LIKEDCOMMENT";
            data.isCheck = jsonObject.getBoolean(data.apiPushType);
            mItems.add(data);

            //서브메뉴간 구분선
            data = new NotificationSettingsData();
            data.type = NOTI_SETTING_TYPE.Divlder;
            mItems.add(data);

            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_3);
            data.subTitle = getString(R.string.str_notification_settings_3_msg);
            // Reuses the Comments type so this row renders as a header with title and subtitle
            // rather than as a toggle.
            data.type = NOTI_SETTING_TYPE.Comments;
            data.isCheck = false;
            mItems.add(data);

            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_3_1);
            data.type = NOTI_SETTING_TYPE.GoldenKey;
            data.apiPushType = "GOLDENKEY";
            data.isCheck = jsonObject.getBoolean(data.apiPushType);
            mItems.add(data);

            //서브메뉴간 구분선
            data = new NotificationSettingsData();
            data.type = NOTI_SETTING_TYPE.Divlder;
            mItems.add(data);

            //Spottoon Updates
            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_4);
            data.subTitle = getString(R.string.str_notification_settings_4_msg);
            data.type = NOTI_SETTING_TYPE.SpottonUpdates;
            data.isCheck = false;
            mItems.add(data);

            data = new NotificationSettingsData();
            data.title = getString(R.string.str_notification_settings_4_1);
            data.type = NOTI_SETTING_TYPE.NoticesEvents;
            data.apiPushType = "NOTICEANDEVENT";
            data.isCheck = jsonObject.getBoolean(data.apiPushType);
            mItems.add(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One list row; apiPushType is null for header and divider rows and doubles as the JSON key
     * read in setData and the setting name sent to the server.
     */
    private class NotificationSettingsData {
        public String title = null;
        public String subTitle = null;
        /**
         * Boxed Boolean, unboxed by setChecked in getView, so it must not be set to null.
         */
        public Boolean isCheck = false;
        public NOTI_SETTING_TYPE type = NOTI_SETTING_TYPE.Updates;
        public String apiPushType = null;
    }

    /**
     * getView tells apart only Divlder, the three header types Updates, Comments and
     * SpottonUpdates, and treats every other value as a toggle row.
     */
    private enum NOTI_SETTING_TYPE {
        Updates,
        NewRelease,
        FreeEpisodes, //현재 동작하지 않음
        AddedNewEpisodes,
        Comments,
        GoldenKey,
        Replies,
        Likes,
        SpottonUpdates,
        NoticesEvents,
        Divlder
    }

    /**
     * Binds all rows from one layout and switches between its divider, header and toggle sections
     * by each row's type.
     */
    private class ListAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater = null;
        private ViewHolder mViewHolder = null;

        /**
         * Holder of the row being bound, replaced from the view's tag on each getView call.
         */
        ViewHolder viewHolder = null; 
        private int mResourceId;
        
        public ListAdapter(Context context, int resource, ArrayList<Object> items) {
            super(context, resource, items);
            mInflater = LayoutInflater.from(context);
            mResourceId = resource;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = mInflater.inflate(mResourceId, null);
                
                viewHolder = new ViewHolder();
                
                viewHolder.layout_parent = (LinearLayout) v.findViewById(R.id.layout_parent);
                viewHolder.layout_settings = (LinearLayout) v.findViewById(R.id.layout_settings);
                viewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
                viewHolder.txt_sub_title = (TextView) v.findViewById(R.id.txt_sub_title);
                viewHolder.layout_noti_settings = (LinearLayout) v.findViewById(R.id.layout_noti_settings);
                viewHolder.txt_sing_title = (TextView) v.findViewById(R.id.txt_sing_title);
                viewHolder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                // One listener serves all checkboxes; it finds the row from the position stored in
                // the checkbox tag.
                viewHolder.checkBox.setOnClickListener(onCheckBoxOnClickListener);
                viewHolder.layout_main_content_divider = (LinearLayout) v.findViewById(R.id.layout_main_content_divider);                
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) v);

                v.setTag(viewHolder);                
            } else {
                viewHolder = (ViewHolder) v.getTag();            	
            }

            NotificationSettingsData data = (NotificationSettingsData) getItem(position);

            // The tag is reset on every bind so a recycled checkbox points at its current
            // position.
            viewHolder.checkBox.setTag(position);
            // Checked state is restored from the model on every bind, even for rows whose checkbox
            // is then hidden.
            viewHolder.checkBox.setChecked(data.isCheck);
            // Exactly one of layout_parent and the divider layout is visible; inside
            // layout_parent, header rows show layout_settings and toggle rows show
            // layout_noti_settings with the checkbox.
            if (data.type == NOTI_SETTING_TYPE.Divlder) {
                viewHolder.layout_parent.setVisibility(View.GONE);
                viewHolder.layout_main_content_divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layout_parent.setVisibility(View.VISIBLE);
                viewHolder.layout_main_content_divider.setVisibility(View.GONE);

                if (data.type == NOTI_SETTING_TYPE.Updates ||
                    data.type == NOTI_SETTING_TYPE.Comments ||
                    data.type == NOTI_SETTING_TYPE.SpottonUpdates) {
                    viewHolder.txt_title.setText(data.title);
                    viewHolder.txt_sub_title.setText(data.subTitle);
                    
                    viewHolder.layout_settings.setVisibility(View.VISIBLE);
                    viewHolder.layout_noti_settings.setVisibility(View.GONE);
                    viewHolder.checkBox.setVisibility(View.GONE);

                } else {
                    //Noti Settings Layout
                    viewHolder.txt_sing_title.setText(data.title);

                    viewHolder.layout_settings.setVisibility(View.GONE);
                    viewHolder.layout_noti_settings.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                }
            }

            return v;
        }
    }

    private class ViewHolder {
        public LinearLayout layout_parent = null;
        public LinearLayout layout_settings = null;
        public TextView txt_title = null;
        public TextView txt_sub_title = null;
        public LinearLayout layout_noti_settings = null;
        public TextView txt_sing_title = null;
        public CheckBox checkBox = null;
        public LinearLayout layout_main_content_divider = null;
    }

    /**
     * Shows progress, looks up the tapped row by its tag, and asks the server to store that row's
     * setting with the checkbox's current state.
     */
    private View.OnClickListener onCheckBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {            
            showProgress();
            NotificationSettingsData data = (NotificationSettingsData)mItems.get((Integer)view.getTag());
            new RSHttpRequeter(NotificationSettingsActivity.this.getApplicationContext()).RequestPushNotificationSetting(new RSRequestResultListener() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    // On success the whole list is reloaded from the server; data.isCheck is not
                    // updated locally. On error the rebind restores data.isCheck.
                    request();
                    dismissProgress();
                }
                @Override
                public void onError(JSONObject jsonObject) {
                    mAdapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }, data.apiPushType, ((CheckBox)view).isChecked());
        }
    };

}
