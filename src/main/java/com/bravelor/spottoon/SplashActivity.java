/*
 * Runs the launch screen. On create it zeroes the badge, stores a fixed list of tutorial flags as
 * true, and reports a "Splash" screen view. After a 500 ms delay it asks the server for app
 * version information. The answer decides between a forced update dialog, an optional one, or
 * going straight on. nextActivity then opens MainActivity once the "tuturial" preference is true,
 * or TutorialActivity otherwise, and finishes the splash. mHandler, mRunnable and mRequested are
 * shared by the lifecycle methods so that the request is posted, cancelled and reposted in step
 * with the activity's visibility.
 */
package com.bravelor.spottoon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.base.BaseApplication;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.playservice.RSBadgeUtil;
import com.bravelor.spottoon.tutorial.TutorialActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	String TAG = "SplashActivity";
	private Handler mHandler;
	private Runnable mRunnable;
	private boolean mRequested = false;
	private String pushMessage = null;  // 푸시 메시지

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		RSBadgeUtil badgeUtil = new RSBadgeUtil(BaseApplication.getInstance().getApplicationContext());
		// Sets the badge count handled by RSBadgeUtil to zero on every launch of this screen.
		badgeUtil.setBadge(0);

		// Each key below is stored as true on every launch, overwriting any earlier value. The
		// repeated ReadingList and ReadingListMost writes only store the same value again.
		savePreferencesTutorial("NewRelease",true);
		savePreferencesTutorial("NewReleaseEnd",true);
		savePreferencesTutorial("EditorsPick",true);
		savePreferencesTutorial("EditorsPickEnd",true);
		savePreferencesTutorial("ReadingList",true);
		savePreferencesTutorial("ReadingListEnd",true);
		savePreferencesTutorial("ReadingListMost",true);
		savePreferencesTutorial("ReadingListMostEnd",true);
		savePreferencesTutorial("UnLockedMost",true);
		savePreferencesTutorial("UnLockedMostEnd",true);
		savePreferencesTutorial("Subscribed",true);
		savePreferencesTutorial("SubscribedEnd",true);
		savePreferencesTutorial("SubscribedMost",true);
		savePreferencesTutorial("SubscribedMostEnd",true);
		savePreferencesTutorial("ReadingList",true);
		savePreferencesTutorial("ReadingListMost",true);

		savePreferencesTutorial("DetailSubscribe",true);
		savePreferencesTutorial("DetailShare",true);

		savePreferencesTutorial("ToonViewComment",true);
		savePreferencesTutorial("ToonViewLike",true);
		savePreferencesTutorial("ToonViewPage",true);

		savePreferencesTutorial("Profile",true);
		savePreferencesTutorial("ProfileNickname",true);

		savePreferencesTutorial("InviteFriends",true);
		setTracker();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				// Set before request() so that a later onRestart does not post a second request.
				mRequested = true;
				request();
			}
		};

		mHandler = new Handler();
		// The 500 ms delay keeps the splash visible before the request. onStop and onDestroy
		// remove the pending runnable, so a splash that has already closed never sends it;
		// onRestart posts it again while it is still unsent.
		mHandler.postDelayed(mRunnable, 500);
	}

	/**
	 * 트랙커 설정함
	 */
	private void setTracker() {
		Tracker mTracker = ((BaseApplication) getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("Splash");
		// The version name comes from getAppVersionName, which rethrows a missing package as an
		// unchecked exception. That exception would end onCreate here.
		mTracker.setAppVersion(getAppVersionName(this));
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	public String getAppVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics covers the span while the splash
		// is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!mRequested) {
			mHandler.postDelayed(mRunnable, 500);
		}
	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		mHandler.removeCallbacks(mRunnable);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	/**
	 * 서버로 정보 요청한다.
	 */
	private void request() {
		// Every callback path calls dismissProgress first, so the spinner stays up only while the
		// server call is pending.
		showProgress();

		// 서버로부터 정보 요청
		RSHttpRequeter request = new RSHttpRequeter(getApplicationContext());

		request.RequestAppVersion(new RSRequestResultListener() {
			@Override
			public void onResult(JSONObject jsonObject) {
				dismissProgress();
				JSONObject rows = null;
				try {
					// A missing or null "rows" means there is no version information to check, so
					// the app continues at once.
					if (jsonObject.isNull("rows")) {
						nextActivity();
					} else {
						rows = jsonObject.getJSONObject("rows");
						final String url = rows.getString("url");
						final String serverVersionCode = rows.getString("versionCode");//오픈되어야 하는 버전
						try {
							// The update decision compares the server's integer versionNumber with
							// the installed versionCode. The server's "versionCode" string is used
							// only in the message text. Example: installed 40 and versionNumber 42
							// enter the update branch; a versionNumber of 40 or less goes on.
							int currentVersionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
							final int versionNumber = rows.getInt("versionNumber");
							// Stored before the comparison, so the latest server number is saved
							// even when no update is offered.
							savePreferencesAppversion(versionNumber);
							if (versionNumber > currentVersionCode) {
								Boolean isForce = rows.getBoolean("isForce");
								// In the forced case the dialog's single button opens the update
								// url. Nothing here calls nextActivity, so the splash stays behind
								// the opened page.
								if (isForce) {
									 String message = String.format(getString(R.string.app_update_message), serverVersionCode);
									showAlertDialog(null, message, getString(R.string.str_update), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(intent);
										}
									});
								} else {
									int updateV = getPreferencesUpdate(getApplicationContext(),currentVersionCode);
									// The optional prompt appears only while the stored value is
									// below versionNumber. "Not now" stores versionNumber, so that
									// same version is not offered again. Example: after declining
									// 42, a server value of 42 goes straight on, while 43 prompts
									// again.
									if (updateV < versionNumber) {
										String message = String.format(getString(R.string.app_update_message), serverVersionCode);

										showAlertDialog(null, message, getString(R.string.str_update), getString(R.string.str_not_now), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
												startActivity(intent);
											}
										}, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												savePreferencesUpdate(getApplicationContext(), versionNumber);
												nextActivity();
											}
										});
									} else {
										nextActivity();
									}
								}
							} else {
								nextActivity();
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							nextActivity();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(JSONObject jsonObject) {
				// A failed check, like a missing one, goes straight on.
				dismissProgress();
				nextActivity();
			}
		});
	}

	private void nextActivity() {
		Intent intent;
		BaseApplication.getInstance().isSplashActivity = false;
		// The "tuturial" key is read as spelled. True leads to MainActivity, otherwise the
		// tutorial runs first.
		if (TutorialActivity.getPreferencesBoolean(getApplicationContext(), "tuturial")) {
			// 스플래시 화면 후로 가는 인텐트가 푸시 메시지를 받아서 이동한 인텐트이면 푸시 메시지를 넘겨준다
			intent = new Intent(this, MainActivity.class);

			if (pushMessage != null && pushMessage.length() > 0) {
				try {
					// A push payload that is JSON with a "u" member passes that value on as the
					// "u" extra. A parse failure is only logged, and MainActivity still opens
					// without it.
					JSONObject json = new JSONObject(pushMessage);
					if (json.has("u")) {
						intent.putExtra("u", json.getString("u"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			intent = new Intent(this, TutorialActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
