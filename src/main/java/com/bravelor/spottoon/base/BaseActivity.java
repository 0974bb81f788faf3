/*
 * Gives every screen shared helpers: a progress dialog, alert and share dialogs, a title bar,
 * soft-keyboard notices, sign-in checks, analytics and typed wrappers over several preference
 * files. A screen calls setContentView, which applies the app font, then setTitle and, when
 * needed, attachKeyboardListeners. The layout listener keeps the last state in mIsKeyboardShown so
 * the two keyboard hooks fire once per change. Fragments from showFragment sit in mCurrentFragment
 * in push order, and removeCurrentFragment pops them, calling setTabSelected once the list is
 * empty. The preference helpers commit on every write and fall back to a default when nothing is
 * stored.
 */
package com.bravelor.spottoon.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravelor.spottoon.R;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.bravelor.spottoon.utils.RSProgressHUD;
import com.bravelor.spottoon.utils.SRFontUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's activities. It holds the progress dialog, alert and share dialogs, the
 * stored preferences, the title bar, the stack of fragments shown over the content, and the list
 * paging fields that BaseFragment also has.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Gets the app chosen in shareDialog: its package and the activity that takes the text.
	 */
	public interface ShareListener {
		/**
		 * Together the two names identify one activity, so a caller can aim an explicit Intent at
		 * exactly the app picked.
		 */
		void onResult(String packageName, String activityName);
	}

	/**
	 * Set in onCreate to the singleton that BaseApplication initialises.
	 */
	protected ImageLoader mImageLoader = null;
	protected DisplayImageOptions mDisplayImageOptions = null;

	protected TextView txt_title = null;
	protected ImageButton btn_title_left = null;
	protected ImageButton btn_title_right = null;

	/**
	 * Paging state for list screens, starting at page 0 with 10 rows; nothing in this class
	 * changes page or rows.
	 */
	protected int page = 0;
	protected int rows = 10;
	protected boolean lastItemsVisibleFlag = false;
	/**
	 * Computed once when the object is built, from page's starting value, so it begins at 1 and
	 * does not follow later changes to page.
	 */
	protected int lastItemsVisiblePage = page + 1;

	protected ListView mListView = null;
	// Screens set both ArrayAdapter and plain BaseAdapter lists here.
	protected BaseAdapter mAdapter = null;
	protected ArrayList<Object> mItems = null;

	/**
	 * Fragments shown over the content by showFragment, newest last. Each one closed must be
	 * dropped through removeCurrentFragment.
	 */
	protected ArrayList<BaseFragment> mCurrentFragment = new ArrayList<BaseFragment>();

	private RSProgressHUD mProgressHUD = null;

	/**
	 * View the layout listener is attached to; null means not attached, which lets
	 * attachKeyboardListeners and onDestroy tell whether there is anything to add or remove.
	 */
	private View mKeyboardRoot = null;
	private boolean mIsKeyboardShown = false;

	private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// The keyboard counts as shown when it hides more than a quarter of the screen.
			Rect r = new Rect();
			mKeyboardRoot.getWindowVisibleDisplayFrame(r);
			int screenHeight = mKeyboardRoot.getRootView().getHeight();
			// Example: a root 1920 px tall whose visible frame ends at 1100 gives 820, above 1920
			// / 4 = 480, so it counts as shown; a frame ending at 1850 gives 70 and counts as
			// hidden.
			int keyboardHeight = screenHeight - r.bottom;
			boolean isShown = keyboardHeight > screenHeight / 4;
			// Example: repeated layout passes while the keyboard stays open all compute true and
			// return here without calling a hook.
			if (isShown == mIsKeyboardShown) {
				return;
			}
			mIsKeyboardShown = isShown;
			if (isShown) {
				onShowKeyboard(keyboardHeight);
			} else {
				onHideKeyboard();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The singleton was already initialised in BaseApplication.onCreate, which runs before any
		// activity.
		mImageLoader = ImageLoader.getInstance();
		// Same image options as BaseFragment.
		mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dumb_square).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The app font goes on the content first, so fonts a screen sets afterwards win.
		SRFontUtils.setGlobalFont(this, (ViewGroup) findViewById(android.R.id.content));
	}

	@Override
	protected void onDestroy() {
		// Detaching matters because the listener is an inner class that refers to this activity;
		// the null check covers screens that never attached it.
		if (mKeyboardRoot != null) {
			mKeyboardRoot.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
			mKeyboardRoot = null;
		}
		super.onDestroy();
	}

	// =====================================================
	// Progress
	// =====================================================
	/**
	 * Only one progress dialog shows at a time; a call while one shows keeps it.
	 */
	public void showProgress() {
		// Overlapping requests share the one HUD, so the first dismissProgress closes it for all
		// of them.
		if (mProgressHUD == null) {
			mProgressHUD = new RSProgressHUD(this);
		}
	}

	/**
	 * The listener runs when the progress dialog is dismissed.
	 */
	public void showProgress(DialogInterface.OnDismissListener listener) {
		showProgress();
		// Set even when the HUD already existed, replacing a listener an earlier call put there.
		mProgressHUD.mBaseProgress.setOnDismissListener(listener);
	}

	public void dismissProgress() {
		// Cleared before dismissing, so a dismiss listener that calls this again does nothing.
		if (mProgressHUD != null) {
			RSProgressHUD progressHUD = mProgressHUD;
			mProgressHUD = null;
			progressHUD.onDismiss();
		}
	}

	// =====================================================
	// Dialogs
	// =====================================================
	/**
	 * One-button alert. A null title shows none; a null listener just closes the dialog.
	 */
	public void showAlertDialog(String title, String message, String btnText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// AlertDialog dismisses itself after a button's listener runs, so listeners need not call
		// dismiss.
		builder.setPositiveButton(btnText, listener);
		// Only a button closes it.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Two-button alert, the first button on the left. A null listener just closes the dialog.
	 */
	public void showAlertDialog(String title, String message, String leftBtnText, String rightBtnText,
			DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// The negative button sits left of the positive one.
		builder.setNegativeButton(leftBtnText, leftListener);
		builder.setPositiveButton(rightBtnText, rightListener);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Lists the apps that can send plain text and hands the one picked to the listener.
	 */
	public void shareDialog(final ShareListener listener) {
		// Only the action and MIME type are set, so the query returns every activity that takes
		// shared plain text; no text is attached here.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager pm = getPackageManager();
		// With no match the list is empty, the dialog has no rows and the listener never runs.
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		// names[i] is the label of apps.get(i), so the index the dialog returns maps straight back
		// to its ResolveInfo.
		String[] names = new String[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			names[i] = apps.get(i).loadLabel(pm).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_base_share_title);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityInfo info = apps.get(which).activityInfo;
				listener.onResult(info.packageName, info.name);
			}
		});
		builder.show();
	}

	// =====================================================
	// Fragments shown over the content
	// =====================================================
	/**
	 * Adds the fragment over the activity's content; back pops it. MainActivity shows it in its
	 * own container instead.
	 */
	public void showFragment(BaseFragment fragment) {
		// Recorded before the commit, so the list already holds the fragment while the transaction
		// is pending.
		mCurrentFragment.add(fragment);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// add, not replace, keeps the screen's own content under the fragment in the window's
		// content frame.
		transaction.add(android.R.id.content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Drops the newest shown fragment. When none is left, the screen under them gets its tab
	 * selection back.
	 */
	public void removeCurrentFragment() {
		if (mCurrentFragment.size() > 0) {
			mCurrentFragment.remove(mCurrentFragment.size() - 1);
			// Example: with two fragments shown, the first call leaves one and stops; the second
			// empties the list and calls setTabSelected.
			if (mCurrentFragment.size() == 0) {
				setTabSelected();
			}
		}
	}

	/**
	 * Selects the current tab again. Only screens with tabs (MainActivity) have one to select.
	 */
	public void setTabSelected() {
	}

	// =====================================================
	// Title bar
	// =====================================================
	/**
	 * The content must include the title bar (txt_title_title, btn_title_left, btn_title_right).
	 * A null or blank title leaves the text unchanged. The left button closes the activity until
	 * a screen sets its own listener.
	 */
	public void setTitle(String title, boolean isLeft, boolean isRight) {
		// Looked up on every call, so the fields always belong to the current content view.
		txt_title = (TextView) findViewById(R.id.txt_title_title);
		btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_right = (ImageButton) findViewById(R.id.btn_title_right);
		SRFontUtils.setFontBold(this, txt_title);
		// Example: "  " trims to length 0, so the layout's or an earlier title stays.
		if (title != null && title.trim().length() > 0) {
			txt_title.setText(title);
		}

		// Buttons are only ever made visible here; false leaves whatever visibility the layout
		// gave them.
		if (isLeft) {
			btn_title_left.setOnClickListener(mOnBtnTitleLeft);
			btn_title_left.setVisibility(View.VISIBLE);
		}
		if (isRight) {
			btn_title_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Protected and not final, so a screen can assign its own action before calling setTitle and
	 * that one is used.
	 */
	protected View.OnClickListener mOnBtnTitleLeft = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// =====================================================
	// Keyboard
	// =====================================================
	/**
	 * Call after setContentView. onShowKeyboard and onHideKeyboard then run whenever the soft
	 * keyboard opens or closes.
	 */
	protected void attachKeyboardListeners() {
		// A second call returns here, so the listener is never registered twice.
		if (mKeyboardRoot != null) {
			return;
		}
		mKeyboardRoot = findViewById(android.R.id.content);
		mKeyboardRoot.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
	}

	// Hook for screens that react to the keyboard opening.
	protected void onShowKeyboard(int keyboardHeight) {
	}

	// Hook for screens that react to the keyboard closing.
	protected void onHideKeyboard() {
	}

	// =====================================================
	// Sign-in, analytics, device
	// =====================================================
	/**
	 * A stored customer id other than 0 means someone is signed in.
	 */
	public boolean isSign() {
		// Read from storage on each call, so a sign-out saved since the last check is seen at
		// once.
		return SignInData.getCustomerId(getApplicationContext()) != 0;
	}

	/**
	 * Like isSign, but when no one is signed in it opens the sign-in screen and returns false.
	 */
	public boolean isSignCheck() {
		if (isSign()) {
			return true;
		}
		// Not started for a result: false comes back at once and the caller checks isSign again
		// later.
		Intent intent = new Intent(this, SignInActivity.class);
		startActivity(intent);
		return false;
	}

	public void requestFaceBookLogOut() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Sends a screen view with this name to the app tracker.
	 */
	public void setTracker(String info) {
		// getTracker builds the tracker on first use and hands back the same one after.
		Tracker tracker = ((BaseApplication) getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(info);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * The device name sent on sign-in, for example "Samsung SM-G930F".
	 */
	public String getPhoneName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	// =====================================================
	// Preferences
	// =====================================================
	// The app's preference files, read and written through the application context.
	private static SharedPreferences prefs(String name) {
		// Static so the static token saver can use it; it needs BaseApplication.onCreate to have
		// set the instance, which the system runs before any activity or service.
		return BaseApplication.getInstance().getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * A guide never marked as seen reads as false. Same file as TutorialActivity's flag.
	 */
	public boolean getPreferencesTutorial(String key) {
		SharedPreferences pref = prefs("bravelor_Tutorial");
		return pref.getBoolean(key, false);
	}

	public void savePreferencesTutorial(String key, boolean isSavedOption) {
		SharedPreferences pref = prefs("bravelor_Tutorial");
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, isSavedOption);
		// commit writes to storage before returning, as in every setter below.
		editor.commit();
	}

	/**
	 * Marks the notification with this id as read; it is listed as "key_" + id.
	 */
	public void savePreferencesPush(String key) {
		// Read, change, write back: the whole map is loaded, one key set and the full string
		// stored again, so earlier entries stay.
		JSONObject pushList = getPreferencesPushList();
		try {
			// Example: id "42" on top of {"key_7":true} stores {"key_7":true,"key_42":true}; the
			// same id again just rewrites true.
			pushList.put("key_" + key, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences pref = prefs("bravelor_Push");
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("push_list", pushList.toString());
		editor.commit();
	}

	/**
	 * The read notifications saved by savePreferencesPush; empty when none.
	 */
	public JSONObject getPreferencesPushList() {
		SharedPreferences pref = prefs("bravelor_Push");
		try {
			return new JSONObject(pref.getString("push_list", "{}"));
		} catch (JSONException e) {
			// A stored value that is not valid JSON also yields an empty map, which the next
			// savePreferencesPush then overwrites.
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * Keeps the push token Firebase gave, for the next sign-in. Static, as the token service that
	 * gets it is not an activity.
	 */
	public static void savePreferencesPushToken(String token) {
		SharedPreferences pref = prefs("bravelor_Push");
		SharedPreferences.Editor editor = pref.edit();
		// Each new token replaces the last under the same key, in the same file as the read list.
		editor.putString("push_token", token);
		editor.commit();
	}

	/**
	 * The device's push token sent on sign-in; empty when none is stored.
	 */
	public String getPreferencesPushToken() {
		SharedPreferences pref = prefs("bravelor_Push");
		return pref.getString("push_token", "");
	}

	/**
	 * The newest app version code the server reported.
	 */
	public void savePreferencesAppversion(int version) {
		SharedPreferences pref = prefs("bravelor_AppVersion");
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("app_version", version);
		editor.commit();
	}

	/**
	 * 0 until the server has reported a version.
	 */
	public int getPreferencesAppversion() {
		SharedPreferences pref = prefs("bravelor_AppVersion");
		return pref.getInt("app_version", 0);
	}

	/**
	 * The version whose optional update the user put off with "Not now".
	 */
	public void savePreferencesUpdate(Context context, int version) {
		// Uses the given context instead of prefs(), with the same private mode, so any context of
		// this app reaches the same file.
		SharedPreferences pref = context.getSharedPreferences("bravelor_Update", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("update_version", version);
		editor.commit();
	}

	public int getPreferencesUpdate(Context context, int defaultVersion) {
		SharedPreferences pref = context.getSharedPreferences("bravelor_Update", Context.MODE_PRIVATE);
		return pref.getInt("update_version", defaultVersion);
	}

	/**
	 * Whether a Facebook sign-in request was already sent for the current attempt.
	 */
	public void savePreferencesFacebookLogin(boolean isRequested) {
		SharedPreferences pref = prefs("bravelor_Facebook");
		SharedPreferences.Editor editor = pref.edit();
		// Login and sign-up flags share the bravelor_Facebook file under separate keys.
		editor.putBoolean("facebook_login", isRequested);
		editor.commit();
	}

	public boolean getPreferencesFacebookLogin() {
		SharedPreferences pref = prefs("bravelor_Facebook");
		return pref.getBoolean("facebook_login", false);
	}

	/**
	 * Whether a Facebook sign-up request was already sent for the current attempt.
	 */
	public void savePreferencesFacebookSignUp(boolean isRequested) {
		SharedPreferences pref = prefs("bravelor_Facebook");
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("facebook_sign_up", isRequested);
		editor.commit();
	}

	public boolean getPreferencesFacebookSignUp() {
		SharedPreferences pref = prefs("bravelor_Facebook");
		return pref.getBoolean("facebook_sign_up", false);
	}
}
