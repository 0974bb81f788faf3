/*
 * Built once through Builder: build copies the title, link and image as set, each staying null
 * when never set.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook share SDK, written for this project: a link to share, with its title
 * and an optional image.
 */
public class ShareLinkContent {

    private final String mContentTitle;
    private final Uri mContentUrl;
    private final Uri mImageUrl;

    private ShareLinkContent(Builder builder) {
        mContentTitle = builder.mContentTitle;
        mContentUrl = builder.mContentUrl;
        mImageUrl = builder.mImageUrl;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public Uri getImageUrl() {
        return mImageUrl;
    }

    public static class Builder {
        private String mContentTitle = null;
        private Uri mContentUrl = null;
        private Uri mImageUrl = null;

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
