/*
 * Every test here gets a stub server before it runs and loses it after, with the app's background
 * work routed through one counting executor. Tests move the app forward with start, next, advance
 * and settle, all of which end by settling, and inspect it with the view-search helpers. The
 * executor and counter are static, so every test in the JVM shares them, and settle depends on
 * each task passing through them.
 */
package com.bravelor.spottoon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravelor.spottoon.http.RSRequestResultListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub server per test, the app pointed at it, and settle(),
 * which runs the main looper until every request the app sent has been answered and handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	// One request at a time, in the order sent, so the order of answers doesn't vary between runs.
	private static final ExecutorService POOL = Executors.newSingleThreadExecutor();
	/**
	 * Counts tasks handed to COUNTING that have not finished yet; settle waits for it to reach 0.
	 */
	private static final AtomicInteger PENDING = new AtomicInteger();
	private static final Executor COUNTING = task -> {
		// Counted before the task is queued, so a task still waiting behind another already keeps
		// settle from returning.
		PENDING.incrementAndGet();
		POOL.execute(() -> {
			try {
				task.run();
			} finally {
				// Done in finally so a task that throws still counts down and does not hold settle
				// until its timeout.
				PENDING.decrementAndGet();
			}
		});
	};
	protected static final String THIS_DEVICE = "test-device";
	/** For requests a test sends only for what they change on the server. */
	protected static final RSRequestResultListener IGNORE = new RSRequestResultListener() {
		@Override
		public void onResult(JSONObject jsonObject) {
		}

		@Override
		public void onError(JSONObject jsonObject) {
		}
	};
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("app.api.host", server.baseUrl());
		// A device has an ANDROID_ID; the app sends it as its device number.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, THIS_DEVICE);
		// The app's requests and image loads run on this counting executor, so settle() knows when
		// all are answered.
		ShadowPausedAsyncTask.overrideExecutor(COUNTING);
		ImageLoader loader = ImageLoader.getInstance();
		// ImageLoader is a singleton that outlives each test, and destroying it first lets init
		// take this configuration.
		loader.destroy();
		loader.init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
				.taskExecutor(COUNTING).taskExecutorForCachedImages(COUNTING).build());
		Field engine = ImageLoader.class.getDeclaredField("engine");
		engine.setAccessible(true);
		Field distributor = engine.getType().getDeclaredField("taskDistributor");
		distributor.setAccessible(true);
		// The engine's distributor hands out each load before the task executors see it. Replacing
		// it with COUNTING brings that step into the count too.
		distributor.set(engine.get(loader), COUNTING);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until no request is in flight and nothing is left to run now. */
	protected void settle() {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Posted work runs first. A finished request posts its result before it counts down,
			// so when PENDING reads 0 that result is already queued. The isIdle check then keeps
			// the loop going until the result has run and any request it sends has been counted.
			shadowOf(Looper.getMainLooper()).idle();
			if (PENDING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				// Gives the pool thread time to get on with its request between checks.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("requests still pending after 20 s");
	}

	/** Runs the main looper's clock forward (delayed posts), then settles. */
	protected void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, so it is visible before
		// settling.
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		T activity = controller.setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that the given one asked for last, or fails. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start,
		// and a second next for the same start fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return start(expected, intent);
	}

	/** Signs in through the app's own sign-in screen, as a user would. */
	protected void signIn(String email, String password) {
		com.bravelor.spottoon.myaccount.sign.SignInActivity activity = start(com.bravelor.spottoon.myaccount.sign.SignInActivity.class, null);
		((android.widget.EditText) activity.findViewById(R.id.txt_email)).setText(email);
		((android.widget.EditText) activity.findViewById(R.id.txt_password)).setText(password);
		activity.findViewById(R.id.btn_sign_in).performClick();
		settle();
		// Success is read from the stored customer id, not from what the screen shows.
		if (com.bravelor.spottoon.myaccount.sign.SignInData.getCustomerId(activity) == 0) {
			fail("sign-in failed for " + email);
		}
	}

	/** A finger pulled down from the top of a refresh layout; the reload it starts is not waited for. */
	protected static void startPull(View refreshLayout) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 3; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Goes down at y 10, moves to 140 and 270, and lifts at 400, 10 ms apart: a 390-pixel
			// pull with x fixed at 100.
			refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, 10 + i * 130, 0));
		}
	}

	/** The first fragment of the class in fm or in the fragments it holds, or null. */
	protected static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
			// Searches depth first and only inside fragments that are added, returning the first
			// match in list order.
			T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first TextView under root that shows the text, or null. */
	protected static View withText(View root, String text) {
		// contentEquals compares the characters, so styled text matches a plain String with the
		// same letters.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the visible TextViews under root, in order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews, such as unfilled fields, add nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
