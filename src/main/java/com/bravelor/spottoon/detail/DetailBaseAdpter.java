/*
 * Feeds an expandable list with one header group for a book and one child row per episode. The
 * header appears only after setBookHomeData gives a non-null book, since the group count is 0
 * until then. The children come from a list filled through addEpisodeListData and emptied by
 * clearEpisodeListData. The header hosts a season selector whose choice is reported through
 * DetailBaseAdpterListener and kept in nSortIndex, so it is restored each time the header is
 * rebound. Child rows show read state and a charge mark, and the last row also shows a footer
 * driven by page and lastItemsVisiblePage.
 */
package com.bravelor.spottoon.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.utils.BaseLibrary;
import com.bravelor.spottoon.utils.ChargeTypeUtils;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.SortView;

import java.util.ArrayList;

public class DetailBaseAdpter extends BaseExpandableListAdapter {

    /**
     * Holder of the header most recently bound; reassigned on each getGroupView call.
     */
    private HeaderViewHolder mViewHolder;
    private ChildListViewHolder mChildListViewHolder;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;

    /**
     * May stay null; then season selections only update nSortIndex.
     */
    private DetailBaseAdpterListener mDetailBaseAdpterListener = null;

    // 시즌 탭 기억
    private int nSortIndex = 0;

    public BookHomeData mBookHomeData = null;

    private ImageLoader mImageLoader = null;
    /**
     * Square placeholder for episode thumbnails; bookDisplayImageOptions uses the book placeholder
     * for the header background. Both cache in memory and on disk.
     */
    private DisplayImageOptions mDisplayImageOptions = null;
    private DisplayImageOptions bookDisplayImageOptions = null;
    /**
     * Whether the header shows its title and background; changed through setHeaderTitleShow.
     */
    private boolean isHeaderTitleShow = false;


    /**
     * Compared with lastItemsVisiblePage when drawing the last child; the adapter itself never
     * changes either value after initialization.
     */
    public int page = 0;
    /**
     * Footer rule for the last row: while page < lastItemsVisiblePage a progress bar shows,
     * otherwise the end-of-list text. It starts as 0 < 1, so the progress bar shows.
     */
    public int lastItemsVisiblePage = page + 1;

    /**
     * Children of the single group, read by index in getChild and sized in getChildrenCount.
     */
    private ArrayList<EpisodeListData> mEpisodeListData = new ArrayList<>();

    public DetailBaseAdpter(Context c) {
        mImageLoader = ImageLoader.getInstance();
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dumb_square).cacheInMemory(true)
                .cacheOnDisk(true).build();

        bookDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dumb_book).cacheInMemory(true)
                .cacheOnDisk(true).build();

        mContext = c;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDetailBaseAdpterListener(DetailBaseAdpterListener detailBaseAdpterListener) {
        mDetailBaseAdpterListener = detailBaseAdpterListener;
    }

    /**
     * Only a real change triggers notifyDataSetChanged, so repeated calls with the same value do
     * not redraw the list.
     */
    public void setHeaderTitleShow(boolean isShow) {
        if (isHeaderTitleShow != isShow) {
            isHeaderTitleShow = isShow;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        // One header group when a book is set, none otherwise, so getGroupView is only asked for a
        // view while mBookHomeData is non-null.
        return mBookHomeData == null ? 0 : 1;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must refresh the list for the new book to
     * show.
     */
    public void setBookHomeData(BookHomeData bookHomeData) {
        mBookHomeData = bookHomeData;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mBookHomeData;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The background image, sort listener and season items are bound only when a header view
        // is inflated. A recycled header keeps them, and only the title, visibilities and selected
        // tab are updated below.
        if (convertView == null) {

            mViewHolder = new HeaderViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.row_header_detail, parent, false);
            mViewHolder.scrollView_dumy_background = (ScrollView) convertView.findViewById(R.id.scrollView_dumy_background);
            mViewHolder.iv_dumy_background = (ImageView) convertView.findViewById(R.id.iv_dumy_background);
            mImageLoader.displayImage(mBookHomeData.getSquareImageUrl(), mViewHolder.iv_dumy_background, bookDisplayImageOptions);

            mViewHolder.txt_header_title = (TextView) convertView.findViewById(R.id.txt_header_title);
            mViewHolder.scrollView_dumy_background.setVisibility(View.GONE);
            mViewHolder.iv_dumy_background.setVisibility(View.GONE);
            mViewHolder.txt_header_title.setVisibility(View.GONE);

            mViewHolder.sortView = (SortView) convertView.findViewById(R.id.layout_sort);
            mViewHolder.sortView.setSortViewListener(new SortView.SortViewListener() {
                @Override
                public void onSelectedIndex(int selectedIndex, int groupIndex, SeassonsData data) {
                    if (mDetailBaseAdpterListener != null) {
                        // The season is looked up by index in mBookHomeData, so selectedIndex must
                        // lie within seassonsItems.
                        SeassonsData selectedSeason = mBookHomeData.seassonsItems.get(selectedIndex);
                        mDetailBaseAdpterListener.onSortSelected(selectedSeason);
                    }
                    // Recorded whether or not a listener is set, so reloadView restores this tab
                    // on the next bind.
                    nSortIndex = selectedIndex;
                }
            });
            // seassonsItems is non-null only for a book parsed with isSeason true, so books
            // without seasons hide the selector. The loop copies the items into a new list handed
            // to the SortView.
            if (mBookHomeData.seassonsItems != null) {
                ArrayList<SeassonsData> items = new ArrayList<SeassonsData>();
                for (int i = 0; i < mBookHomeData.seassonsItems.size(); i++) {


                    SeassonsData season = mBookHomeData.seassonsItems.get(i);
                    items.add(season);
                }
                mViewHolder.sortView.setSeasonItems(items);
                mViewHolder.sortView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.sortView.setVisibility(View.GONE);
            }


            SRFontUtils.setFontBold(mContext, mViewHolder.txt_header_title);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        BookHomeData data = (BookHomeData) getGroup(groupPosition);
        mViewHolder.txt_header_title.setText(data.bookName);

        // The title's visibility stands for all three views, so they are switched together and
        // only when the state actually differs.
        if (isHeaderTitleShow) {
            if (mViewHolder.txt_header_title.getVisibility() != View.VISIBLE) {
                mViewHolder.scrollView_dumy_background.setVisibility(View.VISIBLE);
                mViewHolder.iv_dumy_background.setVisibility(View.VISIBLE);
                mViewHolder.txt_header_title.setVisibility(View.VISIBLE);
                mViewHolder.txt_header_title.setSelected(true);
            }
        } else {
            if (mViewHolder.txt_header_title.getVisibility() != View.GONE) {
                mViewHolder.scrollView_dumy_background.setVisibility(View.GONE);
                mViewHolder.iv_dumy_background.setVisibility(View.GONE);
                mViewHolder.txt_header_title.setVisibility(View.GONE);
            }
        }

        if (mViewHolder.sortView.getVisibility() == View.VISIBLE) {
            mViewHolder.sortView.reloadView(nSortIndex);
        }

        return convertView;
    }


    /**
     * Appends one row; the list is not told to refresh here.
     */
    public void addEpisodeListData(EpisodeListData data) {
        if (mEpisodeListData == null) {
            mEpisodeListData = new ArrayList<>();
        }
        mEpisodeListData.add(data);
    }

    /**
     * Empties the list in place; callers refresh the view themselves.
     */
    public void clearEpisodeListData() {
        if (mEpisodeListData == null) {
            mEpisodeListData = new ArrayList<>();
        }
        mEpisodeListData.clear();

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition is ignored because there is only one group.
        return mEpisodeListData.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mEpisodeListData.get(childPosition);
    }

    /**
     * Returns 0 whatever the episode list holds.
     */
    public int getIsViewPosition() {
        return 0;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which matches hasStableIds reporting false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Views are recycled, so every view a row may change is set again on each bind below,
        // starting with iv_is_view reset to GONE.
        View v = convertView;
        if (v == null) {
            mChildListViewHolder = new ChildListViewHolder();
            v = mLayoutInflater.inflate(R.layout.row_detail, parent, false);
            mChildListViewHolder.layout_parent = (LinearLayout) v.findViewById(R.id.layout_parent);
            mChildListViewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
            mChildListViewHolder.iv_is_view = (ImageView) v.findViewById(R.id.iv_is_view);
            mChildListViewHolder.txt_title = (TextView) v.findViewById(R.id.txt_title);
            mChildListViewHolder.txt_liked_count = (TextView) v.findViewById(R.id.txt_liked_count);
            mChildListViewHolder.txt_sub_title = (TextView) v.findViewById(R.id.txt_sub_title);
            mChildListViewHolder.iv_lock_status = (ImageView) v.findViewById(R.id.iv_lock_status);
            mChildListViewHolder.txt_detail_lock_status = (TextView) v.findViewById(R.id.txt_detail_lock_status);
            mChildListViewHolder.txt_detail_lock_status.setVisibility(View.GONE);

            mChildListViewHolder.layout_end_of_the_list = (LinearLayout) v.findViewById(R.id.layout_end_of_the_list);
            mChildListViewHolder.pb_end_of_the_list = (ProgressBar) v.findViewById(R.id.pb_end_of_the_list);
            mChildListViewHolder.txt_end_of_the_list = (TextView) v.findViewById(R.id.txt_end_of_the_list);

            v.setTag(mChildListViewHolder);
        } else {
            mChildListViewHolder = (ChildListViewHolder) v.getTag();
        }

        EpisodeListData data = (EpisodeListData) getChild(groupPosition, childPosition);
        BaseLibrary.item19Content(data, mImageLoader, mChildListViewHolder.imageView, mDisplayImageOptions);
        mChildListViewHolder.iv_is_view.setVisibility(View.GONE);

        // Read episodes get a grey background and others white; both branches run so a recycled
        // row never keeps the old colour.
        if (data.isView) {
            mChildListViewHolder.layout_parent.setBackgroundColor(Color.parseColor("#dcdcdc"));
        } else {
            mChildListViewHolder.layout_parent.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // isReadingView is set only through setIsReadingView, so the marker shows only on rows the
        // caller flagged.
        if (data.isReadingView) {
            mChildListViewHolder.iv_is_view.setVisibility(View.VISIBLE);
        }
        mChildListViewHolder.txt_title.setText(data.episodeName);
        mChildListViewHolder.txt_liked_count.setText(data.likedCount);
        mChildListViewHolder.txt_sub_title.setText(data.displayDate);

        // A String result is shown as a text label in place of the lock icon. Any other result is
        // cast to Integer and used as an image resource, so it must be one.
        Object chargeTypeMark = ChargeTypeUtils.getChargeType(mContext, data.chargeType);
        if (chargeTypeMark instanceof String) {
            mChildListViewHolder.iv_lock_status.setVisibility(View.GONE);
            mChildListViewHolder.txt_detail_lock_status.setVisibility(View.VISIBLE);
            mChildListViewHolder.txt_detail_lock_status.setText((String) chargeTypeMark);
        } else {
            mChildListViewHolder.iv_lock_status.setVisibility(View.VISIBLE);
            mChildListViewHolder.txt_detail_lock_status.setVisibility(View.GONE);
            mChildListViewHolder.iv_lock_status.setImageResource((Integer) chargeTypeMark);
        }

        // Only the last child carries the footer; every other row hides both footer views so a
        // recycled former last row does not keep them.
        if (isLastChild) {
            if (page < lastItemsVisiblePage) {
                mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
                mChildListViewHolder.pb_end_of_the_list.setVisibility(View.VISIBLE);
            } else {
                mChildListViewHolder.txt_end_of_the_list.setVisibility(View.VISIBLE);
                mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
            }
        } else {
            mChildListViewHolder.txt_end_of_the_list.setVisibility(View.GONE);
            mChildListViewHolder.pb_end_of_the_list.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Views of the inflated header, stored as the view's tag.
     */
    class HeaderViewHolder {
        ScrollView scrollView_dumy_background;
        ImageView iv_dumy_background;
        TextView txt_header_title;
        SortView sortView;
    }

    /**
     * Views of one episode row, stored as the row's tag; the three footer views are used only on
     * the last row.
     */
    class ChildListViewHolder {
        LinearLayout layout_parent = null;
        ImageView imageView = null;
        ImageView iv_is_view = null;
        TextView txt_title = null;
        TextView txt_liked_count = null;
        TextView txt_sub_title = null;
        ImageView iv_lock_status = null;
        TextView txt_detail_lock_status = null;

        public LinearLayout layout_end_of_the_list = null;
        public ProgressBar pb_end_of_the_list = null;
        public TextView txt_end_of_the_list = null;

    }

    /**
     * Receives the season picked in the header's SortView, looked up from the book's seasons by
     * the selected index.
     */
    public interface DetailBaseAdpterListener {
        public void onSortSelected(SeassonsData data);
    }
}
