package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker, written for this project: send() keeps each hit in
 * memory, with the screen name and app version set at the time ("screenName", "appVersion").
 * getScreens() reads back the screen name of each hit in order.
 */
public class Tracker {

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName = null;
    private String mAppVersion = null;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        // Null when never set, where the SDK leaves an unset field out of the hit.
        kept.put("screenName", mScreenName);
        kept.put("appVersion", mAppVersion);
        mHits.add(kept);
    }

    public List<String> getScreens() {
        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : mHits) {
            screens.add(hit.get("screenName"));
        }
        return screens;
    }
}
