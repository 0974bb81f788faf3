/*
 * Builds GET and POST request URLs for a comics service backend and sends each one asynchronously.
 * Each public Request method appends a fixed path, then the device number, usually the customer
 * id, and its own query values. It hands the URL to an RSRequest task. That task calls
 * RSHttpClient off the main thread and routes the JSON reply to the caller's listener on the main
 * thread, showing Toasts for failures. The constructor resolves deviceNumber and customerId into
 * fields once, and every Request method reads those fields. The device id is also persisted in
 * shared preferences, so later instances reuse it.
 */
package com.bravelor.spottoon.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Toast;

import com.bravelor.spottoon.base.BaseApplication;
import com.bravelor.spottoon.myaccount.sign.SignInData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RSHttpRequeter {
	/**
	 * URL_HOST is built from this value, and URL_PAYMENT from URL_HOST, each once per instance
	 * when the object is created.
	 */
	private String URL_DOMAIN = "www.comics-app.example";
	// The system property "app.api.host" points the app at another server, such as the stub in stubs/.
	private String URL_HOST = System.getProperty("app.api.host", "https://" + URL_DOMAIN);
	/**
	 * Computed from URL_HOST at construction, so it follows the app.api.host override; it is not
	 * rebuilt if the host changes later.
	 */
	public String URL_PAYMENT = URL_HOST + "/api/payletter/android";

	/**
	 * Both fields start as "" and are filled by the constructor. Request methods read these fields
	 * directly rather than calling the getters, so URLs carry the values captured when the lookups
	 * last ran.
	 */
	private String deviceNumber = "";
	private String customerId = "";
	/**
	 * Used for the telephony service, the content resolver, SignInData, and, from RSRequest, for
	 * Toasts and broadcasts; device id preferences go through BaseApplication instead.
	 */
	private Context mContext = null;

	public RSHttpRequeter(Context context) {
		super();
		mContext = context;
		// Both lookups run here so the fields are set before any Request method builds a URL.
		// Their return values are dropped because each getter also stores into its field.
		getDeviceNumber();
		getCustomerId();
	}

	/**
	 * Prefers the telephony device id and falls back to the Settings.Secure ANDROID_ID when that
	 * is null. The result is written under "device_id", so later getDeviceNumber calls on any
	 * instance read it from preferences instead of asking the system again.
	 */
	public String getDeviceID(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = telManager.getDeviceId();
		if (device_id == null) {
			device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		savePreferencesDeviceId("device_id", device_id);
		return device_id;
	}

	/**
	 * Reads the app-wide "bravelor_deviceId" preferences file through BaseApplication, so the
	 * stored id is shared by every instance. It returns "" when the key is absent, which
	 * getDeviceNumber treats as not yet stored.
	 */
	private String getPreferencesDeviceId(String key) {
		SharedPreferences pref = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("bravelor_deviceId", Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * commit() writes synchronously on the calling thread, so the id is persisted before
	 * getDeviceID returns its value.
	 */
	private void savePreferencesDeviceId(String key, String value) {
		SharedPreferences pref = BaseApplication.getInstance().getApplicationContext().getSharedPreferences("bravelor_deviceId", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Resolution order is the cached field, then the stored preference, then a fresh system
	 * lookup. For example, a first launch finds "" in both the field and preferences and calls
	 * getDeviceID, which saves the id. Every later construction then takes the stored value at the
	 * second step.
	 */
	public String getDeviceNumber() {
		Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceNumber.length() == 0) {
			String storedDeviceId = getPreferencesDeviceId("device_id");
			if (storedDeviceId.length() == 0) {
				deviceNumber = getDeviceID(mContext);
			} else {
				deviceNumber = storedDeviceId;
			}
		}
		// Second pass for a lookup that still produced null or "": the system is asked once more,
		// and whatever it returns is what URLs carry.
		if (deviceNumber == null || deviceNumber.length() == 0) {
			deviceNumber = getDeviceID(mContext);
		}

		return deviceNumber;
	}
	/**
	 * Fills customerId only while it is empty and SignInData reports a non-zero id. A zero id
	 * leaves it "", which makes URLs send "customerId=" with no value. A non-zero id, for example
	 * 42, becomes "42" and is kept for the rest of this object's life without asking again.
	 */
	public String getCustomerId(){
		if(customerId.length() == 0 && SignInData.getCustomerId(mContext) != 0){
			customerId = Integer.toString(SignInData.getCustomerId(mContext));
		}

		return customerId;
	}
	// What the reader types is encoded as a query value; null stays "null" as before.
	private String encode(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * On Honeycomb and later the task goes to the shared thread pool, so several requests proceed
	 * in parallel instead of queuing on the default serial executor. Older releases use plain
	 * execute().
	 */
	private void request(String requestMethod, String url, RSRequestResultListener RSRequestResultListener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RSRequest(requestMethod, url, RSRequestResultListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new RSRequest(requestMethod, url, RSRequestResultListener).execute();
		}
	}

	/**
	 * Same dispatch, but the file list makes RSRequest perform a multipart POST in doInBackground
	 * regardless of requestMethod.
	 */
	private void request(String requestMethod, String url, RSRequestResultListener RSRequestResultListener, ArrayList<Pair<String, File>> filePairArr) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new RSRequest(requestMethod, url, RSRequestResultListener, filePairArr).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new RSRequest(requestMethod, url, RSRequestResultListener, filePairArr).execute();
		}
	}

	/**
	 * All values travel in the query string of a GET. Email and password pass through encode, and
	 * deviceName is encoded inline below.
	 */
	public void RequestSignIn(RSRequestResultListener RSRequestResultListener, String email, String password, String deviceName,
			String joinChannel, String pushToken) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/signin");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("email=" + encode(email));
		url.append("&");
		url.append("password=" + encode(password));
		// A null deviceName sends a fixed placeholder so the key is always present. If encoding
		// throws, the deviceName key is left out of the URL entirely.
		if (deviceName != null) {
			try {
				String encodeString = URLEncoder.encode(deviceName, "UTF-8");
				url.append("&");
				url.append("deviceName=" + encodeString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			url.append("&");
			url.append("deviceName=Android-deviceName-Null");
		}

		// joinChannel and pushToken are appended as given; a null pushToken becomes the text
		// "null" through string concatenation.
		url.append("&");
		url.append("joinChannel=" + joinChannel);
		url.append("&");
		url.append("devicetoken=" + pushToken);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Sends only deviceNumber and the encoded email; no customerId key is added.
	 */
	public void RequestForgotPassword(RSRequestResultListener RSRequestResultListener, String email) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/forgotpassword");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("email=" + encode(email));
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Uses the same endpoint as RequestSignUpFacebook but fixes joinChannel to EMAIL and sends
	 * profileImagePath and facebookUserId with empty values. The server therefore receives the
	 * same set of keys from both sign-up paths.
	 */
	public void RequestSignUp(RSRequestResultListener RSRequestResultListener, String email, String password, String name, String birthDay,
			String gender){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/signup");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("email=" + encode(email));
		url.append("&");
		url.append("password=" + encode(password));
		url.append("&");
		// name, birthDay and gender are concatenated as given; only email and password go through
		// encode.
		url.append("name=" + name);
		url.append("&");
		url.append("birthDay=" + birthDay);
		url.append("&");
		url.append("gender=" + gender);
		url.append("&");
		url.append("joinChannel=EMAIL");
		url.append("&");
		url.append("profileImagePath="+"");
		url.append("&");
		url.append("facebookUserId="+"");
		// Even though this is a POST, every value is in the URL. RSRequest's body is never
		// assigned, so RSHttpClient receives a null body.
		request("POST", url.toString(), RSRequestResultListener);


	}
	/**
	 * Facebook variant of sign-up: joinChannel is FACEBOOK, and profileImagePath and
	 * facebookUserId are appended verbatim after the encoded email and password.
	 */
	public void RequestSignUpFacebook(RSRequestResultListener RSRequestResultListener, String email, String password, String name, String birthDay,
			String gender ,String profileImagePath,String facebookUserId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/signup");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("email=" + encode(email));
		url.append("&");
		url.append("password=" + encode(password));
		url.append("&");
		url.append("name=" + name);
		url.append("&");
		url.append("birthDay=" + birthDay);
		url.append("&");
		url.append("gender=" + gender);
		url.append("&");
		url.append("joinChannel=FACEBOOK");
		url.append("&");
		url.append("profileImagePath=" + profileImagePath);
		url.append("&");
		url.append("facebookUserId=" + facebookUserId);

		request("POST", url.toString(), RSRequestResultListener);


	}
	/**
	 * Reads push settings for this device and customer. If nobody was signed in at construction,
	 * the URL ends with "customerId=" and no value.
	 */
	public void RequestPushNotification(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/push/setting");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}

	/**
	 * pushType becomes the last path segment; for example, type "X" posts to ".../push/setting/X".
	 * isUse is rendered as "true" or "false".
	 */
	public void RequestPushNotificationSetting(RSRequestResultListener RSRequestResultListener, String pushType, boolean isUse){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/push/setting/"+pushType);
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("isUse=" + isUse);

		request("POST", url.toString(), RSRequestResultListener);
	}

	/**
	 * deviceId names the device to remove and is sent separately from deviceNumber, which is this
	 * device's own id from the constructor.
	 */
	public void RequestDeviceDelete(RSRequestResultListener RSRequestResultListener, String deviceId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/device/delete");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("deviceId=" + deviceId);

		request("POST", url.toString(), RSRequestResultListener);
	}
	public void RequestDeviceList(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/device");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Both passwords go through encode, so characters such as & or = inside them stay within their
	 * own values.
	 */
	public void RequestChangePassword(RSRequestResultListener RSRequestResultListener, String oldPassword, String newPassword){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/changepassword");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("oldPassword=" + encode(oldPassword));
		url.append("&");
		url.append("newPassword=" + encode(newPassword));

		request("POST", url.toString(), RSRequestResultListener);
	}
	public void RequestProfileInfo(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/profile");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Long ids are turned into decimal text with Long.toString; for example, 1001 is sent as
	 * "episodeId=1001".
	 */
	public void RequestBestComment(RSRequestResultListener RSRequestResultListener, long episodeId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/best");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("episodeId=" + Long.toString(episodeId));
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * page and rows are passed straight through; this method does not check their range.
	 */
	public void RequestCommentList(RSRequestResultListener RSRequestResultListener, long episodeId, int page, int rows){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("episodeId=" + Long.toString(episodeId));
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		request("GET", url.toString(), RSRequestResultListener);
	}

	/**
	 * commentId is concatenated directly and reportType is appended as given.
	 */
	public void RequestCommentReport(RSRequestResultListener RSRequestResultListener, long commentId, String reportType){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/report");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("commentId=" + commentId);
		url.append("&");
		url.append("reportType=" + reportType);
		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * The last argument is appended after "&" as a ready-made query fragment. The caller therefore
	 * supplies the key=value pairs themselves, one pair or several joined by "&".
	 */
	public void RequestCommentAdd(RSRequestResultListener RSRequestResultListener, String commentContents, String episodeIdNparentId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/add");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("commentContents=" + encode(commentContents));

		url.append("&");
		url.append(episodeIdNparentId);

		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * isLiked is a Boolean passed to Boolean.toString(boolean), so it is unboxed and must not be
	 * null.
	 */
	public void RequestCommentLiked(RSRequestResultListener RSRequestResultListener, long commentId, Boolean isLiked){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/liked");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("commentId=" + Long.toString(commentId));
		url.append("&");
		url.append("isLiked=" + Boolean.toString(isLiked));

		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * Posts to the same liked endpoint as RequestCommentLiked, adding parentId before commentId.
	 * isLiked is unboxed here too.
	 */
	public void RequestChildCommentLiked(RSRequestResultListener RSRequestResultListener, long parentId, long commentId, Boolean isLiked){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/liked");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("parentId=" + Long.toString(parentId));
		url.append("&");
		url.append("commentId=" + Long.toString(commentId));
		url.append("&");
		url.append("isLiked=" + Boolean.toString(isLiked));

		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * Like RequestCommentAdd: encoded contents, then a caller-built fragment appended verbatim
	 * after "&".
	 */
	public void RequestCommentUpdate(RSRequestResultListener RSRequestResultListener, String commentContents, String episodeIdNparentIdNcommentId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/update");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("commentContents=" + encode(commentContents));
		url.append("&");
		url.append(episodeIdNparentIdNcommentId);

		request("POST", url.toString(), RSRequestResultListener);
	}

	public void RequestCommentDelete(RSRequestResultListener RSRequestResultListener, long commentId ){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/delete");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("commentId=" + Long.toString(commentId));

		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * The single id is sent under the commentId key, whatever the caller means by it.
	 */
	public void RequestCommentChildList(RSRequestResultListener RSRequestResultListener, long commentIdNparentId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/comment/childlist");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("commentId=" + Long.toString(commentIdNparentId));

		request("GET", url.toString(), RSRequestResultListener);
	}

	/**
	 * rows is added only when positive, and sort only when non-null. For example, rows 0 with a
	 * null sort gives "...customerId=<id>&device=ANDROID". The device key is always last.
	 */
	public void RequestNewRelease(RSRequestResultListener RSRequestResultListener, int rows, String sort){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/maincollection/NEWRELEASES");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		if(rows > 0){
			url.append("&");
			url.append("rows="+ Integer.toString(rows));
		}
		if(sort != null) {
			url.append("&");
			url.append("sort=" + sort);
		}

		url.append("&");
		url.append("device=ANDROID");
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Overload without a sort order; passing null keeps the sort key out of the URL.
	 */
	public void RequestNewRelease(RSRequestResultListener RSRequestResultListener, int rows){
		RequestNewRelease(RSRequestResultListener, rows, null);
	}

	public void RequestAllCollection(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/collection/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * code is placed in the path, so it forms the final segment before the query.
	 */
	public void RequestCollection(RSRequestResultListener RSRequestResultListener, String code){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/collection/"+code);
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	public void RequestTrending(RSRequestResultListener RSRequestResultListener, int page, int rows){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/maincollection/TRENDING");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		request("GET", url.toString(), RSRequestResultListener);
	}

	/**
	 * Sends only deviceNumber; this is one of the few calls with no customerId key.
	 */
	public void RequestList(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/maincollection/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		request("GET", url.toString(), RSRequestResultListener);
	}
	public void RequestBestSeller(RSRequestResultListener RSRequestResultListener, int page, int rows){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/book/bestseller");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * A null freeDay is replaced by today's date as eight digits in year, month, day order,
	 * formatted in the device's default time zone. sort is always appended, so a null sort sends
	 * "sort=null".
	 */
	public void RequestFreeEpisode(RSRequestResultListener RSRequestResultListener, String freeDay, int page, int rows, String sort){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/episode/free");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		if (freeDay == null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String currentDateandTime = sdf.format(new Date());
			url.append("&");
			url.append("freeChangeDate=" + currentDateandTime);
		} else {
			url.append("&");
			url.append("freeChangeDate=" + freeDay);
		}
		url.append("&");
		url.append("sort=" + sort);
		request("GET", url.toString(), RSRequestResultListener);
	}
	public void RequestFreeDay(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/episode/freeday");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}
	public void RequestGenre(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/genre/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Keys go in the fixed order page, rows, sort, genreId; a null sort is sent as "sort=null".
	 */
	public void RequestBrowseByGenre(RSRequestResultListener RSRequestResultListener, int page, int rows, String sort, long genreId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/book/genre");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		url.append("&");
		url.append("sort=" + sort);
		url.append("&");
		url.append("genreId=" + Long.toString(genreId));
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * isPublish is unboxed by Boolean.toString(boolean), so it must not be null.
	 */
	public void RequestBookPublish(RSRequestResultListener RSRequestResultListener, int page, int rows, String sort, Boolean isPublish){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/book/publish");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		url.append("&");
		url.append("sort=" + sort);
		url.append("&");
		url.append("isPublish=" + Boolean.toString(isPublish));
		request("GET", url.toString(), RSRequestResultListener);
	}

	/**
	 * Same paging shape as the other list calls: page, rows, then sort as given.
	 */
	public void RequestUnlock(RSRequestResultListener RSRequestResultListener, int page, int rows, String sort){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/unlocked");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		url.append("&");
		url.append("sort=" + sort);
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Lists unlocked episodes for a single season, with seasonId rendered in decimal.
	 */
	public void RequestUnlockEpisode(RSRequestResultListener RSRequestResultListener, long seasonId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/unlocked/episode");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("seasonId=" + Long.toString(seasonId));
		request("GET", url.toString(), RSRequestResultListener);
	}
	public void RequestSearchKeyword(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/search/keyword");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * The keyword is encoded, so spaces and & in typed text stay inside the value; URLEncoder
	 * turns a space into "+".
	 */
	public void RequestSearchAutoCompleted(RSRequestResultListener RSRequestResultListener, String keyword){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/search/autocompleted");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("keyword=" + encode(keyword));
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * page and rows are joined by plain string concatenation, which produces the same text as
	 * Integer.toString.
	 */
	public void RequestSearch(RSRequestResultListener RSRequestResultListener, int page, int rows, String keyword){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/search/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + page);
		url.append("&");
		url.append("rows=" + rows);
		url.append("&");
		url.append("keyword=" + encode(keyword));
		request("GET", url.toString(), RSRequestResultListener);
	}
	public void RequestNoticeList(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/notice/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * isSubscription is unboxed by Boolean.toString(boolean), so it must not be null.
	 */
	public void RequestBookSubscribe(RSRequestResultListener RSRequestResultListener, long bookId, Boolean isSubscription){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/book/subscribe");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("bookId=" + Long.toString(bookId));
		url.append("&");
		url.append("isSubscription=" + Boolean.toString(isSubscription));
		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * Overload with an episode id posts a like for one episode; the (int, int, String) overload
	 * below instead lists liked items with GET.
	 */
	public void RequestLiked(RSRequestResultListener RSRequestResultListener, long episodeId, Boolean isLiked){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/episode/liked");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("episodeId=" + Long.toString(episodeId));
		url.append("&");
		url.append("isLiked=" + Boolean.toString(isLiked));
		request("POST", url.toString(), RSRequestResultListener);
		

	}
	/**
	 * Sends the cached ids from construction, so a sign-in after this object was built is not
	 * reflected here.
	 */
	public void RequestSignOut(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/signout");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("POST", url.toString(), RSRequestResultListener);
	}
	public void RequestInviteCopyUrl(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/invite/copyUrl");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Unlike the neighbouring account calls, this sends only customerId, with no deviceNumber key.
	 */
	public void RequestInvitelist(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/invite/list");
		url.append("?");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}

	public void RequestInvitelistTerms(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/common/terms");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Paging is fixed at page 0 with 10 rows; callers cannot request other pages through this
	 * method.
	 */
	public void RequestNotice(RSRequestResultListener RSRequestResultListener){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/board/notice");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=0&rows=10");

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * The query ends with a trailing "&" after type, so the URL finishes "type=<value>&".
	 */
	public void RequestFAQ(RSRequestResultListener RSRequestResultListener, String type){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/board/faq");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("type=" + type);
		url.append("&");
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * The help text goes through encode, so multi-line or punctuated input stays one query value.
	 */
	public void RequestNeedMoreHelp(RSRequestResultListener RSRequestResultListener, String counselContents){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/counsel/add");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("counselContents=" + encode(counselContents));

		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * Only the encoded email and deviceNumber are sent; the user need not be signed in.
	 */
	public void RequestEmailCheck(RSRequestResultListener RSRequestResultListener, String email){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/email/check");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("email=" + encode(email));

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * name is appended as given, and no customerId key is added.
	 */
	public void RequestNickNameCheck(RSRequestResultListener RSRequestResultListener, String name){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/nickname/check");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("name=" + name);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Same name handling as RequestNickNameCheck, but adds customerId and uses POST.
	 */
	public void RequestNickNameUpdate(RSRequestResultListener RSRequestResultListener, String name){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/nickname/update");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("name=" + name);

		request("POST", url.toString(), RSRequestResultListener);
	}


	/**
	 * Lists reading history with page, rows and sort, in the same order as the other library
	 * lists.
	 */
	public void RequestReadinglist(RSRequestResultListener RSRequestResultListener, int page, int rows, String sort){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/readinglist");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		url.append("&");
		url.append("sort=" + sort);					
		request("GET", url.toString(), RSRequestResultListener);

	}
	/**
	 * Posts to an episode path rather than an account path, with the episode id in decimal.
	 */
	public void RequestReadinglistDelete(RSRequestResultListener RSRequestResultListener, long episodeId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/episode/delete/reading");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("episodeId=" + Long.toString(episodeId));
		request("POST", url.toString(), RSRequestResultListener);

	}
	public void RequestMyLibSubscribed(RSRequestResultListener RSRequestResultListener, int page, int rows, String sort){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/subscribed");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		url.append("&");
		url.append("sort=" + sort);
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * List overload: GET on the account liked endpoint, distinct from the episode like POST above.
	 */
	public void RequestLiked(RSRequestResultListener RSRequestResultListener, int page, int rows, String sort){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/liked");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		url.append("&");
		url.append("sort=" + sort);
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * bookid sits in the path between "/season/" and "/list"; for example, 12 gives
	 * "/api/season/12/list".
	 */
	public void RequestSeasonList(RSRequestResultListener RSRequestResultListener, long bookid){
		StringBuilder url = new StringBuilder();
		String bookIdText=Long.toString(bookid);
		url.append(URL_HOST);
		url.append("/api/season/"+bookIdText+"/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);

		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Builds the path /api/book/<bookId>/<seasonId>/<encoded name>. URLEncoder uses form encoding,
	 * so a space in the name becomes "+" inside the path. If encoding throws, the name segment is
	 * empty and the path ends with "/".
	 */
	public void RequestBookHome(RSRequestResultListener RSRequestResultListener, long bookId, long seasonId, String bookName){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/book/");
		url.append(Long.toString(bookId));
		url.append("/");
		url.append(Long.toString(seasonId));
		url.append("/");
		try {
			url.append(URLEncoder.encode(bookName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}

	/**
	 * bookUrl is appended after "/api/" verbatim and "?" follows immediately, so it is expected to
	 * be a bare path with no query of its own.
	 */
	public void RequestBookHomeUrl(RSRequestResultListener RSRequestResultListener, String bookUrl){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/"+bookUrl);
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * A page of -1 or lower drops both page and rows, so rows is ignored then. Page 0 and above
	 * sends both.
	 */
	public void RequestEpisodeList(RSRequestResultListener RSRequestResultListener, long seasonId, int page, int rows){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/episode/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("seasonId=" + seasonId);
		if(page > -1){
			url.append("&");
			url.append("page="+Integer.toString(page));
			url.append("&");
			url.append("rows="+Integer.toString(rows));
		}
		request("GET", url.toString(), RSRequestResultListener);
	}

	/**
	 * Path is /api/episode/<bookId>/<seasonId>/<encoded name>/<episodeId>. isUseGoldenKey is added
	 * only when true; the null check comes first, so a null value is never unboxed. Null and false
	 * both leave the key out.
	 */
	public void RequestEpisodeHome(RSRequestResultListener RSRequestResultListener, long bookId, long seasonId, String bookName, long episodeId, Boolean isUseGoldenKey){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/episode/");
		url.append(Long.toString(bookId));
		url.append("/");
		url.append(Long.toString(seasonId));
		url.append("/");
		try {
			url.append(URLEncoder.encode(bookName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url.append("/");
		url.append(Long.toString(episodeId));
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		if(isUseGoldenKey != null && isUseGoldenKey == true) {
			url.append("&");
			url.append("isUseGoldenKey=" + Boolean.toString(isUseGoldenKey));
		}
		
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Paged payment history; page and rows go straight into the query.
	 */
	public void RequestPaymentHistory(RSRequestResultListener RSRequestResultListener, int page, int rows){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/payment/list");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("page=" + Integer.toString(page));
		url.append("&");
		url.append("rows=" + Integer.toString(rows));
		request("GET", url.toString(), RSRequestResultListener);
	}
	
	public void RequestEpisodeCharged(RSRequestResultListener RSRequestResultListener, long episodeId){
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/episode/charged");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("episodeId=" + Long.toString(episodeId));
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * Uses a fixed payment address instead of URL_HOST, so the app.api.host property does not
	 * redirect this call.
	 */
	public void RequestPaymentAndroid(RSRequestResultListener RSRequestResultListener, long episodeId) {
		StringBuilder url = new StringBuilder();
		url.append("http://www.payment-host.example:7000/api/payment/android");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("episodeId=" + Long.toString(episodeId));
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * The platform name is part of the path rather than a query value.
	 */
	public void RequestAppVersion(RSRequestResultListener RSRequestResultListener) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/common/appVersion/ANDROID");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}
	public void RequestAutoRedeem(RSRequestResultListener RSRequestResultListener) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/autoRedeem");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}
	/**
	 * isUse is unboxed by Boolean.toString(boolean), so it must not be null.
	 */
	public void RequestChangeGoldenKey(RSRequestResultListener RSRequestResultListener, Boolean isUse) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/changeGoldenKey");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("isUse=" + Boolean.toString(isUse));
		request("POST", url.toString(), RSRequestResultListener);
	}
	/**
	 * profileImageUrl is appended as given, after the customer id.
	 */
	public void RequestProfileImageChange(RSRequestResultListener RSRequestResultListener, String profileImageUrl) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/image/change");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("profileImageUrl=" + profileImageUrl);
		request("POST", url.toString(), RSRequestResultListener);
	}
	
	/**
	 * Only call that passes a file list. RSRequest uploads the pairs as multipart to this URL,
	 * while the ids stay in the query string.
	 */
	public void RequestSetProfileImage(RSRequestResultListener RSRequestResultListener, ArrayList<Pair<String, File>> filePairArr) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/image/update");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("POST", url.toString(), RSRequestResultListener, filePairArr);
	}

	/**
	 * Same key layout as RequestProfileImageChange; only the endpoint differs.
	 */
	public void RequestProfileImageDelete(RSRequestResultListener RSRequestResultListener, String profileImageUrl) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/account/image/delete");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		url.append("&");
		url.append("profileImageUrl=" + profileImageUrl);
		request("POST", url.toString(), RSRequestResultListener);
	}
	public void RequestProfileDefaultImage(RSRequestResultListener RSRequestResultListener) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOST);
		url.append("/api/common/defaultImage");
		url.append("?");
		url.append("deviceNumber=" + deviceNumber);
		url.append("&");
		url.append("customerId=" + customerId);
		request("GET", url.toString(), RSRequestResultListener);
	}






	
	/**
	 * One task per call: doInBackground does network I/O on a worker thread, and onPostExecute
	 * runs on the main thread. Listener callbacks and Toasts therefore happen on the UI thread. As
	 * an inner class it uses the outer mContext. An AsyncTask runs only once, which is why
	 * request() creates a new one every time.
	 */
	private class RSRequest extends AsyncTask<Void, Void, String> {
		private String requestMethod = null;
		private String url = null;
		private RSRequestResultListener mRSRequestResultListener = null;
		/**
		 * Neither constructor sets body, so plain requests always hand null to RSHttpClient.
		 */
		private String body = null;
		private ArrayList<Pair<String, File>> filePairArr = null;

		private RSRequest(String requestMethod, String url, RSRequestResultListener RSRequestResultListener) {
			this.requestMethod = requestMethod;
			this.url = url;
			mRSRequestResultListener = RSRequestResultListener;
		}

		private RSRequest(String requestMethod, String url, RSRequestResultListener RSRequestResultListener,
				ArrayList<Pair<String, File>> filePairArr) {
			this.requestMethod = requestMethod;
			this.url = url;
			mRSRequestResultListener = RSRequestResultListener;
			this.filePairArr = filePairArr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * A non-null file list takes precedence: the multipart call is used, and requestMethod and
		 * body are not passed on.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String ret;
			if (filePairArr != null) {
				ret = new RSHttpClient().executeMultipartPost(this.url, filePairArr);
			} else {
				ret = new RSHttpClient().request(this.url, this.requestMethod, this.body);
			}
			return ret;
		}

		// "S000" means success; any other code shows the server message, and "E012" is also broadcast to the app.
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jsonObject = null;
			try {
				// A null or empty result, like unparsable text in the catch below, becomes an
				// empty JSONObject. That object has neither key, so it reaches the last branch
				// with a "Network error" toast.
				if (result != null && result.length() > 0) {
					jsonObject = new JSONObject(result);
				} else {
					jsonObject = new JSONObject();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			} finally {
				// The finally block runs after parsing or its failure with jsonObject always set,
				// so exactly one of the three branches below handles each response.
				if (jsonObject.has("code")) {
					try {
						String code = jsonObject.getString("code");
						if (code.equals("S000")) {
							// The listener is called without a null check, so callers must always
							// supply one.
							mRSRequestResultListener.onResult(jsonObject);
						} else {
							// A present, non-empty message is shown as a long Toast. An empty
							// message shows a generic text instead. A missing or JSON-null message
							// shows "service data error" briefly.
							if (jsonObject.has("message") && !jsonObject.isNull("message")) {
								String message = jsonObject.getString("message");
								if (message.length() > 0) {
								Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								}else{
									Toast toast = Toast.makeText(mContext, "There was an internal error.", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							}else{
								Toast toast = Toast.makeText(mContext, "service data error", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
							// Here the listener gets null rather than the response, so onError
							// implementations must accept null. For example, an "E012" reply shows
							// its Toast, calls onError(null), then broadcasts.
							mRSRequestResultListener.onError(null);
							if(code.equals("E012")){
								// Receivers must register for exactly this action string and read
								// the code from the "code" extra.
								Intent sendIntent = new Intent("com.bravelor.spotton.SEND_BROAD_CAST");
								sendIntent.putExtra("code", code);
								mContext.sendBroadcast(sendIntent);
							}else if(code.equals("E014")){

							}
						}
					} catch (JSONException e) {
						// A failure while reading code or message still reaches the listener as
						// onError(null), so callers hear about every response.
						e.printStackTrace();
						mRSRequestResultListener.onError(null);
					}

				} else if (jsonObject.has("ERROR")) {
					// Replies with an "ERROR" key and no "code" key give the listener the whole
					// object before the Toast shows the ERROR text. If that text cannot be read,
					// no Toast appears.
					mRSRequestResultListener.onError(jsonObject);
					try {
						Toast toast = Toast.makeText(mContext, jsonObject.getString("ERROR"), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Reached by empty, failed or unparsable replies and by JSON lacking both
					// keys; the listener receives the object, which may be empty.
					mRSRequestResultListener.onError(jsonObject);
					Toast toast = Toast.makeText(mContext, "Network error", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
				
			}
		}

	}
}
