/*
 * Sort selector: a text label that opens a drop-down list of sort options and reports the chosen
 * one. mItems is the single list shared by the label, the adapter and the callbacks;
 * setDefaultItems, setMyLibSortItem and setSeasonItems fill it, and currentIndex marks the
 * selected entry within it. Clicking the label builds a PopupWindow around a list view inflated
 * once in initView; picking a row updates currentIndex and the label, notifies SortViewListener
 * with the view's tag, and dismisses the popup. getSortCurrentParams then returns the selected
 * item's url.
 */
package com.bravelor.spottoon.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.SeassonsData;

import java.util.ArrayList;

public class SortView extends LinearLayout{

    private SortViewListener mSortViewListener = null;

    private SortAdapter mAdapter = null;
    private ListView mListView = null;
    private View popupView = null;
    /**
     * Null until the label is first clicked; a new window is built on each click around the same
     * popupView.
     */
    private PopupWindow mPopupWindow;

    LinearLayout layout_parent = null;
    public TextView txt_sort = null;
    Context mContext = null;

    private View sort_bottom_line = null;

    private ArrayList<SeassonsData> mItems = null;

    /**
     * Index into mItems; every reader indexes mItems with it, so it must stay below the list size.
     */
    public int currentIndex = 0;

    LinearLayout.LayoutParams layoutParams;

    public interface SortViewListener{
        /**
         * tagIndex is this view's tag when that tag is an Integer, otherwise 0.
         */
        public void onSelectedIndex(int itemIndex, int tagIndex, SeassonsData bravelorData);
    }

    public void setSortViewListener(SortViewListener listener){
        mSortViewListener = listener;
    }

    public SortView(Context context) {
        super(context);
        initView(context);
    }

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(11)
    public SortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(21)
    public SortView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * Swaps in the two library options. reloadView keeps the old currentIndex, so it must be 0 or
     * 1 here; an index of 2 would throw IndexOutOfBoundsException.
     */
    public void setMyLibSortItem(){
        mItems.clear();

        setMyLibItems();

        reloadView(currentIndex);
        mAdapter.notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView txt_title = null;
        public ImageView iv_check_icon = null;
    }

    private void initView(Context context){
        mContext = context;

        // Items are created before the adapter and before the label text is read below, since both
        // index mItems.
        mItems = new ArrayList<SeassonsData>();
        setDefaultItems();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.layout_sort_listview, null);

        mListView = (ListView) popupView.findViewById(R.id.listView) ;

        mAdapter = new SortAdapter(mContext, R.layout.row_sort, mItems);
        mListView.setAdapter(mAdapter) ;

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the listener runs, so getSortCurrentParams called from the callback
                // already returns the new selection.
                currentIndex = position;

                SeassonsData data = mItems.get(position);

                if(null != mSortViewListener) {
                    Object viewTag = getTag();

                    int tag = 0;

                    if(viewTag instanceof Integer) {

                        tag = (int) viewTag;
                    }

                    mSortViewListener.onSelectedIndex(position, tag, data);
                }

                txt_sort.setText(data.name);

                // mPopupWindow is set by this point, because rows can only be clicked while the
                // popup built in mOnClickListener is showing.
                mPopupWindow.dismiss();

            }

        });

        // Attached to this view, so the findViewById calls below find the layout's children inside
        // this SortView.
        inflater.inflate(R.layout.layout_sort, this, true);

        layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
        layout_parent.setOnClickListener(mOnClickListener);

        txt_sort = (TextView) findViewById(R.id.txt_sort);
        SRFontUtils.setFont(mContext, txt_sort, false);

        sort_bottom_line = findViewById(R.id.sort_bottom_line);

        // Needs at least one item, which setDefaultItems provides.
        SeassonsData data = mItems.get(currentIndex);

        txt_sort.setText(data.name);
    }

    /**
     * Updates only the index and the label; the listener is not notified and the adapter is not
     * refreshed.
     */
    public void reloadView(int nSortIndex) {

        currentIndex = nSortIndex;

        SeassonsData data = getItems().get(nSortIndex);
        txt_sort.setText(data.name);

    }

    public String getSortCurrentParams() {

        SeassonsData data = mItems.get(currentIndex);

        return data.url;
    }

    private ArrayList<SeassonsData> getItems() {

        return mItems;
    }

    /**
     * Reads the outer mItems directly, so any change to mItems shows after notifyDataSetChanged.
     */
    private class SortAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        /**
         * Holder for the row being bound; it is reassigned on every getView call and is only
         * meaningful within that call.
         */
        private ViewHolder mViewHolder = null;
        private int mResourceId;

        public SortAdapter(Context context, int resourceId, ArrayList<SeassonsData> arr) {
            mInflater = LayoutInflater.from(context);
            mResourceId  = resourceId;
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
        public View getView(int position, View convertView, ViewGroup parent){

            View view = convertView;
            if(view==null){
                mViewHolder = new ViewHolder() ;
                view = mInflater.inflate(mResourceId, null);

                mViewHolder.txt_title = (TextView) view.findViewById(R.id.txt_title);
                mViewHolder.iv_check_icon = (ImageView) view.findViewById(R.id.iv_check_icon);

                // The font is applied only when a row is first inflated; recycled rows keep it.
                SRFontUtils.setGlobalFont(mContext, (ViewGroup)view);
                view.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder) view.getTag() ;
            }

            SeassonsData data = (SeassonsData) getItem(position);

            mViewHolder.txt_title.setText(data.name);

            // Only the currentIndex row shows the check icon with color_ffffff text; the others
            // hide the icon and use color_aaaaaa.
            if(position == currentIndex){
                mViewHolder.iv_check_icon.setVisibility(View.VISIBLE);
                mViewHolder.txt_title.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
            }else{
                mViewHolder.iv_check_icon.setVisibility(View.GONE);
                mViewHolder.txt_title.setTextColor(ContextCompat.getColor(getContext(), R.color.color_aaaaaa));
            }
            return view;
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Scrolls the list so the current option is in view when the popup opens.
            mListView.setSelection(currentIndex);
            mPopupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            mPopupWindow.setOutsideTouchable(true);
            // Focus lets the popup's content view receive the back key handled below, and outside
            // touches dismiss it.
            mPopupWindow.setFocusable(true);
            mPopupWindow.getContentView().setFocusableInTouchMode(true);
            mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if(keyCode == KeyEvent.KEYCODE_BACK ){
                        mPopupWindow.dismiss();
                        result = true;
                    }


                    return result;
                }

            });

            // -1 keeps the platform's default popup animation.
            mPopupWindow.setAnimationStyle(-1);
            // Drops the list full width just below the bottom line.
            mPopupWindow.showAsDropDown(sort_bottom_line, 0, 0);



        }
    };

    /**
     * The order sets the indices: 0 newest, 1 most views, 2 A to Z.
     */
    private void setDefaultItems(){
        SeassonsData newest = new SeassonsData(mContext.getString(R.string.str_sort_newest), "NEWEST");
        mItems.add(newest);

        SeassonsData mostViews = new SeassonsData(mContext.getString(R.string.str_sort_most_views), "BESTSELLER");
        mItems.add(mostViews);

        SeassonsData aToZ = new SeassonsData(mContext.getString(R.string.str_sort_a_z), "TITLE");
        mItems.add(aToZ);

    }

    private void setMyLibItems(){

        SeassonsData latest = new SeassonsData(mContext.getString(R.string.str_sort_latest), "LATEST");
        mItems.add(latest);

        SeassonsData aToZ = new SeassonsData(mContext.getString(R.string.str_sort_a_z), "TITLE");
        mItems.add(aToZ);

    }

    /**
     * Resets the selection to the first item and lets txt_sort wrap its content, but does not
     * change the label text. An empty list leaves nothing for getSortCurrentParams to index.
     */
    public void setSeasonItems(ArrayList<SeassonsData> items){

        currentIndex = 0;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        txt_sort.setLayoutParams(params);

        mItems.clear();
        mItems.addAll(items);

        mAdapter.notifyDataSetChanged();
    }

}
