/*
 * Keeps one signed-in account in a private preferences file. The constructor writes it from a
 * sign-in answer, the static getters read it back, and removeAllPreferences takes it away again.
 * Every reader takes a Context except the generic save and boolean helpers, which use
 * BaseApplication's context and so work from code that has none. Absent keys read back as 0, an
 * empty string or false, which is why customer id 0 stands for signed out.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravelor.spottoon.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account, kept in SharedPreferences. A customer id of 0 means nobody is signed in.
 */
public class SignInData {
	private static final String PREFERENCES_NAME = "bravelor_signin";

	// The account's own keys. removeAllPreferences clears only these, so a flag such as
	// "sign_in_activity_show" outlives the sign-out that BaseBroadcastReceiver does right after
	// setting it.
	private static final String[] ACCOUNT_KEYS = {"customerId", "email", "password", "joinChannel", "nickName",
			"birthDate", "profileImagePath"};

	/**
	 * Set only from the answer in the constructor and never stored, so it holds for this object
	 * alone. It stays false when the answer has no such value.
	 */
	public boolean isFirstLogin = false;

	/**
	 * Stores the account from the sign-in answer's "rows" with the password that was typed. A
	 * missing key throws before anything is written, so a broken answer signs nobody in.
	 * "profileImagePath" and "isFirstLogin" are optional.
	 */
	public SignInData(Context context, JSONObject jsonObject, String password) {
		try {
			SharedPreferences.Editor editor = getPreferences(context).edit();
			editor.putInt("customerId", jsonObject.getInt("customerId"));
			editor.putString("email", jsonObject.getString("email"));
			editor.putString("password", password);
			editor.putString("joinChannel", jsonObject.getString("joinChannel"));
			editor.putString("nickName", jsonObject.getString("nickName"));
			editor.putString("birthDate", jsonObject.getString("birthDate"));
			// isNull is true both for a missing key and for a JSON null.
			if (!jsonObject.isNull("profileImagePath")) {
				editor.putString("profileImagePath", jsonObject.getString("profileImagePath"));
			}
			if (!jsonObject.isNull("isFirstLogin")) {
				isFirstLogin = jsonObject.getBoolean("isFirstLogin");
			}
			// commit writes synchronously, so a getCustomerId call right after the constructor
			// already sees the new account.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A boxed Integer that is never null here, since the default 0 comes back for a missing key.
	 */
	public static Integer getCustomerId(Context context) {
		return getPreferences(context).getInt("customerId", 0);
	}

	public static String getEmail(Context context) {
		return getPreferences(context).getString("email", "");
	}

	public static String getPassword(Context context) {
		return getPreferences(context).getString("password", "");
	}

	// "EMAIL" or "FACEBOOK".
	public static String getJoinChannel(Context context) {
		return getPreferences(context).getString("joinChannel", "");
	}

	public static String getNickName(Context context) {
		return getPreferences(context).getString("nickName", "");
	}

	// yyyyMMdd, as sign-up sends it. Example: "19900307".
	public static String getBirthDate(Context context) {
		return getPreferences(context).getString("birthDate", "");
	}

	public static String getProfileImagePath(Context context) {
		return getPreferences(context).getString("profileImagePath", "");
	}

	public static void savePreferences(String key, String value) {
		SharedPreferences.Editor editor = getPreferences(BaseApplication.getInstance().getApplicationContext()).edit();
		// Any key may be written, including an account key, which then also goes at sign-out.
		editor.putString(key, value);
		editor.commit();
	}

	public static void savePreferences(String key, boolean value) {
		SharedPreferences.Editor editor = getPreferences(BaseApplication.getInstance().getApplicationContext()).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getPreferencesBoolean(String key) {
		// Returns false for a key that was never stored.
		return getPreferences(BaseApplication.getInstance().getApplicationContext()).getBoolean(key, false);
	}

	/**
	 * Signs out on this device: every account key goes, so getCustomerId returns 0.
	 */
	public static void removeAllPreferences() {
		SharedPreferences.Editor editor = getPreferences(BaseApplication.getInstance().getApplicationContext()).edit();
		for (String key : ACCOUNT_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}
}
