/*
 * Robolectric tests that open custom-scheme links as view intents, check that the manifest
 * resolves each one to DeepLinkActivity, and then follow what that activity starts. In one test
 * the intent DeepLinkActivity forwards is delivered by newIntent to an already running
 * MainActivity, and the visible tab fragment is asked for the deepLinkSubView it recorded. Another
 * test checks that home-page links become outgoing view intents and that unknown paths start
 * nothing. The last test follows the push token from the Firebase instance id service to Appboy,
 * and to StubServer once MainActivity starts after sign-in.
 */
package com.bravelor.spottoon.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.appboy.Appboy;
import com.bravelor.spottoon.AppTest;
import com.bravelor.spottoon.DeepLinkActivity;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.AppboyFirebaseInstanceIdService;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.main.MainFragment;
import com.bravelor.spottoon.main.browsebygenre.SubBrowseByGenreFragment;
import com.bravelor.spottoon.main.trending.TrendingFragment;
import com.bravelor.spottoon.myaccount.MyAccountFragment;
import com.bravelor.spottoon.mylibrary.MyLibraryFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Deep links through DeepLinkActivity into MainActivity's tabs, and the push token. */
public class DeepLinkTest extends AppTest {

	/** Opens the link as Android would: the manifest picks the activity. */
	private DeepLinkActivity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Resolving through the package manager first makes the test fail if the manifest's intent
		// filter stops matching the link, even though start would launch the activity anyway.
		assertEquals(DeepLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return start(DeepLinkActivity.class, intent);
	}

	/** The tab fragment MainActivity shows. */
	private static <T extends Fragment> T shown(MainActivity main, Class<T> cls) {
		// Several tab fragments can sit in the manager at once, so only an instance of the class
		// that is not hidden counts as shown; the first such instance wins.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && !f.isHidden()) {
				return cls.cast(f);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " is not shown");
	}

	@Test
	public void aLinkReachesTheRunningMainThroughNewIntent() {
		signIn("reader@example.com", "reader123");
		// The activity is built through a controller rather than through open, so later links can
		// reach this same instance by newIntent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity main = controller.get();
		// Once signed in, the activity starts on the library tab, so each tab seen afterwards must
		// have been switched to by a link.
		shown(main, MyLibraryFragment.class);
		// Each row pairs a link with the deepLinkSubView expected afterwards. The bare main link
		// must leave MainFragment's value null even though the list=6&genre=2 link two rows
		// earlier set it.
		String[][] links = {{"spottoon://main/sub?list=3", "list=3"}, {"spottoon://main/sub?list=6&genre=2", "list=6&genre=2"},
				{"spottoon://profile/goldenkeys", "goldenkeys"}, {"spottoon://main", null}, {"spottoon://profile/notices", "notices"}};
		// Only the first two links also check the fragment in layout_center: list=3 must give
		// TrendingFragment, and list=6 with a genre must give SubBrowseByGenreFragment.
		Class<?>[] opens = {TrendingFragment.class, SubBrowseByGenreFragment.class};
		for (int i = 0; i < links.length; i++) {
			String[] l = links[i];
			// The intent DeepLinkActivity started is taken from its shadow and handed to the
			// running MainActivity instead of starting a new one.
			controller.newIntent(shadowOf(open(l[0])).getNextStartedActivity());
			settle();
			// Profile links are read from the account tab and all others from the main tab; shown
			// also fails the test if that tab is hidden.
			String sub = l[0].contains("profile") ? shown(main, MyAccountFragment.class).deepLinkSubView : shown(main, MainFragment.class).deepLinkSubView;
			assertEquals(l[0], l[1], sub);
			if (i < opens.length) {
				assertTrue(l[0], opens[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.layout_center)));
			}
		}
	}

	@Test
	public void homePageLinksOpenTheirAddressAndUnknownPathsNothing() {
		// Each entry pairs the host written before _homepage with the address the started view
		// intent must carry.
		String[][] pages = {{"facebook", "https://www.facebook.com/spottoon"}, {"instagram", "https://www.instagram.com/spottoon_official"},
				{"twitter", "https://twitter.com/spottoon"}};
		for (String[] page : pages) {
			DeepLinkActivity link = open("spottoon://" + page[0] + "_homepage");
			Intent intent = shadowOf(link).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(page[1], intent.getDataString());
		}
		// These paths, including a main/sub link that uses tab instead of list, must start no
		// activity, and DeepLinkActivity is not finishing afterwards.
		for (String path : new String[]{"spottoon://title", "spottoon://library", "spottoon://main/sub?tab=1", "spottoon://nowhere"}) {
			DeepLinkActivity link = open(path);
			assertNull(path, shadowOf(link).getNextStartedActivity());
			assertFalse(link.isFinishing());
		}
	}

	@Test
	public void theRefreshedTokenGoesToAppboyAndAutoSignInSendsIt() {
		signIn("reader@example.com", "reader123");
		Appboy appboy = Appboy.getInstance(RuntimeEnvironment.getApplication());
		appboy.changeUser(null);
		// Creating and starting the service is the only step between the user change and the
		// Appboy check, so the push token Appboy holds must come from this step.
		Robolectric.buildService(AppboyFirebaseInstanceIdService.class).create().startCommand(0, 1);
		String token = FirebaseInstanceId.getInstance().getToken(null, null);
		assertEquals(token, appboy.getPushToken());
		// Sign-in and the token refresh alone do not send the token: user 1's device tokens on
		// StubServer lack it until MainActivity starts.
		assertFalse(StubServer.deviceTokens(1).contains(token));

		start(MainActivity.class, null);
		assertTrue(StubServer.deviceTokens(1).contains(token));
		// Starting MainActivity also sets the Appboy user id to the signed-in user's id, 1.
		assertEquals("1", appboy.getUserId());
	}
}
