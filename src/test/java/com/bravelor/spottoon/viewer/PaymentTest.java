/*
 * Robolectric tests for opening a locked episode, by payment or by golden key, built on
 * ViewerBase's viewer helpers and StubServer. nextOfTheBench reaches locked episode 4105 from
 * 4104. The PaymentActivity web view is read back through PageShadow to check the posted form, and
 * fetch replays that form against StubServer. Payment results are passed back to the viewer by
 * hand with receiveResult, and StubServer.markPaid changes the server's answer between attempts.
 * Other tests cover the payment pop-up window, certificate errors, golden key dialogs and
 * auto-use, and a locked episode opened from a notification.
 */
package com.bravelor.spottoon.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.detail.toonview.ToonViewActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.notification.NotificationFragment;
import com.bravelor.spottoon.payment.MultiWebView;
import com.bravelor.spottoon.payment.PaymentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class PaymentTest extends ViewerBase {

	private static String fetch(String url, byte[] body) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the url-encoded body; a reply
		// status of 400 or above makes getInputStream throw, which fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(page);
		}
		return page.toString("UTF-8");
	}

	/**
	 * Signs in and opens episode 4104 of Summer Letters, then presses next. In these tests that
	 * leads to the locked episode 4105, and the account decides whether a payment page or a key
	 * dialog follows.
	 */
	private ToonViewActivity nextOfTheBench(String email, String password) {
		signIn(email, password);
		ToonViewActivity viewer = open(4, 41, "Summer Letters", 4104);
		click(viewer, R.id.btn_toon_next);
		return viewer;
	}

	@Test
	public void aLockedEpisodeIsPaidOnThePaymentPageAndOpensOnlyOnceThePaymentIsMade() throws Exception {
		ToonViewActivity viewer = nextOfTheBench("friend@example.com", "friend123");
		// forResult checks that the viewer asked for PaymentActivity with request code 10101 and
		// returns that intent, whose episodeId is the locked episode.
		Intent intent = forResult(viewer, PaymentActivity.class, 10101);
		assertEquals(4105, intent.getLongExtra("episodeId", 0));
		PaymentActivity payment = start(PaymentActivity.class, intent);
		// The payment page is the first child of the MultiWebView; its PageShadow holds the form
		// that postUrl received.
		WebView page = (WebView) ((MultiWebView) payment.findViewById(R.id.multi_web_payment)).getChildAt(0);
		PageShadow posted = Shadow.extract(page);
		assertEquals(server.baseUrl() + "/api/payletter/android", posted.postedUrl);
		Map<String, String> form = new HashMap<>();
		// The posted body is split into name=value pairs on & and =, and each value is URL-decoded
		// into the map.
		for (String pair : new String(posted.postedData, "UTF-8").split("&")) {
			form.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
		}
		assertEquals(new RSHttpRequeter(payment).getDeviceNumber(), form.get("deviceNumber"));
		// Customer 2 is the account that nextOfTheBench signed in here, the same id that markPaid
		// uses below.
		assertEquals("2", form.get("customerId"));
		assertEquals("4105", form.get("episodeId"));
		// Before markPaid, the server answers the replayed form with the unpaid page.
		assertTrue(fetch(posted.postedUrl, posted.postedData).contains("This episode is not paid."));

		// Backing out without paying: the result PaymentActivity set is handed to the viewer,
		// which stays on The Bench.
		payment.onBackPressed();
		shadowOf(viewer).receiveResult(intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		advance(3000);
		assertEquals("Summer Letters.The Bench", title(viewer));

		StubServer.markPaid(2, 4105);
		payment = start(PaymentActivity.class, intent);
		page = (WebView) ((MultiWebView) payment.findViewById(R.id.multi_web_payment)).getChildAt(0);
		// The form recorded from the first page is replayed, since the request is the same; after
		// markPaid the answer reports the episode as unlocked.
		assertTrue(fetch(posted.postedUrl, posted.postedData).contains("This episode is already unlocked."));
		((PaymentActivity.AndroidBridge) shadowOf(page).getJavascriptInterface("spottoon")).billingFinished();
		// billingFinished is called through the JavaScript bridge the page registered, which
		// finishes PaymentActivity with RESULT_OK.
		settle();
		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		shadowOf(viewer).receiveResult(intent, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
		advance(3000);
		// The OK result makes the viewer open Unsent and load its first page image.
		assertEquals("Summer Letters.Unsent", title(viewer));
		assertTrue(html(viewer).contains("/images/episode/4105/page1.png"));

		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.btn_reading_list).performClick();
		settle();
		List<String> reading = texts(main.findViewById(R.id.layout_center));
		// In the reading list, the second text after the title is the last episode read, now
		// Unsent.
		assertEquals("Unsent", reading.get(reading.indexOf("Summer Letters") + 2));
	}

	@Test
	public void thePaymentPagesPopUpHandsAppLinksOnAndClosesBackToThePage() {
		// The activity is started directly with only an episodeId extra, without going through the
		// viewer.
		PaymentActivity payment = start(PaymentActivity.class, new Intent().putExtra("episodeId", 4105L));
		MultiWebView multi = payment.findViewById(R.id.multi_web_payment);
		WebView page = (WebView) multi.getChildAt(0);
		// A new window request is imitated the way WebView makes one: the WebViewTransport in the
		// message receives the pop-up view, and onCreateWindow returns true to accept it.
		WebView.WebViewTransport transport = page.new WebViewTransport();
		Message message = Message.obtain(new Handler(), 0, transport);
		assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, message));
		settle();
		// The pop-up is added as the second child, the original page is set to GONE, and the
		// pop-up gets the same bridge class.
		WebView popUp = (WebView) multi.getChildAt(1);
		assertEquals(popUp, transport.getWebView());
		assertEquals(android.view.View.GONE, page.getVisibility());
		assertTrue(shadowOf(popUp).getJavascriptInterface("spottoon") instanceof PaymentActivity.AndroidBridge);

		// A card app that is not installed is looked up in the store instead.
		assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "intent://pay#Intent;scheme=card;package=com.example.card;end"));
		// The package named in the intent url becomes a store details query, started for a result;
		// an ordinary http url is not overridden and loads in the pop-up.
		assertEquals("market://details?id=com.example.card", shadowOf(payment).getNextStartedActivityForResult().intent.getDataString());
		assertFalse(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, server.baseUrl() + "/api/payletter/android"));

		// A page whose certificate isn't trusted is not loaded, whichever button the reader taps.
		List<String> answers = new java.util.ArrayList<>();
		// The handler records which of its two methods is called, so the test can tell proceed
		// from cancel.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override public void proceed() { answers.add("proceed"); }
			@Override public void cancel() { answers.add("cancel"); }
		};
		// The error is SSL_UNTRUSTED with no certificate; even the dialog's positive button leads
		// only to cancel.
		shadowOf(popUp).getWebViewClient().onReceivedSslError(popUp, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://pay.example/"));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(java.util.Arrays.asList("cancel"), answers);

		// Closing the pop-up removes it from the MultiWebView and makes the original page visible
		// again.
		shadowOf(popUp).getWebChromeClient().onCloseWindow(popUp);
		assertEquals(1, multi.getChildCount());
		assertEquals(android.view.View.VISIBLE, page.getVisibility());
	}

	@Test
	public void theFirstGoldenKeyAsksThenAutoUseSpendsKeysUntilNoneAreLeft() {
		ToonViewActivity viewer = nextOfTheBench("reader@example.com", "reader123");
		// The first key use asks through the str_golden_key_use_first dialog; after its negative
		// button, episode 4105 still opens with its first image.
		dialog(viewer.getString(R.string.str_golden_key_use_first)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		advance(3000);
		assertEquals("Summer Letters.Unsent", title(viewer));
		assertTrue(html(viewer).contains("/images/episode/4105/page1.png"));

		// From then on, pressing next opens a locked episode with the auto-use toast and no
		// dialog.
		click(viewer, R.id.btn_toon_next);
		assertEquals(viewer.getString(R.string.str_golden_key_use_auto), ShadowToast.getTextOfLatestToast());
		assertEquals("Summer Letters.August", title(viewer));
		for (String name : new String[] {"Winter Mail", "Stamps"}) {
			click(viewer, R.id.btn_toon_next);
			assertEquals("Summer Letters." + name, title(viewer));
		}
		// With no keys left, next asks PaymentActivity for episode 4203 and the viewer stays on
		// Stamps.
		click(viewer, R.id.btn_toon_next);
		assertEquals(4203, forResult(viewer, PaymentActivity.class, 10101).getLongExtra("episodeId", 0));
		assertEquals("Summer Letters.Stamps", title(viewer));
	}

	@Test
	public void withAutoUseOffTheReaderChoosesBetweenAKeyAndPaying() {
		signIn("reader@example.com", "reader123");
		// RequestChangeGoldenKey with false turns auto-use off before the viewer opens; its reply
		// goes to IGNORE and is not checked.
		new RSHttpRequeter(RuntimeEnvironment.getApplication()).RequestChangeGoldenKey(IGNORE, false);
		settle();
		ToonViewActivity viewer = open(4, 41, "Summer Letters", 4104);
		click(viewer, R.id.btn_toon_next);
		// With auto-use off, the positive button of the str_golden_key_use_message dialog leads to
		// the payment page for 4105, and the viewer stays on The Bench.
		dialog(viewer.getString(R.string.str_golden_key_use_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		settle();
		assertEquals(4105, forResult(viewer, PaymentActivity.class, 10101).getLongExtra("episodeId", 0));
		assertEquals("Summer Letters.The Bench", title(viewer));

		click(viewer, R.id.btn_toon_next);
		// The negative button spends a key instead: the auto-use toast shows, and Unsent opens
		// with its first image.
		dialog(viewer.getString(R.string.str_golden_key_use_message)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		advance(3000);
		assertEquals(viewer.getString(R.string.str_golden_key_use_auto), ShadowToast.getTextOfLatestToast());
		assertEquals("Summer Letters.Unsent", title(viewer));
		assertTrue(html(viewer).contains("/images/episode/4105/page1.png"));
	}

	@Test
	public void aLockedEpisodeOpenedFromANotificationIsCheckedInTheViewerAndReloadedWithTheKey() {
		signIn("reader@example.com", "reader123");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.layout_tab_noti).performClick();
		settle();
		android.widget.ListView list = fragment(main.getSupportFragmentManager(), NotificationFragment.class).getView().findViewById(R.id.listView);
		// The row is found by its text, so the test does not depend on where the notice sits in
		// the list.
		int row = 0;
		while (!texts(list.getChildAt(row)).contains("Iron Tide: Landfall is out")) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);
		settle();
		ToonViewActivity viewer = next(main, ToonViewActivity.class);
		// No html is loaded before the key decision; the lock is only resolved in the viewer's
		// dialog.
		assertEquals(null, shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
		// The positive button of the first-use dialog spends a key, and episode 1206 then loads as
		// Landfall.
		dialog(viewer.getString(R.string.str_golden_key_use_first)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		advance(3000);
		assertEquals("Iron Tide.Landfall", title(viewer));
		assertTrue(html(viewer).contains("/images/episode/1206/page1.png"));
	}

	@Test
	public void paymentForAnEpisodeStillLockedAfterMovingToItReloadsThatEpisode() {
		ToonViewActivity viewer = nextOfTheBench("friend@example.com", "friend123");
		// The first payment reports OK while 4105 is still unpaid on the server, so the viewer
		// asks again, now with request code 10104, for the same episode.
		Intent first = forResult(viewer, PaymentActivity.class, 10101);
		shadowOf(viewer).receiveResult(first, Activity.RESULT_OK, new Intent());
		advance(3000);
		Intent again = forResult(viewer, PaymentActivity.class, 10104);
		assertEquals(4105, again.getLongExtra("episodeId", 0));
		StubServer.markPaid(2, 4105);
		// After markPaid, an OK result for the second request reloads the viewer on Unsent.
		shadowOf(viewer).receiveResult(again, Activity.RESULT_OK, new Intent());
		advance(3000);
		assertEquals("Summer Letters.Unsent", title(viewer));
	}
}
