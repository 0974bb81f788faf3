/*
 * Shows a payment page in a MultiWebView and closes with RESULT_OK when the page's script calls
 * the bridge. onCreate reads the episode extras, registers the bridge and a client that shows
 * progress, then posts the device, customer and episode identifiers to the payment URL. The
 * episode data passed in is returned unchanged in the result intent.
 */
package com.bravelor.spottoon.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.http.RSHttpRequeter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentActivity extends BaseActivity {
    private MultiWebView multiWebView;
    /**
     * Stays 0 when the launching intent has no "episodeId" extra, and 0 is then posted.
     */
    private long episodeId = 0;
    private EpisodeListData mEpisodeListData = null;
    private final Handler webHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Intent intent = getIntent();
        mEpisodeListData = (EpisodeListData) intent.getSerializableExtra("EpisodeListData");
        episodeId = intent.getLongExtra("episodeId", 0);

        multiWebView = (MultiWebView) findViewById(R.id.multi_web_payment);
        multiWebView.setJavascriptInterface(new AndroidBridge(), "spottoon");
        // This client replaces the one WebUnit set on the first unit, so for that unit page events
        // drive only the progress dialog here.
        multiWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }
        });
        webviewRequest();
    }

    private void webviewRequest() {
        RSHttpRequeter request = new RSHttpRequeter(getApplicationContext());

        String deviceNumber = request.getDeviceNumber();
        String customerId = request.getCustomerId();

        try {
            // Builds a form-encoded body; for episode 42 the last pair is episodeId=42, and the
            // encoded values are plain ASCII, so getBytes with the default charset keeps them
            // intact.
            String postData = "deviceNumber=" + URLEncoder.encode(deviceNumber, "UTF-8")
                    + "&customerId=" + URLEncoder.encode(customerId, "UTF-8")
                    + "&episodeId=" + URLEncoder.encode(Long.toString(episodeId), "UTF-8");
            multiWebView.postUrl(request.URL_PAYMENT, postData.getBytes());
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    /**
     * Its annotated methods can be called from page JavaScript under the name given in onCreate.
     */
    public class AndroidBridge {
        @JavascriptInterface
        public void billingFinished() {
            // Bridge calls arrive on a WebView background thread, so the work is posted to the
            // handler created with the activity on the main thread before the result is set and
            // the activity finishes.
            webHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    if (mEpisodeListData != null) {
                        intent.putExtra("EpisodeListData", mEpisodeListData);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
