/*
 * Shows one episode's comments in an expandable list whose groups are top-level comments and whose
 * children are replies, and lets a signed-in user post, reply to, edit, like, delete and report
 * them. requestInit empties mItems, then request loads the best comments (flagged isTop) and
 * chains into requestCommentList, which appends paged regular comments; replies are fetched per
 * group only when its view-more row is tapped. The tag on txt_comments carries the target of the
 * next send, while page and lastItemsVisiblePage drive both paging and the end-of-list footer.
 * Every successful add, edit, like or delete calls requestInit, which reloads from the first page.
 */
package com.bravelor.spottoon.comments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.dialog.ReportDialog;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity {

    /**
     * Checked only when sending. Typing beyond it is allowed, the counter turns red, and the send
     * button shows a toast instead of sending.
     */
    private final int MAX_LENGTH = 500;

    /**
     * The floating-group list is given this wrapper around adapter, while data changes are still
     * announced through adapter.notifyDataSetChanged.
     */
    private WrapperExpandableListAdapter wrapperAdapter;

    private FloatingGroupExpandableListView list;
    private CommentAdapter adapter;

    private EditText txt_comments = null;
    private Button btn_comments_send = null;
    /**
     * Prompt shown in place of txt_comments while isSign is false. onCreate and onResume keep
     * exactly one of the two visible.
     */
    private TextView txt_comments_sign = null;
    private TextView txt_text_length = null;

    private SwipyRefreshLayout mSwipyRefreshLayout = null;

    /**
     * Episode whose comments are loaded. It comes from the "EpisodeId" extra with 0 when absent,
     * and it is embedded in every new-comment tag and passed to the best and paged list requests.
     */
    private long mEpisodeId = 0;
    private long commentId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        setTitle(getString(R.string.str_title_comments), true, false);

        Intent intent = getIntent();

        // The title's left button ends the screen the same way as back: RESULT_OK with an empty
        // intent, so the caller gets the result code and no data.
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        mEpisodeId = intent.getLongExtra("EpisodeId", 0);

        commentId = intent.getLongExtra("commentId", -1);

        mSwipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        // Only a pull from the top refreshes. A refresh discards everything loaded and restarts
        // from page 0 through requestInit, and requestCommentList stops the refresh spinner in
        // both its result and error paths.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });

        txt_comments = (EditText) findViewById(R.id.txt_comments);
        txt_comments_sign = (TextView) findViewById(R.id.txt_comments_sign);
        // Signed-in users get the input field and others get the sign prompt. onResume repeats
        // this check, so a change in sign-in state made while the screen was in the background
        // shows on return.
        if (isSign())
        {
            txt_comments.setVisibility(View.VISIBLE);
            txt_comments_sign.setVisibility(View.GONE);
        }
        else
        {
            txt_comments.setVisibility(View.GONE);
            txt_comments_sign.setVisibility(View.VISIBLE);
        }

        txt_comments_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only what isSignCheck itself does matters here; its return value is ignored.
                isSignCheck();
            }
        });

        // Puts the field into new-comment mode. This runs before mTextWatcher is attached, so it
        // does not touch the counter.
        setCommentTextInit();

        btn_comments_send = (Button) findViewById(R.id.btn_comments_send);
        btn_comments_send.setOnClickListener(mOnClickListener);

        txt_text_length = (TextView) findViewById(R.id.txt_text_length);
        // Stays hidden until the watcher sees the text wrap to a second line.
        txt_text_length.setVisibility(View.GONE);

        // Fills the counter for the empty field, so its text is already correct when it first
        // becomes visible.
        setTextLength();

        // Must exist before the adapter first binds and before requestInit, which clears it.
        mItems = new ArrayList<>();
        list = (FloatingGroupExpandableListView) findViewById(R.id.expandableListView);
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click to the list's own expand and collapse handling.
                // That handling does not fetch replies; only the view-more row does.
                return false;
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is considered only when a scroll comes to rest, not on every onScroll
                // callback.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Paging gate: page < lastItemsVisiblePage means another page may exist.
                    // Setting lastItemsVisiblePage to page before the call closes the gate.
                    // Further idle events at the bottom then send no second request until the
                    // reply reopens it. An empty page leaves the gate closed until the next
                    // requestInit; an error reopens it.
                    if(lastItemsVisibleFlag && (page < lastItemsVisiblePage)){
                        lastItemsVisiblePage = page;
                        requestCommentList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last adapter row is on screen. The totalItemCount guard keeps an
                // empty list from counting as scrolled to the bottom, since 0 + 0 >= 0 would
                // otherwise hold.
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        adapter = new CommentAdapter(this);
        wrapperAdapter = new WrapperExpandableListAdapter(adapter);

        // The list reads its rows from adapter through this wrapper, and adapter in turn reads
        // mItems.
        list.setAdapter(wrapperAdapter);

        // Starts the first load. The swipe refresh and every successful change go through this
        // same entry point.
        requestInit();

        // Attached last so the setText calls during setup do not reach onTextChanged.
        txt_comments.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same choice as in onCreate, re-evaluated each time the screen comes back to the
        // foreground.
        if (isSign())
        {
            txt_comments.setVisibility(View.VISIBLE);
            txt_comments_sign.setVisibility(View.GONE);
        }
        else
        {
            txt_comments.setVisibility(View.GONE);
            txt_comments_sign.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the title-left button. It is set before super so it is in place when the
        // activity finishes.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_comments_send: {
                    // Every action that changes data sits behind isSignCheck, and nothing is sent
                    // when it returns false.
                    if (isSignCheck()) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the length check, so it also closes when
                        // the too-long toast is shown.
                        imm.hideSoftInputFromWindow(txt_comments.getWindowToken(), 0);

                        String txtMessage = txt_comments.getText().toString();
                        // The limit counts Java chars: 500 chars passes and 501 is rejected. A
                        // character outside the Basic Multilingual Plane counts as two.
                        if (txtMessage.length() <= MAX_LENGTH) {
                            // The tag decides the request. "episodeId=42&parentId=" and
                            // "episodeId=42&parentId=7" contain no "commentId" and go to
                            // requestCommentAdd. "episodeId=42&parentId=&commentId=9" from the
                            // edit menu goes to requestCommentUpdate. The tag string is passed on
                            // unchanged.
                            String commentCode = (String) txt_comments.getTag();
                            if (commentCode.contains("commentId")) {
                                requestCommentUpdate(txtMessage, commentCode);
                            } else {
                                requestCommentAdd(txtMessage, commentCode);
                            }
                        } else {
                            // Over-long text is kept in the field, so the user can shorten it and
                            // send again.
                            Toast toast = Toast.makeText(getApplicationContext(), "Maxim length", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                }
                default:{
                    break;
                }
            }
        }

    };

    private void setCommentTextInit(){
        // Clearing the text while resetting means a half-typed comment, reply or edit is discarded
        // whenever the list reloads.
        txt_comments.setText(null);
        txt_comments.setHint(getString(R.string.str_leave_a_comment));
        // For episode 42 this yields "episodeId=42&parentId=". The empty parentId and the absence
        // of commentId mark the next send as a new comment.
        txt_comments.setTag("episodeId=" + Long.toString(mEpisodeId) + "&parentId=");
    }

    private void requestInit(){
        // Resetting here also drops any reply or edit target, so after a successful send the field
        // is back in new-comment mode.
        setCommentTextInit();

        mItems.clear();
        // Notifying right after the clear removes the old rows at once, instead of showing them
        // until the first reply arrives.
        adapter.notifyDataSetChanged();

        page = 0;
        // The footer shows the spinner while page < lastItemsVisiblePage, so a fresh load starts
        // in that state.
        lastItemsVisiblePage = page + 1;
        request();
    }

    private void request() {
        // The best comments are added to mItems first and the paged request is sent only from this
        // callback. This keeps them above every paged comment, because both requests append to the
        // same list.
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestBestComment(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                JSONArray arr = null;
                try {
                    arr = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject commentJson = arr.getJSONObject(i);
                        CommentsData data = new CommentsData(commentJson);
                        // Marks rows from this request so getGroupView shows the top-comment icon;
                        // paged rows keep the default false.
                        data.isTop = true;
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on a JSON error alike, so a malformed best-comment reply
                    // still leads to the paged list being loaded. The adapter is not notified
                    // here; the paged reply does that.
                    dismissProgress();
                    requestCommentList();
                }
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();
                // A failed best-comment request is not retried; the paged list is loaded without
                // it.
                requestCommentList();
            }
        }, mEpisodeId);
    }

    private void requestCommentList() {
        // Sends the number of pages already loaded as page, together with the page size rows. The
        // reply's rows are appended after whatever mItems already holds, including the best
        // comments.
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestCommentList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                JSONArray arr = null;
                try {
                    arr = jsonObject.getJSONArray("rows");
                    // Trace with rows of 20 after requestInit. A first reply of 20 rows sets page
                    // to 1 and lastItemsVisiblePage to 2, so the gate stays open. A first reply of
                    // 7 rows sets both to 1, which closes the gate and shows the end text. An
                    // empty reply changes neither value.
                    if(arr.length() > 0){
                        page++;
                        lastItemsVisiblePage = page + 1;
                        // The short-page test covers only the first page. A short later page still
                        // leaves lastItemsVisiblePage one above page, so the end is reached when
                        // the next request comes back empty.
                        if((page == 1) && (arr.length() < rows)){
                            lastItemsVisiblePage = page;
                        }
                    }
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject commentJson = arr.getJSONObject(i);
                        CommentsData data = new CommentsData(commentJson);
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Notifies the adapter and stops both spinners even when parsing fails
                    // partway, so rows parsed before the error still appear.
                    adapter.notifyDataSetChanged();

                    mSwipyRefreshLayout.setRefreshing(false);
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject error) {
                // Reopens the gate at page + 1. The footer shows the spinner again, and the next
                // idle scroll at the bottom asks for the same page.
                lastItemsVisiblePage = page + 1;
                adapter.notifyDataSetChanged();

                mSwipyRefreshLayout.setRefreshing(false);
                dismissProgress();
            }
        }, mEpisodeId, page, rows);
    }

    /**
     * episodeIdNparentId is the tag string built by setCommentTextInit or by the reply button,
     * handed to the requester as is.
     */
    private void requestCommentAdd(String commentContents, String episodeIdNparentId) {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestCommentAdd(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                // Success reloads the whole list rather than inserting the new row, which also
                // resets the input field. On error the field keeps its text and its target.
                requestInit();
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();
            }
        }, commentContents, episodeIdNparentId);
    }

    /**
     * isLiked is the desired new state, the negation of the row's current flag. The row itself is
     * not changed here; the reloaded list shows the result.
     */
    private void requestCommentLike(long commentId, Boolean isLiked) {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestCommentLiked(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                requestInit();
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();

            }
        }, commentId, isLiked);
    }

    /**
     * Same flow as requestCommentLike for a reply, which is identified together with its parentId.
     */
    private void requestChildCommentLike(long parentId, long commentId, Boolean isLiked) {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestChildCommentLiked(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                requestInit();
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();

            }
        }, parentId, commentId, isLiked);
    }

    /**
     * Called only after a confirmation dialog in the popup menu. Success reloads from page 0.
     */
    private void requestCommentDelete(long commentId) {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestCommentDelete(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                requestInit();
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();
            }
        }, commentId);
    }

    /**
     * The tag carries the edited comment's commentId. Success reloads the list, which clears the
     * field and leaves edit mode.
     */
    private void requestCommentUpdate(String commentContents, String episodeIdNparentIdNcommentId) {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestCommentUpdate(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                requestInit();
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();
            }
        }, commentContents, episodeIdNparentIdNcommentId);
    }

    /**
     * Loads all replies of one top-level comment in a single request and replaces its childData.
     * groupPosition is captured so the parent can be found in mItems again when the reply arrives.
     */
    private void requestCommentChildList(CommentsData data, final int groupPosition) {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestCommentChildList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                JSONArray arr = null;
                try {
                    arr = jsonObject.getJSONArray("rows");
                    // Replies are collected in a separate list and handed to setChildDatas in one
                    // step, so a JSON error midway leaves the previous replies untouched.
                    ArrayList<CommentsData> addItems = new ArrayList<CommentsData>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject commentJson = arr.getJSONObject(i);
                        CommentsData data = new CommentsData(commentJson);
                        addItems.add(data);
                    }
                    CommentsData parentData = (CommentsData) mItems.get(groupPosition);
                    parentData.setChildDatas(addItems);
                    // Expanding only after the children are set lets getChildrenCount see the new
                    // list; true animates the expansion.
                    list.expandGroup(groupPosition, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();
            }
        }, data.commentId);
    }

    /**
     * Sends the chosen report type for one comment. Unlike the other changes, success does not
     * reload the list directly.
     */
    private void requestCommentReport(CommentsData data, String reportType) {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestCommentReport(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                dismissProgress();
                // The list is reloaded only when the user taps OK on the confirmation, not as soon
                // as the report request succeeds.
                showAlertDialog(getString(R.string.str_report), getString(R.string.str_comments_continue_message), getString(R.string.str_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestInit();
                    }
                });
            }

            @Override
            public void onError(JSONObject error) {
                dismissProgress();
            }
        }, data.commentId, reportType);
    }

    /**
     * Attached at the end of onCreate. Later setText calls from requestInit, reply and edit do
     * reach it, so the counter follows those programmatic changes too.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter is shown only once the text wraps past one line.
            // 0 while the field has no layout yet (hidden while signed out), which changes nothing.
            int lineCount = txt_comments.getLineCount();

            // Each branch acts only on a change of state, so typing within the same line count
            // leaves visibility alone.
            if (lineCount > 1 && txt_text_length.getVisibility() == View.GONE) {
                txt_text_length.setVisibility(View.VISIBLE);
            } else if (lineCount == 1 && txt_text_length.getVisibility() == View.VISIBLE) {
                txt_text_length.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After every edit, the counter text and colour are recomputed from the whole text.
            setTextLength();
        }
    };

    /**
     * With 12 characters the counter string is formatted with 12 and 500 and shown grey; with 501
     * characters it turns red. It is called once in onCreate and then after every text change.
     */
    private void setTextLength() {
        int nLength = txt_comments.getText().toString().length();
        String length = String.format(getString(R.string.str_cooments_text_length), nLength, MAX_LENGTH);
        txt_text_length.setText(length);
        if (nLength > MAX_LENGTH) {
            txt_text_length.setTextColor(Color.RED);
        } else {
            // The colour is reset on every call, so deleting back under the limit turns the
            // counter grey again.
            txt_text_length.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color_888888));
        }
    }

    /**
     * Maps mItems to groups and each item's childData to children. Group and child rows inflate
     * the same row_comments layout and hide different parts of it. Rows are recycled through a
     * ViewHolder stored as the view's tag.
     */
    class CommentAdapter extends BaseExpandableListAdapter {

        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        /**
         * Both row kinds inflate this one layout.
         */
        private int mResourceId;

        /**
         * Hold the holder of the row bound most recently. Each get…View call assigns them before
         * use, so their value between calls carries no meaning.
         */
        private ViewHolder mViewHolder = null;
        private ViewHolder mChildListViewHolder = null;

        /**
         * Shared by every group row. The clicked view's tag holds the CommentsData, or for
         * view-more the Integer group position, set in getGroupView.
         */
        private View.OnClickListener mGroupOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_like: {
                        if(isSignCheck()) {
                            CommentsData data = (CommentsData) v.getTag();
                            // Sends the opposite of the current like state. The heart icon changes
                            // only after the reload.
                            requestCommentLike(data.commentId, !data.isLiked);
                        }
                        break;
                    }
                    case R.id.layout_reply: {
                        if(isSignCheck()) {
                            // 코멘트 로우에서 버튼을 눌러 Replay
                            final CommentsData data = (CommentsData) v.getTag();
                            // Posted to run after this click has been handled. It switches the
                            // input to reply mode for this comment by using the comment's own id
                            // as parentId, for example "episodeId=42&parentId=7", and then focuses
                            // the field and asks for the keyboard.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                public void run() {
                                    txt_comments.setTag("episodeId=" + Long.toString(data.episodeId) + "&parentId=" + Long.toString(data.commentId));
                                    txt_comments.setHint(getString(R.string.str_leave_a_reply));
                                    txt_comments.setText("");
                                    txt_comments.requestFocus();

                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(txt_comments, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });
                        }
                        break;
                    }
                    case R.id.layout_btn_view_more_relise: {
                        // Position stored as an Integer by getGroupView when the row was bound.
                        int groupPosition = ((Integer)v.getTag()).intValue();
                        // Tapping view-more on a collapsed group refetches its replies before
                        // expanding. Collapsing keeps childData, but the next expand through this
                        // row loads it again.
                        if(list.isGroupExpanded(groupPosition) == false) {
                            CommentsData data = (CommentsData)adapter.getGroup(groupPosition);
                            requestCommentChildList(data, groupPosition);
                        }
                        else
                        {
                            list.collapseGroup(groupPosition);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

        };

        /**
         * Child rows wire only the like button here. Their reply button is hidden, their view-more
         * row has no listener, and their menu button uses the holder's own listener.
         */
        private View.OnClickListener mChildOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_like: {
                        if(isSignCheck()) {
                            CommentsData data = (CommentsData) v.getTag();
                            // A reply's like request also names its parent comment.
                            requestChildCommentLike(data.parentId, data.commentId, !data.isLiked);
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        };

        /**
         * The context is used only to obtain the LayoutInflater.
         */
        public CommentAdapter(Context context){
            // layout id를 생성자로 받지 않는다.
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResourceId = R.layout.row_comments;
        }

        @Override
        public int getGroupCount() {
            // One group per entry in mItems, with the best comments first.
            return mItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reads childData, which the CommentsData constructor creates once every field has
            // parsed.
            return ((CommentsData)mItems.get(groupPosition)).childData.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((CommentsData)mItems.get(groupPosition)).childData.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, and hasStableIds returns false to match, since every reload
            // replaces and may reorder the rows.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Replies cannot be selected; they act only through their like and menu buttons.
            return false;
        }

        /**
         * Inflates and wires listeners only for a new row. A recycled row keeps its listeners and
         * gets fresh tags and contents, so each visibility below is set in both branches to avoid
         * showing a previous comment's state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewgroup) {
            View view = v;

            // 재활용중인 View가 없으면 새로 생성한다.
            if(view == null) {
                mViewHolder = new ViewHolder();

                view = mLayoutInflater.inflate(mResourceId, null);

                mViewHolder.v_left_margin = view.findViewById(R.id.v_left_margin);
                mViewHolder.v_right_margin = view.findViewById(R.id.v_right_margin);
                // Top-level rows drop the side margins. Child rows never look these views up, so
                // they keep the layout's own margins.
                mViewHolder.v_left_margin.setVisibility(View.GONE);
                mViewHolder.v_right_margin.setVisibility(View.GONE);

                mViewHolder.layout_btn_comments_menu = (RelativeLayout)view.findViewById(R.id.layout_btn_comments_menu);
                mViewHolder.menu_show_align = view.findViewById(R.id.menu_show_align);

                mViewHolder.iv_top_comment = (ImageView)view.findViewById(R.id.iv_top_comment);
                mViewHolder.txt_customer_name = (TextView)view.findViewById(R.id.txt_customer_name);
                mViewHolder.txt_comments_content = (TextView)view.findViewById(R.id.txt_comments_content);


                mViewHolder.layout_reply = (LinearLayout)view.findViewById(R.id.layout_reply);
                mViewHolder.layout_reply.setOnClickListener(mGroupOnClickListener);

                mViewHolder.layout_like = (LinearLayout)view.findViewById(R.id.layout_like);
                mViewHolder.layout_like.setOnClickListener(mGroupOnClickListener);

                mViewHolder.iv_hart = (ImageView)view.findViewById(R.id.iv_hart);
                mViewHolder.txt_liked_count = (TextView)view.findViewById(R.id.txt_liked_count);
                mViewHolder.txt_comments_date = (TextView)view.findViewById(R.id.txt_comments_date);

                // The menu listener belongs to this holder, so showPopMenu anchors the popup to
                // this row's menu_show_align.
                mViewHolder.layout_btn_comments_menu.setOnClickListener(mViewHolder.mOnClickMenu);

                mViewHolder.layout_btn_view_more_relise = (LinearLayout)view.findViewById(R.id.layout_btn_view_more_relise);
                mViewHolder.layout_btn_view_more_relise.setOnClickListener(mGroupOnClickListener);

                mViewHolder.txt_comments_view_more_replise = (TextView)view.findViewById(R.id.txt_comments_view_more_replise);

                mViewHolder.layout_comments_report_message_hide = (LinearLayout)view.findViewById(R.id.layout_comments_report_message_hide);
                mViewHolder.layout_comments_delete_message_hide = (LinearLayout)view.findViewById(R.id.layout_comments_delete_message_hide);

                mViewHolder.layout_bottom_null = (RelativeLayout)view.findViewById(R.id.layout_bottom_null);
                // The bottom spacer stays hidden on group rows; only the last child of a group
                // shows it.
                mViewHolder.layout_bottom_null.setVisibility(View.GONE);
                mViewHolder.layout_end_of_the_list = (LinearLayout)view.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar)view.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView)view.findViewById(R.id.txt_end_of_the_list);

                // Fonts are applied once at inflation, and recycled rows keep them.
                SRFontUtils.setGlobalFont(getApplicationContext(), (ViewGroup) view);
                SRFontUtils.setFontBold(getApplicationContext(), mViewHolder.txt_customer_name);

                view.setTag(mViewHolder);
            }
            else {
                // A recycled view brings back the holder that was stored in its tag at inflation.
                mViewHolder = (ViewHolder) view.getTag();
            }

            //위에 만든 아래 내용들을 세팅해주는 부분
            CommentsData data = (CommentsData)getGroup(groupPosition);

            // Tags are refreshed on every bind, so the shared listeners act on the comment shown
            // now rather than on the one the row was inflated for.
            mViewHolder.layout_btn_comments_menu.setTag(data);
            mViewHolder.layout_reply.setTag(data);
            mViewHolder.layout_like.setTag(data);
            mViewHolder.layout_btn_view_more_relise.setTag(Integer.valueOf(groupPosition));

            mViewHolder.txt_customer_name.setText(data.customerName);
            mViewHolder.txt_comments_content.setText(data.commentContents);
            if(data.isTop)
            {
                mViewHolder.iv_top_comment.setVisibility(View.VISIBLE);
            }
            else
            {
                mViewHolder.iv_top_comment.setVisibility(View.GONE);
            }
            if(data.isLiked)
            {
                mViewHolder.iv_hart.setImageResource(R.drawable.hart2_comment_cl);
            }
            else
            {
                mViewHolder.iv_hart.setImageResource(R.drawable.hart2_comment);
            }
            // likedCount is the JSON string and is shown as is.
            mViewHolder.txt_liked_count.setText(data.likedCount);
            mViewHolder.txt_comments_date.setText(data.dateCreated);
            mViewHolder.txt_comments_view_more_replise.setText(getString(R.string.str_comments_view_more_relise));
            // commentCount is compared as text, so only the exact string "0" hides the view-more
            // row. With "3", a collapsed row shows the count format filled with "3", and an
            // expanded row shows the view-less text.
            if(data.commentCount.equals("0") == false) {
                mViewHolder.layout_btn_view_more_relise.setVisibility(View.VISIBLE);

                if(isExpanded){
                    mViewHolder.txt_comments_view_more_replise.setText(getString(R.string.str_comments_view_less_relise));
                }
                else {
                    String txtCount = String.format(getString(R.string.str_comments_view_more_relise_count), data.commentCount);
                    mViewHolder.txt_comments_view_more_replise.setText(txtCount);
                }
            }
            else{
                mViewHolder.layout_btn_view_more_relise.setVisibility(View.GONE);
            }
            // Server flags decide whether the reported and deleted notices appear; they are set on
            // every bind because rows are recycled.
            if(data.isReport)
            {
                mViewHolder.layout_comments_report_message_hide.setVisibility(View.VISIBLE);
            }
            else
            {
                mViewHolder.layout_comments_report_message_hide.setVisibility(View.GONE);
            }

            if(data.isDel)
            {
                mViewHolder.layout_comments_delete_message_hide.setVisibility(View.VISIBLE);
            }
            else
            {
                mViewHolder.layout_comments_delete_message_hide.setVisibility(View.GONE);
            }

            // The end-of-list footer sits on the last visible row. That is the last group when
            // collapsed, otherwise its last child (see getChildView). It shows the spinner while
            // page < lastItemsVisiblePage and the end text otherwise.
            if(isExpanded){
                // An expanded group is never the last visible row, because its children follow it.
                // The footer moves to its last child in getChildView.
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            } else{
                // 부모 코멘트 마지막열
                if(groupPosition == getGroupCount() - 1){
                    // While more pages may come, the last row shows the spinner; once paging has
                    // stopped, it shows the end text.
                    if(page < lastItemsVisiblePage){
                        mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                        mViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                    }
                    else{
                        mViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                        mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                    }
                }
                else{
                    mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            }

            // 생성되었거나 재활용된 View 리턴
            return view;
        }

        /**
         * Same recycling pattern as getGroupView, with its own holder. Parts that never apply to a
         * reply, such as the top icon and the reply button, are hidden once at inflation.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewgroup) {

            if(view == null) {
                mChildListViewHolder = new ViewHolder();

                view = mLayoutInflater.inflate(mResourceId, null);

                mChildListViewHolder.layout_btn_comments_menu = (RelativeLayout) view.findViewById(R.id.layout_btn_comments_menu);
                mChildListViewHolder.menu_show_align = view.findViewById(R.id.menu_show_align);

                mChildListViewHolder.iv_top_comment = (ImageView) view.findViewById(R.id.iv_top_comment);
                mChildListViewHolder.iv_top_comment.setVisibility(View.GONE);
                mChildListViewHolder.txt_customer_name = (TextView) view.findViewById(R.id.txt_customer_name);
                mChildListViewHolder.txt_comments_content = (TextView) view.findViewById(R.id.txt_comments_content);

                mChildListViewHolder.layout_reply = (LinearLayout) view.findViewById(R.id.layout_reply);
                mChildListViewHolder.layout_reply.setVisibility(View.GONE);

                mChildListViewHolder.layout_like = (LinearLayout) view.findViewById(R.id.layout_like);
                mChildListViewHolder.layout_like.setOnClickListener(mChildOnClickListener);

                mChildListViewHolder.iv_hart = (ImageView) view.findViewById(R.id.iv_hart);
                mChildListViewHolder.txt_liked_count = (TextView) view.findViewById(R.id.txt_liked_count);
                mChildListViewHolder.txt_comments_date = (TextView) view.findViewById(R.id.txt_comments_date);

                // Child rows use the holder's child menu listener, which opens the same popup with
                // the reply's data.
                mChildListViewHolder.layout_btn_comments_menu.setOnClickListener(mChildListViewHolder.mOnChildListClickMenu);

                mChildListViewHolder.layout_btn_view_more_relise = (LinearLayout) view.findViewById(R.id.layout_btn_view_more_relise);
                // Hidden at inflation, but the bind below sets it from commentCount every time.
                mChildListViewHolder.layout_btn_view_more_relise.setVisibility(View.GONE);

                mChildListViewHolder.layout_comments_report_message_hide = (LinearLayout) view.findViewById(R.id.layout_comments_report_message_hide);
                mChildListViewHolder.layout_comments_delete_message_hide = (LinearLayout) view.findViewById(R.id.layout_comments_delete_message_hide);

                mChildListViewHolder.layout_bottom_null = (RelativeLayout) view.findViewById(R.id.layout_bottom_null);

                mChildListViewHolder.layout_end_of_the_list = (LinearLayout) view.findViewById(R.id.layout_end_of_the_list);
                mChildListViewHolder.pb_end_of_the_list = (ProgressBar) view.findViewById(R.id.pb_end_of_the_list);
                mChildListViewHolder.txt_end_of_the_list = (TextView) view.findViewById(R.id.txt_end_of_the_list);

                SRFontUtils.setGlobalFont(getApplicationContext(), (ViewGroup) view);
                SRFontUtils.setFontBold(getApplicationContext(), mChildListViewHolder.txt_customer_name);

                view.setTag(mChildListViewHolder);
            }
            else {
                // A recycled child view returns the holder stored at its inflation.
                mChildListViewHolder = (ViewHolder) view.getTag();
            }

            CommentsData data = (CommentsData)getChild(groupPosition, childPosition);

            // As with groups, tags are refreshed on each bind for the like and menu listeners.
            mChildListViewHolder.layout_btn_comments_menu.setTag(data);
            mChildListViewHolder.layout_like.setTag(data);

            mChildListViewHolder.txt_customer_name.setText(data.customerName);
            mChildListViewHolder.txt_comments_content.setText(data.commentContents);

            if(data.isLiked)
            {
                mChildListViewHolder.iv_hart.setImageResource(R.drawable.hart2_comment_cl);
            }
            else
            {
                mChildListViewHolder.iv_hart.setImageResource(R.drawable.hart2_comment);
            }
            mChildListViewHolder.txt_liked_count.setText(data.likedCount);

            mChildListViewHolder.txt_comments_date.setText(data.dateCreated);

            if(data.commentCount.equals("0") == false) {
                mChildListViewHolder.layout_btn_view_more_relise.setVisibility(View.VISIBLE);
            }
            else{
                mChildListViewHolder.layout_btn_view_more_relise.setVisibility(View.GONE);
            }

            if(data.isReport)
            {
                mChildListViewHolder.layout_comments_report_message_hide.setVisibility(View.VISIBLE);
            }
            else
            {
                mChildListViewHolder.layout_comments_report_message_hide.setVisibility(View.GONE);
            }
            if(data.isDel)
            {
                mChildListViewHolder.layout_comments_delete_message_hide.setVisibility(View.VISIBLE);
            }
            else
            {
                mChildListViewHolder.layout_comments_delete_message_hide.setVisibility(View.GONE);
            }

            // Only the last reply of a group shows the bottom spacer and may carry the footer.
            if(isLastChild){
                mChildListViewHolder.layout_bottom_null.setVisibility(View.VISIBLE);
                // 부모 코멘트 마지막열
                if(groupPosition < (getGroupCount() - 1)) {
                    // A reply block in the middle of the list gets no footer.
                    mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
                else if((page < lastItemsVisiblePage) && (groupPosition == (getGroupCount() - 1))){
                    mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                    mChildListViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                }
                else {
                    mChildListViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            }
            else{
                // A non-last reply clears all three, since a recycled view may have been a last
                // child before.
                mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                mChildListViewHolder.layout_bottom_null.setVisibility(View.GONE);
            }

            // 생성되었거나 재활용된 View 리턴
            return view;

        }

        /**
         * Holds one row's views and its popup. As a non-static inner class, it calls the
         * activity's fields and request methods directly.
         */
        class ViewHolder {

            public View v_left_margin = null;
            public View v_right_margin = null;
            public View menu_show_align = null;
            public ImageView iv_top_comment = null;
            public TextView txt_customer_name = null;
            public RelativeLayout layout_btn_comments_menu = null;
            public TextView txt_comments_content = null;

            public LinearLayout layout_reply = null;
            public LinearLayout layout_like = null;
            public ImageView iv_hart = null;
            public TextView txt_liked_count = null;

            public TextView txt_comments_date = null;

            public RelativeLayout layout_bottom_null = null;
            public LinearLayout layout_btn_view_more_relise = null;
            public TextView txt_comments_view_more_replise = null;
            public LinearLayout layout_comments_report_message_hide = null;
            public LinearLayout layout_comments_delete_message_hide = null;
            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;

            /**
             * The popup built most recently for this row; every dismiss handler below refers to
             * it.
             */
            public PopupWindow mPopupWindow;
            /**
             * Builds a fresh popup from row_comments_menu on each call. The comment's author sees
             * the menu part with edit and delete, and everyone else sees only report. A reply also
             * shows an extra right margin view.
             */
            private void showPopMenu(final CommentsData data)
            {
                LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.row_comments_menu, null);
                LinearLayout layout_menu = (LinearLayout) popupView.findViewById(R.id.layout_menu);
                LinearLayout layout_report = (LinearLayout) popupView.findViewById(R.id.layout_report);
                View view_right_margin = popupView.findViewById(R.id.view_right_margin);
                // parentId stays -1 when the JSON value was null or absent, which marks a
                // top-level comment.
                if(data.parentId == -1){
                    view_right_margin.setVisibility(View.GONE);
                }
                else{
                    view_right_margin.setVisibility(View.VISIBLE);
                }
                // The comment's author id is compared with the signed-in user's id to choose
                // between the owner menu and report.
                if(data.customerId == SignInData.getCustomerId(getApplicationContext()).intValue()) {
                    layout_report.setVisibility(View.GONE);
                }
                else{
                    layout_menu.setVisibility(View.GONE);
                }

                // A tap on the popup background closes it without any action.
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });

                TextView btn_menu_edit = (TextView) popupView.findViewById(R.id.btn_menu_edit);
                btn_menu_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();

                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            public void run() {
                                // Edit mode: the tag gains "&commentId=", which makes the send
                                // button call requestCommentUpdate. The parentId part stays empty
                                // even when a reply is edited. The field is prefilled with the
                                // current text.
                                txt_comments.setTag("episodeId=" + Long.toString(data.episodeId) + "&parentId=&commentId="+ data.commentId);
                                txt_comments.setHint(getString(R.string.str_leave_a_edit));
                                txt_comments.setText(data.commentContents);
                                txt_comments.requestFocus();

                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(txt_comments, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });

                TextView btn_menu_delete = (TextView) popupView.findViewById(R.id.btn_menu_delete);
                btn_menu_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();

                        // Replies and top-level comments differ only in the confirmation message.
                        // Both delete by commentId, and choosing no sends nothing.
                        if(data.parentId != -1) {
                            showAlertDialog(null, getString(R.string.str_comments_delete_replay_message), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCommentDelete(data.commentId);
                                }
                            }, null);
                        }
                        else
                        {
                            // 부모 코멘트
                            showAlertDialog(null, getString(R.string.str_comments_delete_message), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCommentDelete(data.commentId);
                                }
                            }, null);
                        }
                    }
                });

                TextView btn_menu_report = (TextView) popupView.findViewById(R.id.btn_menu_report);
                btn_menu_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();

                        // The report type picked in ReportDialog is forwarded with this comment to
                        // requestCommentReport.
                        ReportDialog dialog = new ReportDialog(CommentsActivity.this);
                        dialog.setReportDialogListener(new ReportDialog.ReportDialogListener() {
                            @Override
                            public void onReport(String reportType) {
                                requestCommentReport(data, reportType);
                            }
                        });
                        dialog.show();
                    }
                });

                // Initialize a new instance of popup window
                mPopupWindow = new PopupWindow(
                        popupView,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                // Touches outside close the popup. Making it focusable lets its content view
                // receive key events, which the back-key listener below relies on.
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.getContentView().setFocusableInTouchMode(true);
                mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        boolean ret = false;

                        // Back closes only the popup and consumes the event; other keys pass
                        // through.
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            mPopupWindow.dismiss();
                            ret = true;
                        }
                        return ret;
                    }
                });

                // -1 keeps PopupWindow's default animation, while 0 would turn animation off.
                mPopupWindow.setAnimationStyle(-1);

                // Opens below this row's menu_show_align view with no offset.
                mPopupWindow.showAsDropDown(menu_show_align, 0, 0);
            }

            /**
             * Menu button listener for top-level rows. The clicked button's tag is the bound
             * CommentsData, and a signed-out user gets no popup.
             */
            public View.OnClickListener mOnClickMenu = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(isSignCheck()) {
                        CommentsData data = (CommentsData) v.getTag();
                        showPopMenu(data);
                    }
                }
            };

            /**
             * Menu button listener for reply rows, with the same sign check and the same popup.
             */
            public View.OnClickListener mOnChildListClickMenu = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(isSignCheck()) {

                        CommentsData data = (CommentsData) v.getTag();
                        showPopMenu(data);
                    }
                }
            };

        }

    }

    /**
     * One comment or reply parsed from a JSON row. Replies are kept in the childData of their
     * top-level comment.
     */
    class CommentsData{

        public long episodeId = 0;
        public long commentId = 0;
        public long customerId = 0;
        public String customerName = null;
        public String profileImagePath = null;
        public String commentContents = null;
        /**
         * likedCount and commentCount keep the JSON strings. The adapter shows likedCount directly
         * and compares commentCount with "0".
         */
        public String likedCount = "0";
        public Boolean isLiked = false;
        /**
         * -1 means no parent, which is the default when parentId is absent or null.
         */
        public long parentId = -1;
        public String commentCount = "0";
        public Boolean isDel = false;
        public Boolean isReport = false;
        public String dateCreated = null;
        public boolean isTop = false;


        /**
         * Fields are read in order, so a missing or mistyped key stops parsing there. Earlier
         * fields keep their values, later ones keep their defaults, and childData stays null.
         */
        public CommentsData(JSONObject jsonObject){
            try
            {
                episodeId = jsonObject.getLong("episodeId");
                commentId = jsonObject.getLong("commentId");
                customerId = jsonObject.getLong("customerId");
                customerName = jsonObject.getString("customerName");
                profileImagePath = jsonObject.getString("profileImagePath");
                commentContents = jsonObject.getString("commentContents");
                likedCount = jsonObject.getString("likedCount");
                isLiked = jsonObject.getBoolean("isLiked");
                // isNull is true for both a missing key and a JSON null, so top-level comments
                // keep -1.
                if(!jsonObject.isNull("parentId")) {
                    parentId = jsonObject.getLong("parentId");
                }
                commentCount = jsonObject.getString("commentCount");
                isDel = jsonObject.getBoolean("isDel");
                isReport = jsonObject.getBoolean("isReport");
                dateCreated = jsonObject.getString("dateCreated");

                // Created only when every field above has parsed.
                childData = new ArrayList<CommentsData>();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        public ArrayList<CommentsData> childData = null;

        /**
         * Replaces the replies as a whole and creates the list if the constructor stopped before
         * making it. The entries are copied into childData, so later changes to the caller's list
         * do not affect this item.
         */
        public void setChildDatas(ArrayList<CommentsData> datas){

            if(childData == null){
                childData = new ArrayList<CommentsData>();
            }
            childData.clear();
            childData.addAll(datas);
        }
    }

}
