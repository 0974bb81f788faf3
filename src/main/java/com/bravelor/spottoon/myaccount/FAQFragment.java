/*
 * Shows an FAQ screen split into three collapsible sections: general, payment and other. When the
 * view is created, the fragment starts a chain of server requests. Each request appends parsed
 * FAQData entries to its own list, and the last one calls makeView. makeView adds a header and one
 * row per entry to layout_parent, and each row's answer HTML is loaded into a WebView. The click
 * listeners then share state with makeView: per-section row lists, header arrows and collapsed
 * flags. A header click shows or hides all rows of its section, and a row click shows or hides
 * that row's answer. A separate button opens NeedMoreHelpActivity.
 */
package com.bravelor.spottoon.myaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQFragment extends BaseFragment {

        /**
         * Container that makeView appends every header and row to, in display order. It is looked
         * up in onViewCreated before any request starts, so the callbacks can rely on it being
         * set.
         */
        LinearLayout layout_parent = null;

    /**
     * Each list holds FAQData objects typed as Object, so makeView casts every element back. The
     * lists are filled only by the matching request callback, and the lists must exist before
     * requestGENERAL runs.
     */
    private ArrayList<Object> mItemsGeneral = null;
    private ArrayList<Object> mItemsPayment = null;
    private ArrayList<Object> mItemsOther = null;

    /**
     * Sets no arguments, so getArguments() in onCreate returns null for fragments built here.
     */
    public static FAQFragment newInstance() {
        FAQFragment fragment = new FAQFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view, getString(R.string.str_title_faq), true, false);

        layout_parent = (LinearLayout)view.findViewById(R.id.layout_parent);
        // Opens NeedMoreHelpActivity with the fragment's context. This is independent of whether
        // the FAQ requests have finished.
        view.findViewById(R.id.btn_need_more_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), NeedMoreHelpActivity.class));
            }
        });

        // The lists are recreated on every onViewCreated, so a recreated view starts empty and
        // fetches all three sections again instead of appending to old data.
        mItemsGeneral = new ArrayList<Object>();
        mItemsPayment = new ArrayList<Object>();
        mItemsOther = new ArrayList<Object>();

        // Only the first request starts here; PAYMENT and OTHER are started from the result
        // callbacks before them.
        requestGENERAL();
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
     * Starts a chain of three FAQ requests that run one after another: GENERAL, then PAYMENT from
     * its result callback, then OTHER, and only then are the views built. The progress indicator
     * shown here stays up across all three requests. It is dismissed after the last one succeeds,
     * on the first error, or at the first answer after the screen was left.
     */
    private void requestGENERAL() {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestFAQ(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A screen left meanwhile ends the chain here, as an error does.
                if (!isAdded()) {
                    dismissProgress();
                    return;
                }
                JSONArray arr = null;
                try {
                    // getJSONArray throws JSONException when "rows" is missing or not an array.
                    // The catch only logs it, so the section stays empty or partly filled. For
                    // example, if the second of three rows is not an object, only the first is
                    // kept.
                    arr = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < arr.length(); i++) {
                        // FAQData handles its own parse errors, so a row with missing fields is
                        // still added, keeping default values for whatever could not be read.
                        FAQData data = new FAQData(arr.getJSONObject(i));
                        mItemsGeneral.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Running the next request in finally means PAYMENT is requested whether or
                    // not this response parsed.
                    requestPAYMENT();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                // An error stops the chain. makeView is never called, so nothing is added to
                // layout_parent, and entries already collected stay unused in their lists.
                dismissProgress();
            }
        }, "GENERAL");
    }
    /**
     * Second link of the chain, called only from the GENERAL result. It shows no progress of its
     * own because the indicator from requestGENERAL is still up.
     */
    private void requestPAYMENT() {
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestFAQ(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A screen left meanwhile ends the chain here, as an error does.
                if (!isAdded()) {
                    dismissProgress();
                    return;
                }
                JSONArray arr = null;
                try {
                    arr = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < arr.length(); i++) {
                        FAQData data = new FAQData(arr.getJSONObject(i));
                        mItemsPayment.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // OTHER is requested from finally, so a malformed PAYMENT response still
                    // leaves the chain going.
                    requestOTHER();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, "PAYMENT");
    }
    /**
     * Last link of the chain, called only from the PAYMENT result.
     */
    private void requestOTHER() {
        RSHttpRequeter requester = new RSHttpRequeter(getContext());
        requester.RequestFAQ(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // A screen left meanwhile ends the chain here, as an error does.
                if (!isAdded()) {
                    dismissProgress();
                    return;
                }
                JSONArray arr = null;
                try {
                    arr = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < arr.length(); i++) {
                        FAQData data = new FAQData(arr.getJSONObject(i));
                        mItemsOther.add(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // makeView runs even when this response failed to parse. A section with zero
                    // entries still gets its header; for example, if OTHER returns no rows,
                    // tapping the Other header only flips its arrow.
                    makeView();
                    // The progress indicator is dismissed only after every view has been added.
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        }, "OTHER");
    }

    /**
     * Each section keeps its row list, header arrow and collapsed flag. The flags start true,
     * matching the rows, which makeView creates hidden.
     */
    ArrayList<LinearLayout> mGeneralView = null;
    ImageView iv_ar_bright_general = null;
    boolean isCollapsedGeneral = true;
    ArrayList<LinearLayout> mPaymentView = null;
    ImageView iv_ar_bright_payment = null;
    boolean isCollapsedPayment = true;
    ArrayList<LinearLayout> mOtherView = null;
    ImageView iv_ar_bright_other = null;
    boolean isCollapsedOther = true;
    /**
     * Must run after all three item lists are filled and while the fragment is attached, since it
     * uses getContext and getString. Each row stores a chain of tags, row to WebView to arrow to
     * divider. That lets every row listener find its parts from the clicked view alone.
     */
    private void makeView() {
        LayoutInflater  inflater  = (LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout's own root layout parameters. addView then
        // supplies layout_parent's default ones.
        LinearLayout generalHeader = (LinearLayout) inflater.inflate(R.layout.layout_faq_title, null);
        layout_parent.addView(generalHeader);

        TextView txt_faq_parent_title = (TextView)generalHeader.findViewById(R.id.txt_faq_parent_title);
        iv_ar_bright_general = (ImageView)generalHeader.findViewById(R.id.iv_ar_bright);
        txt_faq_parent_title.setText(getString(R.string.str_faq_general));
        mGeneralView = new ArrayList<LinearLayout>();
        for (int i = 0; i < mItemsGeneral.size(); i++) {
            FAQData data = (FAQData) mItemsGeneral.get(i);

            LinearLayout childview = (LinearLayout) inflater.inflate(R.layout.layout_faq_subtitle, null);
            layout_parent.addView(childview);

            TextView txt_title = (TextView) childview.findViewById(R.id.txt_title);
            TextView txt_sub_title = (TextView) childview.findViewById(R.id.txt_sub_title);
            // The subtitle is hidden on every row, so each row shows only its title line until
            // opened.
            txt_sub_title.setVisibility(View.GONE);
            ImageView iv_ar_bright = (ImageView) childview.findViewById(R.id.iv_ar_bright);

            final View layout_divider = childview.findViewById(R.id.layout_divider);
            // The divider starts hidden and is shown only while the row's answer is open.
            layout_divider.setVisibility(View.GONE);

            txt_title.setText(data.title);

            // Wraps the entry's contents in a full HTML document with a light grey background. The
            // contents go in as markup, not as escaped text.
            String html = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\">" + data.contents + "</body></html>";

            WebView webview = (WebView)childview.findViewById(R.id.webview);
            webview.getSettings().setSupportZoom(true);
            // A wide viewport with overview mode fits wide answer content to the screen width when
            // the page loads.
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                // Built-in zoom stays on, but its on-screen buttons are hidden on API 11 and
                // later, which leaves pinch zoom only.
                webview.getSettings().setDisplayZoomControls(false);
            }
            // A null base URL means any relative links in the contents have nothing to resolve
            // against. The HTML string is loaded directly as UTF-8 text without URL or base64
            // encoding.
            webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            // The click listener casts these tags back in this exact order. Storing anything else
            // in the row, WebView or arrow tag breaks those casts.
            childview.setTag(webview);
            // Rows start hidden and appear only when the section header is tapped.
            childview.setVisibility(View.GONE);

            webview.setVisibility(View.GONE);
            webview.setTag(iv_ar_bright);

            iv_ar_bright.setTag(layout_divider);

            mGeneralView.add(childview);

            childview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView  webview = (WebView)v.getTag();
                    ImageView ivArrow = (ImageView)webview.getTag();
                    View divider = (View)ivArrow.getTag();
                    // The WebView's own visibility serves as the open state, so no per-row field
                    // is needed. For example, the first tap shows the divider and answer and sets
                    // the arrow to the _t image, and a second tap reverses all three.
                    if(webview.getVisibility() == View.GONE) {
                        divider.setVisibility(View.VISIBLE);
                        webview.setVisibility(View.VISIBLE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_t);
                    }else {
                        divider.setVisibility(View.GONE);
                        webview.setVisibility(View.GONE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_b);
                    }
                }
            });
        }

        // Only row visibility changes here, not the answers inside the rows. So if an answer is
        // opened, the section collapsed and then expanded again, that answer is still open.
        generalHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LinearLayout view : mGeneralView) {
                    if (isCollapsedGeneral) {
                        view.setVisibility(View.VISIBLE);
                    }else {
                        view.setVisibility(View.GONE);
                    }
                }

                // The flag flips after the loop, so the loop above acted on the value from before
                // this tap.
                if(isCollapsedGeneral) {
                    isCollapsedGeneral = false;
                    iv_ar_bright_general.setImageResource(R.drawable.sel_btn_ar_bright_t);
                }else {
                    isCollapsedGeneral = true;
                    iv_ar_bright_general.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }
            }
        });

        // PAYMENT
        // The Payment section has the same structure as General. It has its own view list, arrow
        // and flag, so each section toggles independently of the others.
        LinearLayout paymentHeader = (LinearLayout) inflater.inflate(R.layout.layout_faq_title, null);
        layout_parent.addView(paymentHeader);

        TextView txtFaqParentTitlePayment = (TextView)paymentHeader.findViewById(R.id.txt_faq_parent_title);
        iv_ar_bright_payment = (ImageView)paymentHeader.findViewById(R.id.iv_ar_bright);
        txtFaqParentTitlePayment.setText(getString(R.string.str_faq_payment));
        mPaymentView = new ArrayList<LinearLayout>();
        for (int i = 0; i < mItemsPayment.size(); i++) {
            FAQData data = (FAQData) mItemsPayment.get(i);

            LinearLayout childview = (LinearLayout) inflater.inflate(R.layout.layout_faq_subtitle, null);
            layout_parent.addView(childview);

            TextView txt_title = (TextView) childview.findViewById(R.id.txt_title);
            TextView txt_sub_title = (TextView) childview.findViewById(R.id.txt_sub_title);
            txt_sub_title.setVisibility(View.GONE);
            ImageView iv_ar_bright = (ImageView) childview.findViewById(R.id.iv_ar_bright);

            final View layout_divider = childview.findViewById(R.id.layout_divider);
            layout_divider.setVisibility(View.GONE);

            txt_title.setText(data.title);
            // Same wrapping as in the General section, so all three sections render answers on the
            // same background.
            String html = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\">" + data.contents + "</body></html>";

            WebView webview = (WebView)childview.findViewById(R.id.webview);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                webview.getSettings().setDisplayZoomControls(false);
            }
            // Loaded the same way as General answers, with no base URL.
            webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            childview.setTag(webview);
            childview.setVisibility(View.GONE);

            webview.setVisibility(View.GONE);
            webview.setTag(iv_ar_bright);

            iv_ar_bright.setTag(layout_divider);

            mPaymentView.add(childview);

            childview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView  webview = (WebView)v.getTag();
                    ImageView ivArrow = (ImageView)webview.getTag();
                    View divider = (View)ivArrow.getTag();
                    if(webview.getVisibility() == View.GONE) {
                        divider.setVisibility(View.VISIBLE);
                        webview.setVisibility(View.VISIBLE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_t);
                    }else {
                        divider.setVisibility(View.GONE);
                        webview.setVisibility(View.GONE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_b);
                    }
                }
            });
        }

        // Toggles only mPaymentView and isCollapsedPayment, so opening Payment leaves General and
        // Other as they were.
        paymentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LinearLayout view : mPaymentView) {
                    if (isCollapsedPayment) {
                        view.setVisibility(View.VISIBLE);
                    }else {
                        view.setVisibility(View.GONE);
                    }
                }

                // As in General, the flag is read by the loop first and then inverted together
                // with the arrow image.
                if(isCollapsedPayment) {
                    isCollapsedPayment = false;
                    iv_ar_bright_payment.setImageResource(R.drawable.sel_btn_ar_bright_t);
                }else {
                    isCollapsedPayment = true;
                    iv_ar_bright_payment.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }
            }
        });

        // OTHER
        // The Other section has the same structure again, with its own view list, arrow and flag.
        LinearLayout otherHeader = (LinearLayout) inflater.inflate(R.layout.layout_faq_title, null);
        layout_parent.addView(otherHeader);

        TextView txtFaqParentTitleOther = (TextView)otherHeader.findViewById(R.id.txt_faq_parent_title);
        iv_ar_bright_other = (ImageView)otherHeader.findViewById(R.id.iv_ar_bright);
        txtFaqParentTitleOther.setText(getString(R.string.str_faq_other));
        mOtherView = new ArrayList<LinearLayout>();
        for (int i = 0; i < mItemsOther.size(); i++) {
            FAQData data = (FAQData) mItemsOther.get(i);

            // Other rows are appended after the Other header, so they always follow the Payment
            // rows in layout_parent.
            LinearLayout childview = (LinearLayout) inflater.inflate(R.layout.layout_faq_subtitle, null);
            layout_parent.addView(childview);

            TextView txt_title = (TextView) childview.findViewById(R.id.txt_title);
            TextView txt_sub_title = (TextView) childview.findViewById(R.id.txt_sub_title);
            txt_sub_title.setVisibility(View.GONE);
            ImageView iv_ar_bright = (ImageView) childview.findViewById(R.id.iv_ar_bright);

            final View layout_divider = childview.findViewById(R.id.layout_divider);
            layout_divider.setVisibility(View.GONE);

            txt_title.setText(data.title);
            String html = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\">" + data.contents + "</body></html>";

            WebView webview = (WebView)childview.findViewById(R.id.webview);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                webview.getSettings().setDisplayZoomControls(false);
            }
            // Answers in Other load the same way, without a base URL and as UTF-8.
            webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);


            childview.setTag(webview);
            childview.setVisibility(View.GONE);

            webview.setVisibility(View.GONE);
            webview.setTag(iv_ar_bright);

            iv_ar_bright.setTag(layout_divider);

            mOtherView.add(childview);

            childview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same tag walk as the other sections. It depends on the tags set just above
                    // for this row.
                    WebView  webview = (WebView)v.getTag();
                    ImageView ivArrow = (ImageView)webview.getTag();
                    View divider = (View)ivArrow.getTag();
                    if(webview.getVisibility() == View.GONE) {
                        divider.setVisibility(View.VISIBLE);
                        webview.setVisibility(View.VISIBLE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_t);
                    }else {
                        divider.setVisibility(View.GONE);
                        webview.setVisibility(View.GONE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_b);
                    }
                }
            });
        }

        // Toggles only the Other rows, using isCollapsedOther, starting from collapsed.
        otherHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LinearLayout view : mOtherView) {
                    if (isCollapsedOther) {
                        view.setVisibility(View.VISIBLE);
                    }else {
                        view.setVisibility(View.GONE);
                    }
                }

                if(isCollapsedOther) {
                    isCollapsedOther = false;
                    iv_ar_bright_other.setImageResource(R.drawable.sel_btn_ar_bright_t);
                }else {
                    isCollapsedOther = true;
                    iv_ar_bright_other.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }
            }
        });

        // Called last, once every header and row has been added, so the call receives the whole
        // built tree under layout_parent.
        SRFontUtils.setGlobalFont(getContext() , layout_parent);
    }

    /**
     * Inner, non-static class, so each entry holds a reference to the fragment. Fields are read in
     * order, and the first missing or wrongly typed key throws. The catch then leaves that field
     * and all later ones at their defaults; for example, a row without "contents" keeps faqId and
     * title but has null contents and type.
     */
    class  FAQData {
        FAQData(JSONObject jsonObject) {
            try {
                faqId = jsonObject.getInt("faqId");
                title = jsonObject.getString("title");
                contents = jsonObject.getString("contents");
                type = jsonObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int faqId = 0;
        String title = null;
        String contents = null;
        String type = null;
    }
}
