/*
 * Shows a pull-to-refresh list of notifications fetched from the server, marks which ones the user
 * has opened, and sends a tapped notification to a screen chosen by its type. A refresh clears the
 * shared mItems list and requests the list again. The response callback turns each row into a
 * NotificationData, flags it as viewed when its noticeId key is among the saved push preferences,
 * and appends it. NotificationAdapter reads mItems directly, so each change to that list is
 * followed by notifyDataSetChanged. Tapping a row saves its key, greys the row, and opens a
 * detail, episode viewer, invite, comments or browser screen.
 */
package com.bravelor.spottoon.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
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
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment {

    /**
     * Pull-to-refresh wrapper; its spinner is turned off in both the result and the error callback
     * of requestNoticeList.
     */
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    /**
     * Adapter backed by mItems rather than its own copy, so it must be told of every change made
     * to mItems.
     */
    NotificationAdapter mNotificationAdapter = null;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mInflater = inflater;

        mMainView = mInflater.inflate(R.layout.fragment_notification, container, false);

        // 새로고침 레이아웃
        mSwipyRefreshLayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        // Only a pull from the top triggers a refresh; each refresh reloads from page 0 through
        // requestInit.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });

        txt_main_sub_title = (TextView) mMainView.findViewById(R.id.txt_title_title);
        txt_main_sub_title.setText(getString(R.string.str_title_notifications));

        mListView = (ListView) mMainView.findViewById(R.id.listView);

        // mItems must exist before the adapter is attached, because getCount reads mItems.size()
        // as soon as the ListView asks for rows.
        mItems = new ArrayList<>();
        mNotificationAdapter = new NotificationAdapter(mActivity, R.layout.row_notification);
        mListView.setAdapter(mNotificationAdapter);
        mListView.setOnItemClickListener(onItemClickListener);

        return mMainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has returned, so txt_main_sub_title is already bound when the
        // bold font is applied.
        SRFontUtils.setFontBold(getContext(), txt_main_sub_title);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because requestNoticeList only ever adds NotificationData objects to
            // mItems.
            NotificationData data = (NotificationData) mItems.get(position);

            // A row with a null or empty type does nothing when tapped: it is not marked viewed
            // and no screen opens.
            if (data.type != null && data.type.length() > 0) {

                //  push 수신 완료한 key값 저장한다.
                String key[] = data.url.split("noticeId=");
                mActivity.savePreferencesPush(key[key.length - 1]);

                // Sets the flag in memory so the row turns grey at once; the saved key keeps it
                // grey after the next reload.
                data.isView = true;
                mNotificationAdapter.notifyDataSetChanged();

                if (data.type.equals("NEWRELEASE")) {
                    // The detail screen opens only when BaseLibrary.isAgeRestrict returns false
                    // for this row's flag and url.
                    if (!BaseLibrary.isAgeRestrict(data.isAgeRestrict, data.url, getActivity()))
                        showDetailActivity(data.url);
                } else if (data.type.equals("ADDEPISODE")) {
                    if (!BaseLibrary.isAgeRestrict(data.isAgeRestrict, data.url, getActivity()))
                        showToonActivity(data.url);
                } else if (data.type.equals("GOLDENKEY")) {
                    showInviteActivity();
                } else if (data.type.equals("REPLYCOMMENT")
                        || data.type.equals("LIKEDCOMMENT")) {
                    // Takes the last path segment before any query string, e.g. "/episode/123?x=1"
                    // gives "123". That segment must be a decimal number for Long.parseLong.
                    String[] segments = (data.url.split("\\?")[0]).split("/");
                    String episodeId = segments[segments.length - 1];
                    showCommentsActivity(Long.parseLong(episodeId));
                } else if (data.type.equals("NOTICEANDEVENT")) {
                    // Types other than the five handled here are marked viewed but open nothing.
                    showEvent(data.url);
                }
            }
        }
    };

    private void showEvent(String url) {
        // ACTION_VIEW with the raw url lets the system choose the app that handles the link.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void showInviteActivity() {
        // A customer id of 0 is treated as signed out, so the sign-in screen opens instead of the
        // invite screen.
        if (SignInData.getCustomerId(getContext()).intValue() == 0) {
            Intent intent = new Intent(getContext(), SignInActivity.class);
            startActivity(intent);
        } else {
            final Intent intent = new Intent(getActivity(), InviteFriendsActivity.class);
            mActivity.startActivity(intent);
        }
    }

    private void showCommentsActivity(long episodeId) {
        Intent intent = new Intent(getActivity(), CommentsActivity.class);
        // The episode id travels as a long extra under the key "EpisodeId".
        intent.putExtra("EpisodeId", episodeId);
        startActivity(intent);
    }

    private void showDetailActivity(String url) {
        // 작품 상세, 신간 링크정보
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        IntentBookHomeData bookHomeData = new IntentBookHomeData(url);
        intent.putExtra("IntentBookHomeData", bookHomeData);
        startActivity(intent);
    }

    private void showToonActivity(String url) {
        // 툰뷰, 에피소드 추가 링크정보
        final BookHomeData bookHomeData = new BookHomeData(url);
        final EpisodeListData episodeListData = new EpisodeListData(url);

        final Intent intent = new Intent(getActivity(), ToonViewActivity.class);
        IntentEpisodeHomeData episodeHomeData = new IntentEpisodeHomeData(bookHomeData, episodeListData);
        intent.putExtra("IntentEpisodeHomeData", episodeHomeData);
        startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();

        // The first load reuses the refresh path, so it also starts from an empty list at page 0.
        requestInit();
    }


    /**
     * A refresh reloads from page 0. Setting lastItemsVisiblePage equal to page makes the last row
     * show the end-of-list text rather than the spinner.
     */
    private void requestInit() {
        // Clearing and notifying before the request empties the visible list at once instead of
        // leaving old rows until the response arrives.
        mItems.clear();
        mNotificationAdapter.notifyDataSetChanged();
        page = 0;
        lastItemsVisiblePage = page;
        requestNoticeList();
    }

    private void requestNoticeList() {
        // The progress indicator is dismissed in both callbacks, so it never stays up after a
        // response or an error.
        showProgress();

        RSHttpRequeter req = new RSHttpRequeter(getContext());
        req.RequestNoticeList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    JSONArray arr = jsonObject.getJSONArray("rows");
                    // Saved push keys are looked up as "key_" plus the noticeId taken from each
                    // row's url.
                    JSONObject jsonObjectPush = mActivity.getPreferencesPushList();
                    for (int i = 0; i < arr.length(); ++i) {
                        NotificationData data = new NotificationData(arr.getJSONObject(i));
                        // A row that failed to parse before its url is left out.
                        if (data.url == null) continue;
                        String[] key = data.url.split("noticeId=");
                        if (jsonObjectPush.has("key_" + key[key.length - 1])) {
                            data.isView = true;
                        }
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block hides the spinners and redraws the list even when parsing
                    // fails partway through.
                    mSwipyRefreshLayout.setRefreshing(false);
                    mNotificationAdapter.notifyDataSetChanged();
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // On error no rows are added, so after a refresh the list stays empty.
                mSwipyRefreshLayout.setRefreshing(false);
                mNotificationAdapter.notifyDataSetChanged();
                dismissProgress();
            }
        });
    }

    private class NotificationAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        /**
         * One holder field reused across getView calls; it only points at the holder of the row
         * being bound at that moment.
         */
        private ViewHolder mViewHolder = null;
        private int mResourceId;

        public NotificationAdapter(Context context, int layout) {
            mInflater = LayoutInflater.from(context);
            mResourceId = layout;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        public long getItemId(int position) {
            // The row id is the position itself, since the data carries no numeric id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View inflatedView = convertView;
            if (inflatedView == null) {
                mViewHolder = new ViewHolder();
                // A new row is built only when the ListView has no recycled view to offer; the
                // holder is stored in the view's tag so later binds skip findViewById.
                inflatedView = mInflater.inflate(mResourceId, null);
                mViewHolder.layout_background = (LinearLayout) inflatedView.findViewById(R.id.layout_background);
                mViewHolder.iv_noti_icon = (ImageView) inflatedView.findViewById(R.id.iv_noti_icon);
                mViewHolder.txt_title = (TextView) inflatedView.findViewById(R.id.txt_title);

                mViewHolder.layout_end_of_the_list = (LinearLayout) inflatedView.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar) inflatedView.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) inflatedView.findViewById(R.id.txt_end_of_the_list);

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) inflatedView);
                inflatedView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) inflatedView.getTag();
            }

            NotificationData data = (NotificationData) getItem(position);

            // Viewed notifications get a grey background and unread ones white; both branches set
            // a color because recycled rows keep the old one.
            if (data.isView) {
                mViewHolder.layout_background.setBackgroundColor(Color.parseColor("#dcdcdc"));
            } else {
                mViewHolder.layout_background.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            if (data.type != null && data.type.length() > 0) {
                if (data.type.equals("NEWRELEASE")
                        || data.type.equals("ADDEPISODE")) {
                    mViewHolder.iv_noti_icon.setImageResource(R.drawable.noti_icon_2);
                } else if (data.type.equals("GOLDENKEY")) {
                    mViewHolder.iv_noti_icon.setImageResource(R.drawable.noti_icon_3);
                } else if (data.type.equals("REPLYCOMMENT")
                        || data.type.equals("LIKEDCOMMENT")) {
                    mViewHolder.iv_noti_icon.setImageResource(R.drawable.noti_icon_4);
                } else if (data.type.equals("NOTICEANDEVENT")) {
                    mViewHolder.iv_noti_icon.setImageResource(R.drawable.noti_icon_5);
                } else {
                    mViewHolder.iv_noti_icon.setImageResource(R.drawable.noti_icon_5);
                }
            } else {
                mViewHolder.iv_noti_icon.setImageResource(R.drawable.noti_icon_5);
            }

            // contents may be null when the row's first JSON field failed to parse.
            mViewHolder.txt_title.setText(data.contents);

            // Only the last row shows the footer: a spinner while page is below
            // lastItemsVisiblePage, otherwise the end-of-list text. Other rows hide both, since
            // recycled views keep their visibility.
            if (position == getCount() - 1) {
                // After requestInit, page equals lastItemsVisiblePage, so the last row shows the
                // end-of-list text.
                if (page < lastItemsVisiblePage) {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            } else {
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }

            return inflatedView;
        }
    }

    /**
     * Caches the child views of one row so binding does not search the view tree again.
     */
    private class ViewHolder {
        public LinearLayout layout_background = null;
        public ImageView iv_noti_icon = null;
        public TextView txt_title = null;

        public LinearLayout layout_end_of_the_list = null;
        public ProgressBar pb_end_of_the_list = null;
        public TextView txt_end_of_the_list = null;
    }

    /**
     * One notification row parsed from a JSON object; isView is local read state, not part of the
     * server data.
     */
    private class NotificationData {
        public String contents = null;
        public String type = null;
        public String url = null;
        public String dateCreated = null;
        /**
         * Starts false; set to true by a saved push key on load or by a tap.
         */
        public boolean isView = false;
        public boolean isAgeRestrict = false;

        public NotificationData(JSONObject jsonObject) {
            // Fields are read in order and the first missing or mistyped key stops the rest. A
            // failure at type or url leaves url null, so the row is skipped; a failure at
            // dateCreated or isAgeRestrict keeps the row with isAgeRestrict false.
            try {
                contents = jsonObject.getString("contents");
                type = jsonObject.getString("type");
                url = jsonObject.getString("url");
                dateCreated = jsonObject.getString("dateCreated");
                isAgeRestrict = jsonObject.getBoolean("isAgeRestrict");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
