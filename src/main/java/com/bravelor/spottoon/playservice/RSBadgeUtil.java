/*
 * Stores and reads one unread-notification count in its own preferences file, through the Context
 * given at construction. setBadge commits synchronously, so a getBadgeCount that follows returns
 * the new value.
 */
package com.bravelor.spottoon.playservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The count of unread notifications, shown on the notification tab. It is kept in preferences so
 * it survives restarts.
 */
public class RSBadgeUtil {

	private static final String PREF_NAME = "bravelor_Badge";
	private static final String KEY_BADGE_COUNT = "badge_count";

	private Context mContext;

	public RSBadgeUtil(Context context) {
		mContext = context;
	}

	public void setBadge(int count) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Any int is stored as given; no range is enforced.
		editor.putInt(KEY_BADGE_COUNT, count);
		editor.commit();
	}

	/**
	 * 0 until a count is stored.
	 */
	public int getBadgeCount() {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getInt(KEY_BADGE_COUNT, 0);
	}
}
