/*
 * Loads three FAQ sections from the server one after another and shows them as collapsible lists,
 * each question expanding to its HTML answer. onCreate starts the chain, and requestGENERAL,
 * requestPAYMENT and requestOTHER each parse their "rows" into FAQData objects before calling the
 * next step. The last step calls makeView, which builds a header and rows per section. The order
 * General, Payment, Other is fixed because each request starts only after the previous result is
 * handled. Views find each other through view tags, and each section keeps its own row list and
 * collapsed flag.
 */
package com.bravelor.spottoon.myaccount;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends BaseActivity {

    /**
     * Vertical container that makeView fills in order: General header, its rows, Payment header,
     * its rows, Other header, its rows.
     */
    LinearLayout layout_parent = null;

    /**
     * Declared as Object lists but filled only with FAQData by the request callbacks; makeView
     * casts each element back to FAQData.
     */
    private ArrayList<Object> mItemsGeneral = null;
    private ArrayList<Object> mItemsPayment = null;
    private ArrayList<Object> mItemsOther = null;

    // General
    ArrayList<LinearLayout> mGeneralView = null;
    /**
     * Header arrow for the section, assigned in makeView and swapped by the header click handler.
     */
    ImageView iv_ar_bright_general = null;
    /**
     * True while the section's rows are hidden; rows start GONE in makeView, so the first header
     * click shows them.
     */
    boolean isCollapsedGeneral = true;

    // Payment
    ArrayList<LinearLayout> mPaymentView = null;
    ImageView iv_ar_bright_payment = null;
    boolean isCollapsedPayment = true;

    // Other
    ArrayList<LinearLayout> mOtherView = null;
    ImageView iv_ar_bright_other = null;
    boolean isCollapsedOther = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, otherwise layout_parent would be null when
        // makeView adds to it.
        setContentView(R.layout.activity_faq);
        setTitle(getString(R.string.str_title_faq), true, false);

        layout_parent = (LinearLayout) findViewById(R.id.layout_parent);

        // The lists must exist before requestGENERAL, because the response callbacks add to them
        // directly.
        mItemsGeneral = new ArrayList<Object>();
        mItemsPayment = new ArrayList<Object>();
        mItemsOther = new ArrayList<Object>();


        requestGENERAL();
    }


    /**
     * First step of the chain and the only one that shows the progress indicator; it is dismissed
     * once, either in an onError of any step or after makeView in requestOTHER.
     */
    private void requestGENERAL() {
        showProgress();

        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestFAQ(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {

                    // A missing "rows" key throws here; the catch logs it and the finally still
                    // moves on, so this section simply stays empty.
                    JSONArray arr = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < arr.length(); i++) {

                        // If one row fails part way, the loop stops there, and the rows already
                        // added are kept.
                        FAQData data = new FAQData(arr.getJSONObject(i));

                        mItemsGeneral.add(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // Runs after success or a parse error, so a bad response in one section does
                    // not stop the later sections from loading.
                    requestPAYMENT();
                }

            }

            @Override
            public void onError(JSONObject jsonObject) {
                // Ends the whole chain: no later request is made and makeView never runs, so no
                // headers appear at all.
                dismissProgress();
            }
        },"GENERAL");
    }

    /**
     * Second step, reached only from the General callback; its result handling mirrors
     * requestGENERAL.
     */
    private void requestPAYMENT() {
        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestFAQ(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {

                    JSONArray arr = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < arr.length(); i++) {

                        FAQData data = new FAQData(arr.getJSONObject(i));

                        mItemsPayment.add(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // Chains to the last section even when this response could not be parsed.
                    requestOTHER();
                }

            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        },"PAYMENT");
    }

    /**
     * Last step, and the only one that builds the screen.
     */
    private void requestOTHER() {
        RSHttpRequeter requester = new RSHttpRequeter(getApplicationContext());
        requester.RequestFAQ(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {

                    JSONArray arr = jsonObject.getJSONArray("rows");
                    for (int i = 0; i < arr.length(); i++) {

                        FAQData data = new FAQData(arr.getJSONObject(i));

                        mItemsOther.add(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // Runs in the finally, so the view is built from whatever the three lists
                    // hold, even if this last response failed to parse.
                    makeView();
                    dismissProgress();
                }

            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        },"OTHER");
    }

    /**
     * One FAQ entry parsed from a JSON object in a "rows" array; makeView reads only title and
     * contents.
     */
    class FAQData {
        int faqId = 0;
        String title = null;
        String contents = null;
        String type = null;

        /**
         * Keys are read in order, so a missing key leaves that field and all later ones at their
         * defaults. For example, an entry without "contents" keeps faqId and title, while contents
         * and type stay null. The exception is logged, not rethrown, so the object is still added
         * to its list.
         */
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
    }


    /**
     * Builds all three sections in the same way and wires two levels of toggles. A header click
     * shows or hides every row of its section, and a row click shows or hides that row's WebView
     * answer. Headers and rows are appended in one pass, so each header sits directly above its
     * rows.
     */
    private void makeView() {

        // General
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // With a null root, the layout params of the XML root are not applied, so addView gives
        // the view the container's default params.
        LinearLayout generalHeader = (LinearLayout) inflater.inflate(R.layout.layout_faq_title,
                null);
        layout_parent.addView(generalHeader);

        TextView txt_faq_parent_title = (TextView) generalHeader.findViewById(R.id.txt_faq_parent_title);
        iv_ar_bright_general = (ImageView) generalHeader.findViewById(R.id.iv_ar_bright);
        txt_faq_parent_title.setText(getString(R.string.str_faq_general));

        // Filled below with the row views; the header click handler walks this list.
        mGeneralView = new ArrayList<LinearLayout>();


        for (int i = 0; i < mItemsGeneral.size(); i++) {

            FAQData data = (FAQData) mItemsGeneral.get(i);

            LinearLayout childview = (LinearLayout) inflater.inflate(R.layout.layout_faq_subtitle,
                    null);
            layout_parent.addView(childview);

            TextView txt_title = (TextView) childview.findViewById(R.id.txt_title);
            TextView txt_sub_title = (TextView) childview.findViewById(R.id.txt_sub_title);
            // Only the title line is used; the sub-title and divider start hidden, and the divider
            // is shown only while the answer is open.
            txt_sub_title.setVisibility(View.GONE);
            ImageView iv_ar_bright = (ImageView) childview.findViewById(R.id.iv_ar_bright);
            View layout_divider = childview.findViewById(R.id.layout_divider);
            layout_divider.setVisibility(View.GONE);

            txt_title.setText(data.title);


            // The server text is placed raw inside the body, so any HTML markup it contains is
            // rendered, on a light grey page background.
            String contents = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\">"+ data.contents + "</body></html>";

            WebView webview = (WebView) childview.findViewById(R.id.webview);

            webview.getSettings().setSupportZoom(true);
            // A wide viewport with overview mode lays the page out wide and zooms it out to fit
            // the view's width.
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            // setDisplayZoomControls exists only from API 11, so on older devices it is skipped.
            // On newer ones, pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webview.getSettings().setDisplayZoomControls(false);
            }

            // A null base URL and a null history URL; the content is passed as a UTF-8 HTML
            // string.
            webview.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);

            // Tags chain row -> web view -> arrow -> divider for the click handler
            childview.setTag(webview);
            // Rows start hidden to match isCollapsedGeneral being true, and answers start hidden
            // so each row first shows only its title.
            childview.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            webview.setTag(iv_ar_bright);
            iv_ar_bright.setTag(layout_divider);

            // Only the row views are collected; a header click hides whole rows, so an answer left
            // open stays open when the section is shown again.
            mGeneralView.add(childview);

            childview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView webview = (WebView) v.getTag();
                    ImageView ivArrow = (ImageView) webview.getTag();
                    View divider = (View) ivArrow.getTag();


                    // The WebView's visibility serves as the row's open/closed state. The first
                    // tap on a row finds it GONE, then shows it with the divider and sets the up
                    // arrow; the next tap reverses this.
                    if (webview.getVisibility() == View.GONE) {
                        divider.setVisibility(View.VISIBLE);
                        webview.setVisibility(View.VISIBLE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_t);
                    } else {
                        divider.setVisibility(View.GONE);
                        webview.setVisibility(View.GONE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_b);
                    }
                }
            });
        }


        // Shows or hides every row of the section at once according to isCollapsedGeneral, then
        // flips the flag and the header arrow. With an empty list, only the arrow changes.
        generalHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LinearLayout view : mGeneralView) {
                    if (isCollapsedGeneral) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }


                }

                if (isCollapsedGeneral) {
                    isCollapsedGeneral = false;
                    iv_ar_bright_general.setImageResource(R.drawable.sel_btn_ar_bright_t);
                } else {
                    isCollapsedGeneral = true;
                    iv_ar_bright_general.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }
            }
        });


        // Payment
        LinearLayout paymentHeader = (LinearLayout) inflater.inflate(R.layout.layout_faq_title,
                null);
        // The Payment header is added after all General rows, so it appears below them.
        layout_parent.addView(paymentHeader);

        TextView txt_faq_parent_title_payment = (TextView) paymentHeader.findViewById(R.id.txt_faq_parent_title);
        iv_ar_bright_payment = (ImageView) paymentHeader.findViewById(R.id.iv_ar_bright);
        txt_faq_parent_title_payment.setText(getString(R.string.str_faq_payment));

        // Walked by the Payment header click handler below.
        mPaymentView = new ArrayList<LinearLayout>();


        for (int i = 0; i < mItemsPayment.size(); i++) {

            FAQData data = (FAQData) mItemsPayment.get(i);

            LinearLayout childview = (LinearLayout) inflater.inflate(R.layout.layout_faq_subtitle,
                    null);
            layout_parent.addView(childview);

            TextView txt_title = (TextView) childview.findViewById(R.id.txt_title);
            TextView txt_sub_title = (TextView) childview.findViewById(R.id.txt_sub_title);
            txt_sub_title.setVisibility(View.GONE);
            ImageView iv_ar_bright = (ImageView) childview.findViewById(R.id.iv_ar_bright);
            View layout_divider = childview.findViewById(R.id.layout_divider);
            layout_divider.setVisibility(View.GONE);

            txt_title.setText(data.title);


            String contents = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\">"+ data.contents + "</body></html>";

            WebView webview = (WebView) childview.findViewById(R.id.webview);

            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webview.getSettings().setDisplayZoomControls(false);
            }

            webview.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);

            // Tags chain row -> web view -> arrow -> divider for the click handler
            childview.setTag(webview);
            // Rows start hidden to match isCollapsedPayment being true.
            childview.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            webview.setTag(iv_ar_bright);
            iv_ar_bright.setTag(layout_divider);

            mPaymentView.add(childview);

            childview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView webview = (WebView) v.getTag();
                    ImageView ivArrow = (ImageView) webview.getTag();
                    View divider = (View) ivArrow.getTag();


                    if (webview.getVisibility() == View.GONE) {
                        divider.setVisibility(View.VISIBLE);
                        webview.setVisibility(View.VISIBLE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_t);
                    } else {
                        divider.setVisibility(View.GONE);
                        webview.setVisibility(View.GONE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_b);
                    }
                }
            });
        }


        // Same toggle as the General header, using isCollapsedPayment and mPaymentView. Example:
        // the first click shows every Payment row, sets the flag to false and swaps the arrow; the
        // second click hides them again and sets the flag back to true.
        paymentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LinearLayout view : mPaymentView) {
                    if (isCollapsedPayment) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }

                }

                if (isCollapsedPayment) {
                    isCollapsedPayment = false;
                    iv_ar_bright_payment.setImageResource(R.drawable.sel_btn_ar_bright_t);
                } else {
                    isCollapsedPayment = true;
                    iv_ar_bright_payment.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }
            }
        });


        //Other
        LinearLayout otherHeader = (LinearLayout) inflater.inflate(R.layout.layout_faq_title,
                null);
        // Last section header, placed below all Payment rows.
        layout_parent.addView(otherHeader);

        TextView txt_faq_parent_title_other = (TextView) otherHeader.findViewById(R.id.txt_faq_parent_title);
        iv_ar_bright_other = (ImageView) otherHeader.findViewById(R.id.iv_ar_bright);
        txt_faq_parent_title_other.setText(getString(R.string.str_faq_other));
        mOtherView = new ArrayList<LinearLayout>();


        for (int i = 0; i < mItemsOther.size(); i++) {

            FAQData data = (FAQData) mItemsOther.get(i);

            LinearLayout childview = (LinearLayout) inflater.inflate(R.layout.layout_faq_subtitle,
                    null);
            layout_parent.addView(childview);

            TextView txt_title = (TextView) childview.findViewById(R.id.txt_title);
            TextView txt_sub_title = (TextView) childview.findViewById(R.id.txt_sub_title);
            txt_sub_title.setVisibility(View.GONE);
            ImageView iv_ar_bright = (ImageView) childview.findViewById(R.id.iv_ar_bright);
            View layout_divider = childview.findViewById(R.id.layout_divider);
            layout_divider.setVisibility(View.GONE);

            txt_title.setText(data.title);


            String contents = "<!DOCTYPE html><body bgcolor=\"#f5f5f5\">"+ data.contents + "</body></html>";

            WebView webview = (WebView) childview.findViewById(R.id.webview);

            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setBuiltInZoomControls(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webview.getSettings().setDisplayZoomControls(false);
            }

            webview.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);

            // Tags chain row -> web view -> arrow -> divider for the click handler
            childview.setTag(webview);
            // Rows start hidden to match isCollapsedOther being true.
            childview.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            webview.setTag(iv_ar_bright);
            iv_ar_bright.setTag(layout_divider);

            mOtherView.add(childview);

            childview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView webview = (WebView) v.getTag();
                    ImageView ivArrow = (ImageView) webview.getTag();
                    View divider = (View) ivArrow.getTag();


                    if (webview.getVisibility() == View.GONE) {
                        divider.setVisibility(View.VISIBLE);
                        webview.setVisibility(View.VISIBLE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_t);
                    } else {
                        divider.setVisibility(View.GONE);
                        webview.setVisibility(View.GONE);
                        ivArrow.setImageResource(R.drawable.sel_btn_ar_bright_b);
                    }
                }
            });
        }


        // Same toggle for the Other section, driven by isCollapsedOther and mOtherView; an empty
        // section only swaps its arrow.
        otherHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LinearLayout view : mOtherView) {
                    if (isCollapsedOther) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }

                }

                if (isCollapsedOther) {
                    isCollapsedOther = false;
                    iv_ar_bright_other.setImageResource(R.drawable.sel_btn_ar_bright_t);
                } else {
                    isCollapsedOther = true;
                    iv_ar_bright_other.setImageResource(R.drawable.sel_btn_ar_bright_b);
                }
            }
        });


        // Called last so every header and row built above is already inside layout_parent when the
        // container is passed in.
        SRFontUtils.setGlobalFont(getApplicationContext(), layout_parent);
    }

}
