package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics, written for this project: nothing is sent anywhere. It hands out
 * Trackers that keep their hits in memory, and records the activities reported as started and
 * stopped ("start:Name" / "stop:Name", readable by getActivityReports()).
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance = null;

    private final List<String> mActivityReports = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracking id is ignored, and each call gives a new Tracker whose hits go nowhere.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        mActivityReports.add("start:" + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        mActivityReports.add("stop:" + activity.getClass().getSimpleName());
    }

    public List<String> getActivityReports() {
        return mActivityReports;
    }
}
