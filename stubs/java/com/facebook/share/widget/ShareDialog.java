package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook share dialog, written for this project: it shows nothing and posts
 * nothing. show() only keeps the content, readable by ShareDialog.getLastShownContent().
 */
public class ShareDialog {

    private static ShareLinkContent sLastShownContent = null;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public static ShareLinkContent getLastShownContent() {
        return sLastShownContent;
    }

    public void show(ShareLinkContent content) {
        sLastShownContent = content;
    }
}
