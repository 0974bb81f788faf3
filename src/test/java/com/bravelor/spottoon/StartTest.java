/*
 * Each test starts SplashActivity afresh with splash(), which also lets its delay pass, then
 * checks which activity it asks for next through AppTest.next. The stub server's version answer
 * steers the splash. No newer version, an error or no server at all let it go on; a newer optional
 * version asks first; a forced one never goes on. The tutorial's stored flag decides between
 * TutorialActivity and MainActivity on later starts.
 */
package com.bravelor.spottoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start: splash and its version check, the tutorial, and MainActivity's tabs and back. */
public class StartTest extends AppTest {

	private SplashActivity splash() {
		SplashActivity splash = start(SplashActivity.class, null);
		advance(500);
		return splash;
	}

	@Test
	public void noNewerVersionGoesOnToTheTutorialThenMain() {
		SplashActivity splash = splash();
		TutorialActivity tutorial = next(splash, TutorialActivity.class);
		ViewPager pager = tutorial.findViewById(R.id.pager);
		// Three pages, so the last one is index 2.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		settle();
		// The start button shows on the third page only.
		Button startButton = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			Button b = pager.getChildAt(i).findViewById(R.id.btn_start_reading);
			if (b.getVisibility() == android.view.View.VISIBLE) {
				startButton = b;
			}
		}
		startButton.performClick();
		settle();
		// The key is read exactly as the app spells it.
		assertTrue(TutorialActivity.getPreferencesBoolean(tutorial, "tuturial"));
		// Preferences last for the whole test, so the second splash below sees the flag stored
		// above.
		next(tutorial, MainActivity.class);

		// With the flag stored, the next start goes straight to MainActivity.
		next(splash(), MainActivity.class);
	}

	@Test
	public void aFailedVersionCheckStillGoesOn() {
		// A server error with no body, then no server at all.
		StubServer.failWith(500);
		next(splash(), TutorialActivity.class);
		// With the server stopped the request cannot connect at all, which is a different failure
		// from the 500 above.
		server.stop();
		next(splash(), TutorialActivity.class);
	}

	@Test
	public void aSplashSentToTheBackgroundBeforeItsCheckGoesOnWhenBack() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Stopped before its delay ends, the splash must not start anything while it is in the
		// background.
		splash.pause().stop();
		advance(500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.restart().resume();
		advance(500);
		next(splash.get(), TutorialActivity.class);
	}

	@Test
	public void optionalUpdateAsksAndNotNowGoesOn() throws Exception {
		StubServer.setAppVersion(2, false);
		SplashActivity splash = splash();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		String notNow = splash.getString(R.string.str_not_now);
		// The not-now button is found by its text, so the test holds whichever side the dialog
		// puts it on.
		for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			if (notNow.contentEquals(dialog.getButton(which).getText())) {
				dialog.getButton(which).performClick();
			}
		}
		settle();
		next(splash, TutorialActivity.class);
	}

	@Test
	public void forcedUpdateStaysWithOnlyTheUpdateButton() throws Exception {
		StubServer.setAppVersion(2, true);
		SplashActivity splash = splash();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A forced update offers no way past the dialog.
		assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("android.intent.action.VIEW", shadowOf(splash).getNextStartedActivity().getAction());
		// Nothing else started after the update link, so the splash did not go on as well.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void mainShowsEachTabAndBackTwiceExits() {
		MainActivity main = start(MainActivity.class, null);
		int[] tabs = {R.id.layout_tab_home, R.id.layout_tab_search, R.id.layout_tab_myaccount};
		for (int id : tabs) {
			main.findViewById(id).performClick();
			settle();
			assertTrue(main.findViewById(id).isSelected());
		}
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// The first back press only warns with a toast.
		assertNotNull(ShadowToast.getLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
