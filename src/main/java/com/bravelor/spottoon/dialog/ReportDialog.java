/*
 * Presents four fixed report reasons as a single-choice list and passes the chosen reason's code
 * to a listener. Each list item is a one-entry map from the localized label to a code string.
 * Tapping a row stores its position in selectedIndex and redraws the list so the radio image moves
 * to it. The right button sends the selected code through onReport and closes the dialog, but does
 * nothing until a row is picked; the left button only closes.
 */
package com.bravelor.spottoon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportDialog extends Dialog implements View.OnClickListener {

    Button btn_dialog_left = null;
    Button btn_dialog_right = null;
    ListView mListView = null;
    private ReportAdapter mReportAdapter = null;
    private ArrayList<Object> mItems = null;
    /**
     * -1 means nothing has been picked yet; otherwise it is a position in mItems, from 0 to 3.
     */
    private int selectedIndex = -1;
    ReportDialogListener mReportDialogListener = null;

    public ReportDialog(Context context) {
        super(context,  android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_report);

        final LinearLayout popLo = (LinearLayout) findViewById(R.id.layout_popup);
        // Consuming every touch on the panel keeps touches from reaching the views behind it.
        popLo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView txt_title = (TextView)findViewById(R.id.txt_title);
        SRFontUtils.setFontBold(getContext(), txt_title);

        TextView txt_sub_title = (TextView)findViewById(R.id.txt_sub_title);
        SRFontUtils.setFontRegular(getContext(), txt_sub_title);

        mListView = (ListView)findViewById(R.id.listView);

        mItems = new ArrayList<Object>();

        // Insertion order is display order, and selectedIndex indexes into this list.
        final HashMap<String, String> violent = new HashMap<String, String>();
        // Each map holds exactly one entry, from label to code, which both getView and onClick
        // read by iterating over it.
        violent.put(getContext().getString(R.string.str_inappropriate_violent), "VIOLENT");
        mItems.add(violent);

        final HashMap<String, String> spoiler = new HashMap<String, String>();
        spoiler.put(getContext().getString(R.string.str_spoiler), "SPOILER");
        mItems.add(spoiler);

        final HashMap<String, String> spam = new HashMap<String, String>();
        spam.put(getContext().getString(R.string.str_spam), "SPAM");
        mItems.add(spam);

        final HashMap<String, String> other = new HashMap<String, String>();
        other.put(getContext().getString(R.string.str_other), "OTHER");
        mItems.add(other);

        mReportAdapter = new ReportAdapter(getContext(), R.layout.row_report, mItems);
        mListView.setAdapter(mReportAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing the whole list clears the checked image on the old row and sets it on
                // the new one.
                selectedIndex = position;
                mReportAdapter.notifyDataSetChanged();
            }
        });

        btn_dialog_left = (Button)findViewById(R.id.btn_dialog_left);
        btn_dialog_right = (Button)findViewById(R.id.btn_dialog_right);
        btn_dialog_left.setOnClickListener(this);
        btn_dialog_right.setOnClickListener(this);

        SRFontUtils.setFontMedium(getContext(), btn_dialog_left);
        SRFontUtils.setFontMedium(getContext(), btn_dialog_right);

        Animation popupAnim = AnimationUtils.loadAnimation(context, R.anim.popup_in);
        popLo.startAnimation(popupAnim);
    }

    public void setReportDialogListener(ReportDialogListener listener){
        mReportDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_left:
                dismiss();
                break;
            case R.id.btn_dialog_right:
                // With no selection the tap is ignored and the dialog stays open.
                if(selectedIndex != -1){
                    if(mReportDialogListener != null){
                        // Example: selecting the second row (index 1) runs the loop once, since
                        // the map has a single entry, and sends "SPOILER".
                        HashMap<String, String> data = (HashMap<String, String>)mItems.get(selectedIndex);
                        Iterator it = data.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            mReportDialogListener.onReport(entry.getValue().toString());
                        }
                    }
                    // The dialog closes after any selection, even when no listener is set.
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws one row per reason from the dialog's mItems and sets the radio image from
     * selectedIndex.
     */
    private class ReportAdapter extends BaseAdapter {

        private LayoutInflater mInflater=null;
        private ViewHolder mViewHolder = null;
        private int mResourceId;


        /**
         * getCount and getItem read the outer mItems directly, so rows always reflect that list.
         */
        public ReportAdapter(Context context, int resourceId, ArrayList<Object> arr) {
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
            // Inflates and caches the views only when there is no recycled view to reuse.
            if (v == null) {
                v = mInflater.inflate(mResourceId, null);
                mViewHolder = new ViewHolder();

                mViewHolder.iv_radio_btn = (ImageView)v.findViewById(R.id.iv_radio_btn);
                mViewHolder.txt_report_title = (TextView)v.findViewById(R.id.txt_report_title);

                SRFontUtils.setGlobalFont(getContext(), (ViewGroup) v);

                v.setTag(mViewHolder);
            }
            else
            {
                mViewHolder = (ViewHolder) v.getTag();
            }

            // Both branches set the image, because a recycled row could still show the previous
            // row's checked state.
            if(position == selectedIndex){
                mViewHolder.iv_radio_btn.setImageResource(R.drawable.btn_radio_cl);
            }else {
                mViewHolder.iv_radio_btn.setImageResource(R.drawable.btn_radio);
            }

            final HashMap<String, String> data = (HashMap<String, String>)getItem(position);
            final Iterator it = data.entrySet().iterator();
            // Since each map has one entry, the loop sets the label once from that entry's key;
            // the code value is never displayed.
            while (it.hasNext()) {

                final Map.Entry entry = (Map.Entry)it.next();
                mViewHolder.txt_report_title.setText(entry.getKey().toString());
            }

            return v;
        }
    }

    /**
     * Holds one row's radio image and label and is stored as the row view's tag.
     */
    private class ViewHolder
    {
        public ImageView iv_radio_btn = null;
        public TextView txt_report_title = null;
    }

    public interface ReportDialogListener{
        /**
         * Receives the code string of the chosen reason: VIOLENT, SPOILER, SPAM or OTHER.
         */
        public void onReport(String report);
    }
}
