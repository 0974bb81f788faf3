package com.facebook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK, written for this project: from its creation a tracker hears every
 * change of the current AccessToken (login, logout). Trackers are held weakly, so one ends with
 * whatever holds it.
 */
public abstract class AccessTokenTracker {

    private static final List<WeakReference<AccessTokenTracker>> sTrackers = new ArrayList<>();

    public AccessTokenTracker() {
        // Held weakly and with no stopTracking; the SDK holds a tracker until stopTracking is
        // called.
        sTrackers.add(new WeakReference<>(this));
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (WeakReference<AccessTokenTracker> ref : new ArrayList<>(sTrackers)) {
            AccessTokenTracker tracker = ref.get();
            if (tracker == null) {
                sTrackers.remove(ref);
            } else {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        }
    }
}
