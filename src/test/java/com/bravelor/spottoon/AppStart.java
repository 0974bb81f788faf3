/*
 * Drives one start of the app through the shared AppTest helpers. start and advance bring the
 * splash to its next screen, next opens each following activity from the intent it asked for, and
 * show records the result. Each screen's texts go to standard output and its picture goes to a PNG
 * named after the activity class.
 */
package com.bravelor.spottoon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.tutorial.TutorialActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app as Android would, BaseApplication, then
 * SplashActivity with its delay and version check, then the activity it opens; prints each screen
 * reached with its texts and writes a PNG of it under target/. Left out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		show(splash);
		// Moves the clock far enough for the splash's delayed step to open the next screen.
		advance(500);
		TutorialActivity tutorial = next(splash, TutorialActivity.class);
		show(tutorial);
		ViewPager pager = tutorial.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		settle();
		// Only the shown page's start button is visible, so only that one is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btn_start_reading);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		settle();
		show(next(tutorial, MainActivity.class));
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("Reached " + name + ": " + texts(root));
		// Native graphics mode is what makes the drawn bitmap hold real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/" + name + ".png");
	}
}
