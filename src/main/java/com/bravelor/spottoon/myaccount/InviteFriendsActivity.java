/*
 * Shows an invite link, a golden key total and a list of invited friends, all fetched from the
 * server. onCreate builds a list header holding the link, the total and a one-time tutorial
 * banner, attaches the adapter to an empty mItems, then calls requestInviteCopyUrl. That request
 * chains into requestInvitelist whether it succeeds or fails, so the two fetches run one after the
 * other and the list is filled from the second response. Tapping the link copies it to the
 * clipboard. Tapping the terms label fetches the terms text and opens it in
 * DescriptionMoreActivity.
 */
package com.bravelor.spottoon.myaccount;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.detail.DescriptionMoreActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header label that shows the invite URL once requestInviteCopyUrl succeeds; its text is what
     * onClick copies and invokeApplication shares, so before the response it offers whatever the
     * label already holds.
     */
    TextView               txt_user_code                 = null;
    /**
     * Starts as the item count, which is "0" because mItems is still empty at that point, and is
     * replaced by the server's remainPoint when the list response carries one.
     */
    TextView               txt_total_golden_keys_count   = null;
    Button                 btn_user_code                 = null;
    /**
     * Tutorial banner in the header; it stays GONE unless the "InviteFriends" tutorial preference
     * is still unset when the invite URL arrives.
     */
    LinearLayout           layout_tutorial                = null;
    TextView               txt_tutorial_msg              = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        setTitle(getString(R.string.str_title_invite_friends), true, false);

        // Inflated with a null parent so it can be handed to addHeaderView, after which the header
        // scrolls with the rows.
        View header = getLayoutInflater().inflate(R.layout.layout_header_invite_friends, null, false);

        layout_tutorial = (LinearLayout)header.findViewById(R.id.layout_tutoial);
        layout_tutorial.setVisibility(View.GONE);

        txt_tutorial_msg = (TextView)header.findViewById(R.id.txt_tutorial_msg);
        txt_tutorial_msg.setText(getString(R.string.str_tutorial_tap_to_copy_link));
        SRFontUtils.setFontBold(getApplicationContext(), txt_tutorial_msg);

        txt_total_golden_keys_count = (TextView)header.findViewById(R.id.txt_total_golden_kesy_count);
        txt_user_code = (TextView)header.findViewById(R.id.txt_user_code);
        txt_user_code.setOnClickListener(this);
        header.findViewById(R.id.txt_terms).setOnClickListener(this);

        mListView = (ListView)findViewById(R.id.listView);
        // Added before setAdapter, which older platform versions require for header views.
        mListView.addHeaderView(header);

        mItems = new ArrayList<>();
        txt_total_golden_keys_count.setText(Integer.toString(mItems.size()));

        mAdapter = new InviteFriendsAdapter(this, R.layout.row_invite_friends);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            }
        });

        // Starts the chained fetch; the list request is made only from this request's callbacks.
        requestInviteCopyUrl();
    }

    /**
     * Builds the banner's entry animation: X stays fixed while Y moves from one parent height
     * below its place (1.0) to its place (0.0) over 1000 ms, speeding up as it goes. When it ends,
     * a handler on the same thread waits another 3000 ms before hiding the banner, so it is on
     * screen for about 4 seconds in total.
     */
    private Animation outToTopAnimation() {
        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideUp.setDuration(1000);
        slideUp.setInterpolator(new AccelerateInterpolator());
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // keep the tutorial visible for a while, then hide it once
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The preference is read again when the delay expires, so only a run that
                        // still finds it unset hides the banner and records it as shown; a later
                        // run finds it true and leaves the view alone.
                        if(!getPreferencesTutorial("InviteFriends")) {
                            layout_tutorial.setVisibility(View.GONE);
                            savePreferencesTutorial("InviteFriends", true);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return slideUp;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_user_code:
                // Before requestInviteCopyUrl fills the label, this copies the label's initial
                // text.
                String shareUrl = txt_user_code.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The null label gives the clip no description; only the plain text matters when
                // pasting.
                ClipData clip = ClipData.newPlainText(null, shareUrl);
                clipboard.setPrimaryClip(clip);

                showAlertDialog(null, getString(R.string.str_link_copied), getString(R.string.str_ok), null);
                break;
            case R.id.txt_terms:
                requestInvitelistTerms();
                break;
            default:
                break;
        }
    }

    /**
     * Caches one row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        public CircleImageView  iv_user_img = null;
        public TextView txt_joined = null;
        public TextView txt_expires = null;
        public ImageView        iv_golden_key = null;
    }

    /**
     * One invited friend parsed from a "rows" entry. Each getter throws when its key is missing or
     * has the wrong type, and the catch ends parsing there, so fields read before the bad key keep
     * their values and the rest keep their defaults. For example, an entry lacking "expiredDate"
     * sets id, friendName, payDate and remainPoint but leaves expiredDate, issueType,
     * friendNickName and friendProfileImageUrl null.
     */
    private class InviteFriendsData {
        public long             id = 0;
        public String friendName = null;
        public String           payDate = null;
        public long             remainPoint = 0;
        public String expiredDate = null;
        public String           issueType = null;
        public String friendNickName = null;
        public String friendProfileImageUrl = null;

        public InviteFriendsData(JSONObject jsonObject) {
            try {
                id = jsonObject.getLong("id");
                friendName = jsonObject.getString("friendName");
                payDate = jsonObject.getString("payDate");
                remainPoint = jsonObject.getLong("remainPoint");
                expiredDate = jsonObject.getString("expiredDate");
                issueType = jsonObject.getString("issueType");
                friendNickName = jsonObject.getString("friendNickName");
                friendProfileImageUrl = jsonObject.getString("friendProfileImageUrl");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves mItems to the list; getCount reads the list's current size, so rows appended by
     * requestInvitelist appear after notifyDataSetChanged.
     */
    private class InviteFriendsAdapter extends BaseAdapter {
        private LayoutInflater mInflater    = null;
        private int mResourceId     = 0;
        /**
         * Scratch reference to the holder of the row being bound; each getView call overwrites it.
         */
        private ViewHolder mViewHolder   = null;

        public InviteFriendsAdapter(Context context, int resourceId) {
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
            // The position doubles as the id, so ids do not follow an item when mItems changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                mViewHolder = new ViewHolder();

                // Fonts are applied only when a row is first inflated; recycled rows keep them.
                view = mInflater.inflate(mResourceId, null);
                mViewHolder.iv_user_img = (CircleImageView) view.findViewById(R.id.iv_user_img);
                mViewHolder.txt_joined = (TextView) view.findViewById(R.id.txt_joined);
                mViewHolder.txt_expires = (TextView) view.findViewById(R.id.txt_expires);
                mViewHolder.iv_golden_key = (ImageView) view.findViewById(R.id.iv_golden_key);

                SRFontUtils.setFontBold(getApplicationContext(), mViewHolder.txt_joined);
                SRFontUtils.setGlobalFont(getApplicationContext(), (ViewGroup) view);

                view.setTag(mViewHolder);
            }
            else {
                mViewHolder = (ViewHolder)view.getTag();
            }


            // The cast holds because requestInvitelist adds only InviteFriendsData to mItems.
            InviteFriendsData data = (InviteFriendsData)getItem(position);

            mImageLoader.displayImage(data.friendProfileImageUrl, mViewHolder.iv_user_img, mDisplayImageOptions);
            // A friend whose nickname was not parsed shows as "null" followed by the joined text,
            // since string concatenation turns the null into that word.
            mViewHolder.txt_joined.setText(data.friendNickName + " " + getString(R.string.str_has_joined));
            mViewHolder.txt_expires.setText(data.expiredDate);



            return view;
        }
    }

    /**
     * A package name containing "com.facebook" goes through the Facebook share helper with no
     * image; any other goes to the generic share helper aimed at that package and activity name.
     */
    private void invokeApplication(String packageName, String resolveInfoName) {
        String title = getString(R.string.str_invite_share_messag);
        String shareUrl = txt_user_code.getText().toString();
        String imageUrl = null;

        if (packageName.contains("com.facebook") == true) {
            ViewUtils.showFacebookShare(this, title, shareUrl, imageUrl);
        }
        else {
            ViewUtils.showShare(this, title, shareUrl, packageName, resolveInfoName);
        }
    }

    /**
     * Fetches the invite URL and, on a first visit, shows the tutorial banner. The finally block
     * and onError both call requestInvitelist, so the list is requested whether the URL arrives,
     * is absent, fails to parse or fails to load.
     */
    private void requestInviteCopyUrl() {
        showProgress();

        new RSHttpRequeter(getApplicationContext()).RequestInviteCopyUrl(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // A missing or JSON null "inviteUrl" leaves the label unchanged and shows no
                    // tutorial.
                    if(!jsonObject.isNull("inviteUrl")) {
                        String inviteUrl = jsonObject.getString("inviteUrl");
                        txt_user_code.setText(inviteUrl);

                        if(!getPreferencesTutorial("InviteFriends")) {
                            layout_tutorial.setVisibility(View.VISIBLE);
                            layout_tutorial.startAnimation(outToTopAnimation());
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    // Progress is dismissed here before requestInvitelist shows it again.
                    dismissProgress();
                    requestInvitelist();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
                requestInvitelist();
            }
        });
    }

    /**
     * Appends each element of "rows" to mItems without clearing it first, then shows remainPoint
     * as the total when present. A missing "rows" array throws before anything is added, and an
     * element that is not an object stops the loop with the earlier ones kept; in every case the
     * finally block refreshes the adapter and dismisses progress.
     */
    private void requestInvitelist() {
        showProgress();
        new RSHttpRequeter(getApplicationContext()).RequestInvitelist(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    JSONArray arr = jsonObject.getJSONArray("rows");

                    for (int i = 0; i < arr.length(); i++) {
                        InviteFriendsData data = new InviteFriendsData(arr.getJSONObject(i));
                        mItems.add(data);
                    }

                    // If "remainPoint" is absent or null the label keeps its earlier value.
                    if(!jsonObject.isNull("remainPoint")) {
                        Long remainPoint = jsonObject.getLong("remainPoint");
                        txt_total_golden_keys_count.setText(Long.toString(remainPoint));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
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
     * Reads the terms as the string under "rows" and opens them. Progress is dismissed before
     * parsing, so a parse failure only logs and nothing opens.
     */
    private void requestInvitelistTerms() {
        showProgress();
        new RSHttpRequeter(getApplicationContext()).RequestInvitelistTerms(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                try {
                    String terms = jsonObject.getString("rows");
                    showTerms(terms);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        });
    }

    /**
     * Passes the title and the terms text under the extras "TITLE" and "MORE", the keys
     * DescriptionMoreActivity is given here.
     */
    private void showTerms(String message) {
        Intent intent = new Intent(this, DescriptionMoreActivity.class);

        intent.putExtra("TITLE", getString(R.string.str_btn_terms_and_conditions));
        intent.putExtra("MORE", message);

        startActivity(intent);
    }
}
