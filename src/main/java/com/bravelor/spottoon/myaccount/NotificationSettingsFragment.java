/*
 * Shows the notification settings as one list of header rows, toggle rows and divider rows, all
 * built by setData into the shared mItems list that ListAdapter reads directly. onViewCreated
 * first fills the list from a local JSON object with every push type false, so rows appear at
 * once, then calls request to fetch the stored flags and rebuild the same list. Tapping a toggle
 * sends that row's push type and new checked state to the server. On success the settings are
 * fetched again; on error the list is redrawn from the stored values.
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
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsFragment extends BaseFragment {

    /**
     * Shared by setData, which clears and refills it, and by ListAdapter, which reads it for count
     * and items. It stays the same list instance so the adapter built over it in onViewCreated
     * keeps seeing each rebuild.
     */
    private ArrayList<Object> mItems = null;
    private ListView mListView;
    private ListAdapter mAdapter = null;

    /**
     * Chooses how a row is drawn. Updates, Comments and SpottonUpdates draw a title and subtitle
     * with no checkbox, Divlder draws only the divider, and the rest draw a single title with a
     * checkbox.
     */
    private enum NOTI_SETTING_TYPE{
        Updates,
        NewRelease,
        FreeEpisodes,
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
     * One list row. Toggle rows carry apiPushType, the key read from the server JSON and sent back
     * when tapped, while header and divider rows leave it null.
     */
    private class NotificationSettingsData {
        public String title = null;
        public String subTitle = null;
        public Boolean isCheck = false;
        public NOTI_SETTING_TYPE type = NOTI_SETTING_TYPE.Updates;
        public String apiPushType = null;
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

    public NotificationSettingsFragment() {
        // Required empty public constructor
    }

    public static NotificationSettingsFragment newInstance() {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title must be set before the list is built, because setData and the adapter need
        // only the view, not the title.
        setTitle(view,getString(R.string.str_title_notification_settings), true, false);

        mItems = new ArrayList<>();

        // Default flags so setData can build every row before the server answers. Each key setData
        // reads must be present, since a missing one makes getBoolean throw.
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

        // Filled before the adapter exists, so the first draw already shows all twelve rows, all
        // unchecked.
        setData(jsonObject);

        mListView = (ListView)view.findViewById(R.id.listView);
        // One row layout serves headers, toggles and dividers, and getView shows or hides its
        // sections per row type.
        mAdapter = new ListAdapter(getContext(), R.layout.row_settings_two_line_text_checkbox, mItems);
        mListView.setAdapter(mAdapter);

        // Runs after the adapter is attached, so its result only needs notifyDataSetChanged to
        // appear.
        request();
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
     * Fetches the stored push flags and rebuilds the list from the response's "rows" object. It is
     * called on first display and again after each successful toggle.
     */
    private void request(){
        showProgress();
        new RSHttpRequeter(getContext()).RequestPushNotification(new RSRequestResultListener() {

            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // A screen left meanwhile has no rows to fill.
                    if (!isAdded()) return;
                    // A response without an object under "rows" throws here, which leaves the
                    // current list untouched.
                    JSONObject rows = jsonObject.getJSONObject("rows");

                    setData(rows);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // This runs even after the early return for a detached screen, so the spinner
                    // is always dismissed once a result arrives.
                    mAdapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // The list keeps whatever it showed before, which on first load is the all-false
                // defaults.
                dismissProgress();
            }
        });
    }

    /**
     * Rebuilds the fixed row order, 12 rows in all. Positions 0, 4, 7 and 10 are headers,
     * positions 3, 6 and 9 are dividers, and positions 1, 2, 5, 8 and 11 are toggles keyed
     * NEWRELEASE, ADDEPISODE, REPLYCOMMENT, GOLDENKEY and NOTICEANDEVENT.
     */
    private void setData(JSONObject data) {

        try {
            // Clearing instead of replacing keeps the adapter's reference valid. If a later
            // getBoolean throws, only the rows added before that key remain.
            mItems.clear();

            NotificationSettingsData data0 = new NotificationSettingsData();
            data0.title = getString(R.string.str_notification_settings_1);
            data0.subTitle = getString(R.string.str_notification_settings_1_msg);
            data0.type = NOTI_SETTING_TYPE.Updates;
            mItems.add(data0);

            NotificationSettingsData data1_1 = new NotificationSettingsData();
            data1_1.title = getString(R.string.str_notification_settings_1_1);
            data1_1.type = NOTI_SETTING_TYPE.NewRelease;
            data1_1.apiPushType = "NEWRELEASE";
            // getBoolean also accepts the strings "true" and "false", and throws for a missing key
            // or any other value.
            data1_1.isCheck = data.getBoolean(data1_1.apiPushType);

            mItems.add(data1_1);

            NotificationSettingsData data1_3 = new NotificationSettingsData();
            data1_3.title = getString(R.string.str_notification_settings_1_3);
            data1_3.type = NOTI_SETTING_TYPE.AddedNewEpisodes;
            data1_3.apiPushType = "ADDEPISODE";
            data1_3.isCheck = data.getBoolean(data1_3.apiPushType);
            mItems.add(data1_3);

            // Divider rows need only their type, since getView hides every text and checkbox
            // section for them.
            NotificationSettingsData div1 = new NotificationSettingsData();
            div1.type = NOTI_SETTING_TYPE.Divlder;
            mItems.add(div1);

            NotificationSettingsData data2 = new NotificationSettingsData();
            data2.title = getString(R.string.str_notification_settings_2);
            data2.subTitle = getString(R.string.str_notification_settings_2_msg);
            data2.type = NOTI_SETTING_TYPE.Comments;
            data2.isCheck = false;
            mItems.add(data2);

            NotificationSettingsData data2_1 = new NotificationSettingsData();
            data2_1.title = getString(R.string.str_notification_settings_2_1);
            data2_1.type = NOTI_SETTING_TYPE.Replies;
            data2_1.apiPushType = "REPLYCOMMENT";
            data2_1.isCheck = data.getBoolean(data2_1.apiPushType);
            mItems.add(data2_1);

            NotificationSettingsData div2 = new NotificationSettingsData();
            div2.type = NOTI_SETTING_TYPE.Divlder;
            mItems.add(div2);

            NotificationSettingsData data3 = new NotificationSettingsData();
            data3.title = getString(R.string.str_notification_settings_3);
            data3.subTitle = getString(R.string.str_notification_settings_3_msg);
            // Reuses the Comments type only to get the header layout of a title and subtitle
            // without a checkbox.
            data3.type = NOTI_SETTING_TYPE.Comments;
            data3.isCheck = false;
            mItems.add(data3);

            NotificationSettingsData data3_1 = new NotificationSettingsData();
            data3_1.title = getString(R.string.str_notification_settings_3_1);
            data3_1.type = NOTI_SETTING_TYPE.GoldenKey;
            data3_1.apiPushType = "GOLDENKEY";
            data3_1.isCheck = data.getBoolean(data3_1.apiPushType);

            mItems.add(data3_1);

            NotificationSettingsData div3 = new NotificationSettingsData();
            div3.type = NOTI_SETTING_TYPE.Divlder;
            mItems.add(div3);

            NotificationSettingsData data4 = new NotificationSettingsData();
            data4.title = getString(R.string.str_notification_settings_4);
            data4.subTitle = getString(R.string.str_notification_settings_4_msg);
            data4.type = NOTI_SETTING_TYPE.SpottonUpdates;
            data4.isCheck = false;
            mItems.add(data4);

            NotificationSettingsData data4_1 = new NotificationSettingsData();
            data4_1.title = getString(R.string.str_notification_settings_4_1);
            data4_1.type = NOTI_SETTING_TYPE.NoticesEvents;
            data4_1.apiPushType = "NOTICEANDEVENT";
            data4_1.isCheck = data.getBoolean(data4_1.apiPushType);
            mItems.add(data4_1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves rows from the fragment's mItems rather than from its own stored array, so rebuilds by
     * setData show up after notifyDataSetChanged.
     */
    private class ListAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater = null;
        private ViewHolder mViewHolder = null;
        ViewHolder viewHolder = null;
        private int mResourceId;

        public ListAdapter(Context context, int resourceId, ArrayList<Object> arr) {
            super(context, resourceId,arr);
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if( v == null ){
                // Each row is inflated once. Its child views are looked up once and kept in a
                // ViewHolder on the view tag, so recycled rows skip findViewById.
                v = mInflater.inflate(mResourceId, null);

                viewHolder = new ViewHolder();
                viewHolder.layout_parent = (LinearLayout) v.findViewById(R.id.layout_parent);
                viewHolder.layout_settings = (LinearLayout) v.findViewById(R.id.layout_settings);
                viewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
                viewHolder.txt_sub_title = (TextView) v.findViewById(R.id.txt_sub_title);
                viewHolder.layout_noti_settings = (LinearLayout) v.findViewById(R.id.layout_noti_settings);
                viewHolder.txt_sing_title = (TextView) v.findViewById(R.id.txt_sing_title);
                viewHolder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                // One shared listener serves every checkbox and finds its row through the position
                // tag set below.
                viewHolder.checkBox.setOnClickListener(onCheckBoxOnClickListener);
                viewHolder.layout_main_content_divider = (LinearLayout)v.findViewById(R.id.layout_main_content_divider);

                // Applied only at inflation, because a recycled row already carries the font.
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup)v);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            final NotificationSettingsData data = (NotificationSettingsData)getItem(position);

            // The tag is updated on every bind, because a recycled checkbox may have shown another
            // position before. For example, position 8 makes the click handler send GOLDENKEY.
            viewHolder.checkBox.setTag(position);
            // This is set for every row, even hidden ones, to clear state left by a previous
            // position. Because the listener handles clicks rather than checked-state changes,
            // setting it here sends no request.
            viewHolder.checkBox.setChecked(data.isCheck);

            // Every branch sets the visibility of each section it uses, since a recycled view may
            // still show the sections of a different row type.
            if (data.type == NOTI_SETTING_TYPE.Divlder) {
                viewHolder.layout_parent.setVisibility(View.GONE);
                viewHolder.layout_main_content_divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layout_parent.setVisibility(View.VISIBLE);
                viewHolder.layout_main_content_divider.setVisibility(View.GONE);

                if( data.type == NOTI_SETTING_TYPE.Updates ||
                        data.type == NOTI_SETTING_TYPE.Comments ||
                        data.type == NOTI_SETTING_TYPE.SpottonUpdates) {
                    viewHolder.txt_title.setText(data.title);
                    viewHolder.txt_sub_title.setText(data.subTitle);

                    viewHolder.layout_settings.setVisibility(View.VISIBLE);
                    viewHolder.layout_noti_settings.setVisibility(View.GONE);
                    viewHolder.checkBox.setVisibility(View.GONE);
                } else {
                    viewHolder.txt_sing_title.setText(data.title);

                    viewHolder.layout_settings.setVisibility(View.GONE);
                    viewHolder.layout_noti_settings.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                }
            }

            return v;
        }

        /**
         * Sends the tapped row's new state with a spinner shown. The stored isCheck is never
         * changed locally, so only a later fetch or rebind changes what rows show.
         */
        private View.OnClickListener onCheckBoxOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();

                // The tag is the Integer position set in getView, which is why it is cast to int.
                NotificationSettingsData data =  (NotificationSettingsData) mItems.get((int)view.getTag());

                // By the time onClick runs, the checkbox has already toggled, so isChecked is the
                // state the user asked for.
                new RSHttpRequeter(getContext()).RequestPushNotificationSetting(
                        new RSRequestResultListener() {
                            @Override
                            public void onResult(JSONObject jsonObject) {
                                // Re-fetches the settings so the list reflects what the server
                                // stored, rather than the tapped checkbox, unless the screen was left.
                                if (isAdded()) request();
                                dismissProgress();
                            }

                            @Override
                            public void onError(JSONObject jsonObject) {
                                // The rebind shows the stored isCheck again.
                                mAdapter.notifyDataSetChanged();
                                dismissProgress();
                            }
                        },data.apiPushType, ((CheckBox)view).isChecked());
            }
        };
    }
}
