/*
 * Sets up process-wide state once, in onCreate: it publishes itself through getInstance, builds
 * six Typefaces from system font families and initialises the shared ImageLoader before any screen
 * asks for images. Analytics trackers are made lazily and cached per TrackerName, so every caller
 * asking for the same kind shares one Tracker.
 */
package com.bravelor.spottoon.base;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bravelor.spottoon.main.MainActivity;

import java.util.HashMap;

/**
 * The app's Application. It holds the shared typefaces that SRFontUtils applies, the analytics
 * trackers and the splash flag, and sets up the image loader the screens use.
 */
public class BaseApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	// Analytics property the app tracker reports to.
	private static final String PROPERTY_ID = "UA-00000000-1";

	private static BaseApplication mInstance = null;

	// System font families; no font files are bundled.
	public Typeface mBlackTypeFace = null;
	public Typeface mBoldTypeFace = null;
	public Typeface mLightTypeFace = null;
	public Typeface mMediumTypeFace = null;
	public Typeface mRegularTypeFace = null;
	public Typeface mThinTypeFace = null;

	/**
	 * True until SplashActivity moves on to the next screen.
	 */
	public boolean isSplashActivity = true;

	private MainActivity mMainActivity = null;

	// One tracker per kind, created on first use.
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Null until onCreate runs; the system calls that before any activity, service or receiver
	 * starts, so those always see it set.
	 */
	public static BaseApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// Each face is built once here and shared, instead of being created per view.
		mBlackTypeFace = Typeface.create("sans-serif-black", Typeface.NORMAL);
		mBoldTypeFace = Typeface.create("sans-serif", Typeface.BOLD);
		mLightTypeFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
		mMediumTypeFace = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		mRegularTypeFace = Typeface.create("sans-serif", Typeface.NORMAL);
		mThinTypeFace = Typeface.create("sans-serif-thin", Typeface.NORMAL);

		// The screens call ImageLoader.getInstance().displayImage, which needs this init first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void setMainActivity(MainActivity activity) {
		mMainActivity = activity;
	}

	/**
	 * synchronized keeps the check and the put together, so two threads asking at once cannot
	 * create two trackers for one kind.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
