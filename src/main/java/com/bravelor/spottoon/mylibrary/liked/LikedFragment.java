/*
 * Shows the rows returned by RequestLiked in one of two lists, chosen by the "type" field of each
 * reply. For type "M" it uses a flat, numbered list under a message header; for any other type it
 * uses an expandable list whose groups fetch their liked episodes when opened, and season titles
 * also get a season strip. Both lists read the same mItems and share the paging fields page,
 * lastItemsVisiblePage and lastItemsVisibleFlag. requestInit resets them, request() fetches one
 * page per call, the scroll listeners decide when to fetch more, and footer rows decide whether to
 * show a spinner or end text. Tapping a flat row opens DetailActivity. Tapping an episode opens
 * ToonViewActivity, either at once or after a charge check routed through PaymentProcess;
 * returning from either screen with request code 20001 reloads from page 0.
 */
package com.bravelor.spottoon.mylibrary.liked;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.detail.BookHomeData;
import com.bravelor.spottoon.detail.DetailActivity;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.detail.IntentBookHomeData;
import com.bravelor.spottoon.detail.SeassonsData;
import com.bravelor.spottoon.detail.toonview.IntentEpisodeHomeData;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.payment.PaymentActivity;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.ChargeTypeUtils;
import com.bravelor.spottoon.utils.PaymentProcess;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikedFragment extends BaseFragment {

    /**
     * Expandable list used when the reply type is not "M". It receives the adapter only through
     * the WrapperExpandableListAdapter, so group and child callbacks arrive in LikedAdapter's
     * positions, which index mItems directly.
     */
    private FloatingGroupExpandableListView list = null;
    private LikedAdapter mLikedAdapter = null;
    /**
     * Header row of the flat list. It takes position 0, so every item position in that list is one
     * higher than its index in mItems.
     */
    private View mMostHeaderView = null;

    private WrapperExpandableListAdapter wrapperAdapter;

    /**
     * Top sort control of the expandable mode. getSortCurrentParams() is sent with every page
     * request, which is why any new selection restarts loading from page 0.
     */
    private SortView layout_sort = null;
    private SwipeMenuListView mListViewMostViewed = null;
    private MostViewedAppAdapter mMostViewedAppAdapter = null;
    /**
     * Refresh layout around the expandable list. It is paired with swipyrefreshlayout_most;
     * setRefreshLayout keeps exactly one of the two visible, and every reply or error stops both
     * spinners.
     */
    private SwipyRefreshLayout mSwipyRefreshLayout = null;
    private SwipyRefreshLayout swipyrefreshlayout_most = null;


    /**
     * Set in onChildClick before any path that reaches showToonView, which reads it to build the
     * viewer's intent. It stays null until the first episode tap.
     */
    private BookHomeData mBookHomeData = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_my_library_liked, container, false);
        // Both adapters count and read this one list, so later code clears and appends to it in
        // place rather than replacing it.
        mItems = new ArrayList<>();

        list = (FloatingGroupExpandableListView) mMainView.findViewById(R.id.expandableListView);
        mLikedAdapter = new LikedAdapter(getContext());
        // The floating-group list is given the wrapper, not LikedAdapter itself. Data changes are
        // still announced on mLikedAdapter.
        wrapperAdapter = new WrapperExpandableListAdapter(mLikedAdapter);
        list.setAdapter(wrapperAdapter);

        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Loading runs only when a closed group is being opened; collapsing triggers no
                // request. Resetting nGroupSortIndex to 0 makes the season strip rebind at its
                // first entry.
                if (!parent.isGroupExpanded(groupPosition)) {
                    final LikedData data = ((LikedData) mItems.get(groupPosition));
                    data.nGroupSortIndex = 0;
                    if (data.isSeason) {
                        // Season titles fetch their season list first, and that reply then
                        // requests the episode list for data.seasonId. Other titles go straight to
                        // the episode list.
                        requestSeasonList(data.bookId, data.seasonId, groupPosition);
                    } else {
                        requestEpisodeList(data.seasonId, groupPosition);
                    }
                }
                // Returning false lets the list expand or collapse the group at once with whatever
                // children it already has. The episode reply later replaces them and calls
                // expandGroup again.
                return false;
            }
        });

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // No header exists in the expandable list, so groupPosition is used as an index
                // into mItems as it stands.
                LikedData likedData = ((LikedData) mItems.get(groupPosition));
                final EpisodeListData data = (EpisodeListData) likedData.episodeItems.get(childPosition);
                mBookHomeData = new BookHomeData(likedData.url);
                // Episodes that ChargeTypeUtils reports as charged go through a server check and
                // PaymentProcess before anything opens. All others open the viewer directly
                // without a golden key.
                if (ChargeTypeUtils.getCharged(data.chargeType)) {
                    requestEpisodeCharged(data);
                } else {
                    showToonView(data, false);
                }
                return false;
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Paging runs only when the scroll has come to rest with the last row in view
                    // and paging is open. Setting lastItemsVisiblePage to page before calling
                    // request() closes paging until a response reopens it, so repeated idle events
                    // cannot send the same page twice.
                    if (lastItemsVisibleFlag && page < lastItemsVisiblePage) {
                        // If the request fails, onError reopens paging, so the next scroll to
                        // the end asks for the same page again.
                        lastItemsVisiblePage = page;
                        request();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True once the last row is on screen. For example, firstVisibleItem 5 with 10
                // visible rows and totalItemCount 15 gives 15 >= 15. An empty list never counts as
                // scrolled to the end.
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);

            }
        });


        // Inflated with no parent; it becomes a header of mListViewMostViewed below. Its three
        // texts are fixed strings from resources.
        mMostHeaderView = mInflater.inflate(R.layout.row_my_library_add_message, null, false);
        final TextView txt_title = (TextView) mMostHeaderView.findViewById(R.id.txt_title);
        final TextView txt_message = (TextView) mMostHeaderView.findViewById(R.id.txt_message);
        final TextView txt_sub_title = (TextView) mMostHeaderView.findViewById(R.id.txt_sub_title);
        txt_title.setText(getString(R.string.str_my_lib_liked_add_title));
        txt_message.setText(getString(R.string.str_my_lib_liked_add_message));
        txt_sub_title.setText(getString(R.string.str_my_lib_liked_add_sub_title));


        swipyrefreshlayout_most = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout_most);
        mSwipyRefreshLayout = (SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        // Both refresh layouts respond only to a pull from the top, and both restart the whole
        // list through requestInit.
        swipyrefreshlayout_most.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipyrefreshlayout_most.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                requestInit();
            }
        });


        layout_sort = (SortView) mMainView.findViewById(R.id.layout_sort);
        layout_sort.setMyLibSortItem();
        layout_sort.setSortViewListener(new SortView.SortViewListener() {
            @Override
            public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                // The selection arguments are not used here. The new choice is read back through
                // getSortCurrentParams() when request() runs.
                requestInit();
            }
        });


        mListViewMostViewed = (SwipeMenuListView) mMainView.findViewById(R.id.listView_most_viewed);
        // The header is added before setAdapter. Older Android releases reject addHeaderView once
        // an adapter is set.
        mListViewMostViewed.addHeaderView(mMostHeaderView);
        mMostViewedAppAdapter = new MostViewedAppAdapter();
        mListViewMostViewed.setAdapter(mMostViewedAppAdapter);

        mListViewMostViewed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the message header and does nothing. For example, position 1 maps
                // to mItems index 0.
                if (position > 0) {
                    LikedData data = ((LikedData) mItems.get(position - 1));
                    // Age-restricted titles are left to BaseLibrary.isAgeRestrict; when it returns
                    // true, this tap opens nothing.
                    if (!BaseLibrary.isAgeRestrict(data, getActivity())) {

                        IntentBookHomeData bookHomeData = new IntentBookHomeData(data.bookId, data.seasonId, data.name);
                        Intent intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("IntentBookHomeData", bookHomeData);
                        // Request code 20001 makes onActivityResult reload the list from page 0
                        // when the detail screen returns.
                        startActivityForResult(intent, 20001);
                    }
                }
            }
        });

        // Uses the same paging fields as the expandable list's listener, so whichever list is
        // visible drives paging. Its onScroll count includes the header row.
        mListViewMostViewed.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastItemsVisibleFlag && page < lastItemsVisiblePage) {
                        lastItemsVisiblePage = page;
                        request();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastItemsVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);

            }
        });

        // The flat list's refresh layout is shown first. The first reply then picks the layouts
        // for its type.
        setRefreshLayout("M");
        return mMainView;
    }

    /**
     * Switches which list and sort bar are visible. Only "M" selects the flat list; any other
     * value, including the default "L", selects the expandable list and its sort bar.
     */
    private void setHeaderView(String type) {
        if (type.equals("M")) {
            list.setVisibility(View.GONE);
            layout_sort.setVisibility(View.GONE);
            mListViewMostViewed.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            layout_sort.setVisibility(View.VISIBLE);
            mListViewMostViewed.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the refresh wrapper that matches the list chosen by setHeaderView, using the same "M"
     * test.
     */
    private void setRefreshLayout(String type) {
        if (type.equals("M")) {
            swipyrefreshlayout_most.setVisibility(View.VISIBLE);
            mSwipyRefreshLayout.setVisibility(View.GONE);
        } else {
            swipyrefreshlayout_most.setVisibility(View.GONE);
            mSwipyRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Every init starts from an empty list at page 0.
        requestInit();
    }

    private void requestInit() {
        // mItems is cleared and both adapters are notified before the request, so the old rows
        // disappear without waiting for the reply.
        mItems.clear();
        page = 0;
        // Making lastItemsVisiblePage one ahead of page reopens paging, so the scroll listeners
        // may ask for the next page. While the two are equal, no further load is made.
        lastItemsVisiblePage = page + 1;
        mMostViewedAppAdapter.notifyDataSetChanged();
        mLikedAdapter.notifyDataSetChanged();
        request();
    }

    /**
     * Fetches page `page` with `rows` items using the current sort parameters. The reply decides
     * the display mode, appends its rows to mItems and advances the paging state.
     */
    private void request() {
        // A reply for a page asked before a refresh or sort change reset the list is dropped.
        final int requested = page;
        showProgress();
        new RSHttpRequeter(getContext()).RequestLiked(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // Defaults to "L" so that, if the reply has no type, the finally block still
                // refreshes the expandable list's adapter.
                String type = "L";
                try {
                    type = jsonObject.getString("type");
                    // The type is read before this check, and this return still runs the finally
                    // block. The spinners stop, the adapter for that type is notified and progress
                    // is dismissed, but no rows are added and page is unchanged.
                    if (requested != page)
                        return;
                    // The display mode is set again on every accepted page, so a reply can switch
                    // between the flat and expandable lists.
                    setHeaderView(type);
                    setRefreshLayout(type);

                    // If "rows" is missing, a JSONException skips both the page advance and the
                    // append.
                    JSONArray books = jsonObject.getJSONArray("rows");
                    if (books.length() > 0) {
                        // A non-empty page advances page and reopens paging for the next one. An
                        // empty page leaves page alone, and since the scroll listener has already
                        // set lastItemsVisiblePage to page, paging stays closed. That is how the
                        // end of the list is detected.
                        page++;
                        lastItemsVisiblePage = page + 1;
                        // A short first page closes paging at once. For example, if rows were 20
                        // and page 1 returned 12 books, lastItemsVisiblePage becomes 1, equal to
                        // page, so no second request is made and the footer shows the end text.
                        if (page == 1) {
                            if (books.length() < rows) {
                                lastItemsVisiblePage = page;
                            }
                        }
                    }

                    LikedData data;
                    JSONObject jsonObj;
                    // Each row becomes a LikedData built with the reply's type and is appended, so
                    // mItems holds all pages loaded so far in order.
                    for (int i = 0; i < books.length(); i++) {
                        jsonObj = books.getJSONObject(i);
                        data = new LikedData(jsonObj, type);
                        mItems.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mSwipyRefreshLayout.setRefreshing(false);
                    swipyrefreshlayout_most.setRefreshing(false);
                    // Only the adapter of the list the reply selected is notified. The hidden
                    // list's adapter sees the new mItems on its next notify.
                    if (type.equals("M")) {
                        mMostViewedAppAdapter.notifyDataSetChanged();
                    } else {
                        mLikedAdapter.notifyDataSetChanged();
                    }
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                mSwipyRefreshLayout.setRefreshing(false);
                swipyrefreshlayout_most.setRefreshing(false);
                // page is not advanced and no adapter is notified here. Footer rows bound after
                // this point see page < lastItemsVisiblePage and show the spinner rather than the
                // end text.
                lastItemsVisiblePage = page + 1;
                dismissProgress();
            }
        }, page, rows, layout_sort.getSortCurrentParams());
    }

    /**
     * Shows progress but leaves it up on success. The chained requestEpisodeList reply dismisses
     * it, so one spinner covers both requests.
     */
    private void requestSeasonList(final long bookId, final long seasonId, final int groupPosition) {
        showProgress();
        new RSHttpRequeter(getContext()).RequestSeasonList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    JSONArray arr = jsonObject.getJSONArray("rows");
                    ArrayList<SeassonsData> arrayList = new ArrayList();
                    SeassonsData data;
                    for (int i = 0; i < arr.length(); i++) {
                        data = new SeassonsData(arr.getJSONObject(i));
                        arrayList.add(data);
                    }
                    // groupPosition is the index captured when the group was tapped, and it is
                    // read again only once the reply arrives.
                    LikedData likedData = ((LikedData) mItems.get(groupPosition));
                    likedData.setSeasonItems(arrayList);

                    // The episode list is requested for the season stored on the row, not for a
                    // season chosen from the newly loaded list.
                    requestEpisodeList(seasonId, groupPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, bookId);
    }

    /**
     * Loads one season's episodes into group groupPosition, keeps the liked ones and opens the
     * group. It shows no progress of its own but dismisses progress on every outcome. Callers are
     * the group click, the season chain and the season strip's listener.
     */
    private void requestEpisodeList(long seasonId, final int groupPosition) {
        new RSHttpRequeter(getContext()).RequestEpisodeList(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    LikedData likedData = ((LikedData) mItems.get(groupPosition));
                    EpisodeListData data;
                    JSONArray arr = jsonObject.getJSONArray("rows");
                    // Existing episodes are cleared here only when the reply has rows. In every
                    // case the filtered list is then passed to setEpisodeItems.
                    if (arr.length() > 0) {
                        likedData.episodeItems.clear();
                    }

                    ArrayList<Object> arrayList = new ArrayList();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObj = arr.getJSONObject(i);
                        data = new EpisodeListData(jsonObj);
                        // Only episodes flagged as liked become children. For example, a reply of
                        // 30 episodes with 4 liked gives the group 4 child rows.
                        if (data.isLiked) {
                            arrayList.add(data);
                        }
                    }
                    likedData.setEpisodeItems(arrayList);
                    mLikedAdapter.notifyDataSetChanged();
                    // Called with animation. The group may already be open from the default click
                    // handling, in which case the call only confirms that state after the new
                    // children are bound.
                    list.expandGroup(groupPosition, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, seasonId, -1, -1);
    }

    /**
     * Asks the server how the episode is charged, then hands the returned paymentType to
     * PaymentProcess. PaymentProcess calls back one of four routes: open the viewer, open payment,
     * or show one of two golden-key dialogs.
     */
    private void requestEpisodeCharged(final EpisodeListData data) {
        showProgress();
        new RSHttpRequeter(getContext()).RequestEpisodeCharged(new RSRequestResultListener() {
                                                                   @Override
                                                                   public void onResult(JSONObject jsonObject) {
                                                                       // Progress is dismissed as soon as a reply arrives,
                                                                       // before any dialog or screen opens.
                                                                       dismissProgress();
                                                                       try {
                                                                           // A reply without paymentType throws JSONException,
                                                                           // and nothing opens for that tap.
                                                                           String paymentType = jsonObject.getString("paymentType");
                                                                           new PaymentProcess(getContext(), paymentType, new PaymentProcess.PaymentProcessListener() {
                                                                               @Override
                                                                               public void onShowToonView() {
                                                                                   showToonView(data, false);
                                                                               }

                                                                               @Override
                                                                               public void onShowPaymentView() {
                                                                                   showPaymentView(data);
                                                                               }

                                                                               @Override
                                                                               public void onShowAlertAuto() {
                                                                                   // Redeem shows a centred toast and opens the viewer
                                                                                   // with isUseGoldenKey true. No opens the payment
                                                                                   // screen for the same episode.
                                                                                   mActivity.showAlertDialog(null, getString(R.string.str_golden_key_use_message), getString(R.string.str_redeem), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                                                                       @Override
                                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                                           dialog.dismiss();
                                                                                           Toast toast = Toast.makeText(getContext(), getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
                                                                                           toast.setGravity(Gravity.CENTER, 0, 0);
                                                                                           toast.show();
                                                                                           showToonView(data, true);
                                                                                       }
                                                                                   }, new DialogInterface.OnClickListener() {
                                                                                       @Override
                                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                                           dialog.dismiss();
                                                                                           showPaymentView(data);
                                                                                       }
                                                                                   });
                                                                               }

                                                                               @Override
                                                                               public void onShowAlertFirst() {
                                                                                   // Yes first sends RequestChangeGoldenKey with true
                                                                                   // and opens the viewer only after that request
                                                                                   // succeeds.
                                                                                   mActivity.showAlertDialog(null, getString(R.string.str_golden_key_use_first), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                                                                       @Override
                                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                                           dialog.dismiss();
                                                                                           showProgress();
                                                                                           new RSHttpRequeter(getContext()).RequestChangeGoldenKey(new RSRequestResultListener() {
                                                                                               @Override
                                                                                               public void onResult(JSONObject jsonObject) {
                                                                                                   dismissProgress();
                                                                                                   showToonView(data, true);
                                                                                               }

                                                                                               @Override
                                                                                               public void onError(JSONObject jsonObject) {
                                                                                                   dismissProgress();
                                                                                               }
                                                                                           }, true);
                                                                                       }
                                                                                   }, new DialogInterface.OnClickListener() {
                                                                                       // No opens the viewer with isUseGoldenKey true as
                                                                                       // well, but skips the RequestChangeGoldenKey
                                                                                       // request.
                                                                                       @Override
                                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                                           dialog.dismiss();
                                                                                           showToonView(data, true);
                                                                                       }
                                                                                   });
                                                                               }
                                                                           });
                                                                       } catch (JSONException e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onError(JSONObject jsonObject) {
                                                                       dismissProgress();
                                                                   }
                                                               }, data.episodeId);

    }

    /**
     * Needs mBookHomeData from the most recent onChildClick; every caller is reached from that
     * click. Age-restricted episodes open nothing.
     */
    private void showToonView(EpisodeListData data, Boolean isUseGoldenKey) {
        if (!BaseLibrary.isAgeRestrict(data, getActivity())) {
            Intent intent = new Intent(mActivity, ToonViewActivity.class);
            IntentEpisodeHomeData bookHomeData = new IntentEpisodeHomeData(mBookHomeData, data);
            intent.putExtra("IntentEpisodeHomeData", bookHomeData);
            intent.putExtra("isUseGoldenKey", isUseGoldenKey);
            // Request code 20001 reloads the whole list from page 0 when the viewer closes.
            startActivityForResult(intent, 20001);
        }
    }

    /**
     * The payment screen is started through the hosting activity with 10101, so its result goes to
     * that activity. This fragment's onActivityResult acts only on 20001, so returning from
     * payment does not reload here.
     */
    private void showPaymentView(EpisodeListData data) {
        Intent intent = new Intent(mActivity, PaymentActivity.class);
        intent.putExtra("episodeId", data.episodeId);
        intent.putExtra("EpisodeListData", data);
        mActivity.startActivityForResult(intent, 10101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20001:
                requestInit();
                break;

            default:
                break;
        }
    }

    /**
     * Converts density-independent pixels to whole pixels; the float result is truncated. For
     * example, 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5, stored as
     * 22.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * Each group is one mItems entry, and its children are that entry's episodeItems. Group rows
     * also carry the season strip and, when collapsed, the paging footer.
     */
    class LikedAdapter extends BaseExpandableListAdapter {
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * Shared by every getGroupView call and reassigned on each one, so it is valid only within
         * the current call.
         */
        private ViewHolder mViewHolder = null;
        private ChildListViewHolder mChildListViewHolder = null;

        public LikedAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return mItems.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mItems.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // IDs are positions, and hasStableIds reports false, so the list does not carry
            // expansion by ID across a reload.
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final View view;

            final LikedData data = (LikedData) getGroup(groupPosition);

            // The row's listener is attached once, when the view is inflated, and the row may
            // later be bound to other groups.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.ex_row_liked, parent, false);
                mViewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                mViewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                mViewHolder.txt_writers = (TextView) view.findViewById(R.id.txt_writers);
                mViewHolder.txt_liked_count = (TextView) view.findViewById(R.id.txt_liked_count);
                mViewHolder.iv_ar_bright = (ImageView) view.findViewById(R.id.iv_ar_bright);
                mViewHolder.layout_sort = (SortView) view.findViewById(R.id.layout_sort);
                mViewHolder.layout_sort.setSortViewListener(new SortView.SortViewListener() {
                    @Override
                    public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData seassonsData) {
                        // Uses the groupIndex reported by the strip, not the captured
                        // groupPosition, because a recycled row can belong to a different group.
                        // Storing selectedIndex lets reloadView restore the choice on the next
                        // bind.
                        LikedData sdata = (LikedData) getGroup(groupIndex);
                        sdata.nGroupSortIndex = selectedIndex;
                        requestEpisodeList(seassonsData.seassonId, groupIndex);
                    }
                });
                mViewHolder.layout_divider_default = view.findViewById(R.id.layout_divider_default);
                mViewHolder.layout_end_of_the_list = (LinearLayout) view.findViewById(R.id.layout_end_of_the_list);
                mViewHolder.pb_end_of_the_list = (ProgressBar) view.findViewById(R.id.pb_end_of_the_list);
                mViewHolder.txt_end_of_the_list = (TextView) view.findViewById(R.id.txt_end_of_the_list);
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // The tag is reset on every bind so that it always holds this row's current group
            // position.
            mViewHolder.layout_sort.setTag(groupPosition);
            mImageLoader.displayImage(data.getSquareImageUrl(), mViewHolder.imageView, mDisplayImageOptions);
            mViewHolder.txt_name.setText(data.name);
            mViewHolder.txt_writers.setText(data.writers);
            mViewHolder.txt_liked_count.setText(data.likedCount);

            if (isExpanded) {
                if (data.isSeason) {
                    // The season strip appears only for an open season title whose seasons have
                    // loaded, and it shows the "_t" arrow. Every other case shows the divider and
                    // the "_b" arrow.
                    if (data.seasonItems.size() > 0) {
                        mViewHolder.layout_sort.setSeasonItems(data.seasonItems);
                        mViewHolder.layout_sort.reloadView(data.nGroupSortIndex);
                        mViewHolder.layout_sort.setVisibility(View.VISIBLE);
                        mViewHolder.layout_divider_default.setVisibility(View.GONE);
                        mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_t);
                    } else {
                        mViewHolder.layout_sort.setVisibility(View.GONE);
                        mViewHolder.layout_divider_default.setVisibility(View.VISIBLE);
                        mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_b);
                    }
                } else {
                    mViewHolder.layout_sort.setVisibility(View.GONE);
                    mViewHolder.layout_divider_default.setVisibility(View.VISIBLE);
                    mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }
                // An open group hides its own footer; its last child row shows the footer instead.
                mViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            } else {
                mViewHolder.layout_sort.setVisibility(View.GONE);
                mViewHolder.layout_divider_default.setVisibility(View.VISIBLE);
                mViewHolder.iv_ar_bright.setImageResource(R.drawable.sel_btn_ar_bright_b);
                // Only the last collapsed group carries the footer: a spinner while paging is
                // open, or end text once page equals lastItemsVisiblePage.
                if (groupPosition == getGroupCount() - 1) {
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
            }

            return view;
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            // Season titles report no children until their seasons load, even if episodes exist.
            // For example, with 0 seasons and 5 episodes this returns 0; with 3 seasons and 5
            // episodes it returns 5. Other titles return their episode count.
            return (((((LikedData) mItems.get(groupPosition)).isSeason) ?
                    (((LikedData) mItems.get(groupPosition)).seasonItems.size() > 0 ? ((LikedData) mItems.get(groupPosition)).episodeItems.size() : 0) :
                    (((LikedData) mItems.get(groupPosition)).episodeItems.size())));
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((LikedData) mItems.get(groupPosition)).episodeItems.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child IDs are positions within their group.
            return childPosition;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;

            final EpisodeListData childData = (EpisodeListData) getChild(groupPosition, childPosition);

            if (v == null) {
                // A new row is inflated only when there is no view to recycle; its holder is
                // stored as the view's tag for reuse.
                v = mLayoutInflater.inflate(R.layout.ex_row_unlocked_child, parent, false);
                mChildListViewHolder = new ChildListViewHolder();
                mChildListViewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
                mChildListViewHolder.txt_name = (TextView) v.findViewById(R.id.txt_name);
                mChildListViewHolder.txt_liked_count = (TextView) v.findViewById(R.id.txt_liked_count);
                mChildListViewHolder.layout_bottom_null = (RelativeLayout) v.findViewById(R.id.layout_bottom_null);
                mChildListViewHolder.layout_end_of_the_list = (LinearLayout) v.findViewById(R.id.layout_end_of_the_list);
                mChildListViewHolder.pb_end_of_the_list = (ProgressBar) v.findViewById(R.id.pb_end_of_the_list);
                mChildListViewHolder.txt_end_of_the_list = (TextView) v.findViewById(R.id.txt_end_of_the_list);
                v.setTag(mChildListViewHolder);
            } else {
                mChildListViewHolder = (ChildListViewHolder) v.getTag();
            }

            mImageLoader.displayImage(childData.getSquareImageUrl(), mChildListViewHolder.imageView, mDisplayImageOptions);
            mChildListViewHolder.txt_name.setText(childData.episodeName);
            mChildListViewHolder.txt_liked_count.setText(childData.likedCount);

            mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
            // The last child of each open group shows the bottom spacer and a footer.
            if (isLastChild) {
                mChildListViewHolder.layout_bottom_null.setVisibility(View.VISIBLE);
                // While paging is open, only the last group shows a spinner and earlier groups
                // show end text. Once paging is closed, every group shows end text.
                if (page < lastItemsVisiblePage) {
                    if ((groupPosition == getGroupCount() - 1)) {
                        mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                        mChildListViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                    } else {
                        mChildListViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                        mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                    }
                } else {
                    mChildListViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            } else {
                mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
                mChildListViewHolder.layout_bottom_null.setVisibility(View.GONE);
            }

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report selectable, so the list treats them as enabled and their taps reach
            // onChildClick.
            return true;
        }

        private class ViewHolder {
            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_writers = null;
            public TextView txt_liked_count = null;
            public ImageView iv_ar_bright = null;
            public SortView layout_sort = null;
            public View layout_divider_default = null;
            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;
        }

        class ChildListViewHolder {
            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_liked_count = null;
            public RelativeLayout layout_bottom_null = null;
            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;
        }

    }

    /**
     * Flat list for type "M" over the same mItems; ListView adds the header, so positions here
     * start at 0 with the first item.
     */
    class MostViewedAppAdapter extends BaseAdapter {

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
        public int getViewTypeCount() {
            // A single view type means any recycled convertView was inflated from row_trending and
            // carries this ViewHolder as its tag.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.row_trending, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LikedData data = (LikedData) getItem(position);

            // Rows are numbered from 1. For example, adapter position 0, the first row below the
            // header, shows "1".
            holder.txt_number.setText(Integer.toString(position + 1));
            mImageLoader.displayImage(data.getSquareImageUrl(), holder.imageView, mDisplayImageOptions);
            holder.txt_name.setText(data.name);
            holder.txt_writers.setText(data.writers);
            holder.txt_liked_count.setText(data.likedCount);

            // Only the final row shows the footer: a spinner while page < lastItemsVisiblePage,
            // and the end text after that.
            if ((position == getCount() - 1)) {
                if (page < lastItemsVisiblePage) {
                    holder.txt_end_of_the_list.setVisibility(View.GONE);
                    holder.pb_end_of_the_list.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                    holder.pb_end_of_the_list.setVisibility(View.GONE);
                }
            } else {
                holder.txt_end_of_the_list.setVisibility(View.GONE);
                holder.pb_end_of_the_list.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView txt_number = null;
            public ImageView imageView = null;
            public TextView txt_name = null;
            public TextView txt_writers = null;
            public TextView txt_liked_count = null;
            public LinearLayout layout_end_of_the_list = null;
            public ProgressBar pb_end_of_the_list = null;
            public TextView txt_end_of_the_list = null;

            /**
             * Looks up every child view once, applies the global font and stores itself as the
             * view's tag, which getView reads when recycling.
             */
            public ViewHolder(View view) {
                txt_number = (TextView) view.findViewById(R.id.txt_number);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                txt_name = (TextView) view.findViewById(R.id.txt_name);
                txt_writers = (TextView) view.findViewById(R.id.txt_writers);
                txt_liked_count = (TextView) view.findViewById(R.id.txt_liked_count);
                layout_end_of_the_list = (LinearLayout) view.findViewById(R.id.layout_end_of_the_list);
                pb_end_of_the_list = (ProgressBar) view.findViewById(R.id.pb_end_of_the_list);
                txt_end_of_the_list = (TextView) view.findViewById(R.id.txt_end_of_the_list);
                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) view);
                view.setTag(this);
            }
        }
    }
}
