/*
 * Decides whether a reader may open an age-restricted title. isAgeRestrict is the gate callers
 * stop at: it sends signed-out readers to sign in and shows a dialog to under-age ones.
 * item19Content makes the same decision silently for a list thumbnail. Both rest on the customer
 * id and birth date in SignInData and on isOfAge's whole-year count.
 */
package com.bravelor.spottoon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseData;
import com.bravelor.spottoon.detail.EpisodeListData;
import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The age check for restricted ("19") titles: they are for signed-in readers aged 19 or over.
 */
public class BaseLibrary {
	private static final int RESTRICT_AGE = 19;

	public static boolean isAgeRestrict(BaseData data, Activity activity) {
		// Reads the flag and url straight from data, so data must not be null.
		return isAgeRestrict(data.isAgeRestrict, data.url, activity);
	}

	/**
	 * Returns true when the caller must stop: the title is age restricted and the reader may not
	 * open it. A signed-out reader is sent to sign in; a signed-in reader under 19 is told why.
	 * The url is the title's own; the check does not depend on it.
	 */
	public static boolean isAgeRestrict(boolean isAgeRestrict, String url, Activity activity) {
		if (!isAgeRestrict) {
			return false;
		}
		// Checked first, so a signed-out reader never reaches the birth-date check or its dialog.
		if (SignInData.getCustomerId(activity) == 0) {
			activity.startActivity(new Intent(activity, SignInActivity.class));
			return true;
		}
		if (!isOfAge(activity)) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.str_age_restrict_message)
					.setPositiveButton(R.string.str_ok, null)
					.show();
			return true;
		}
		return false;
	}

	/**
	 * Shows the episode's thumbnail, or the "19" placeholder when the episode is age restricted and
	 * the reader may not open it.
	 */
	public static void item19Content(EpisodeListData data, ImageLoader imageLoader, ImageView imageView, DisplayImageOptions options) {
		// Uses the same tests as isAgeRestrict but with no intent or dialog, so binding a row
		// never opens a screen.
		if (data.isAgeRestrict && (SignInData.getCustomerId(imageView.getContext()) == 0 || !isOfAge(imageView.getContext()))) {
			// A recycled row may still be loading an earlier thumbnail that would cover the placeholder.
			imageLoader.cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.img_19_content);
		} else {
			imageLoader.displayImage(data.getSquareImageUrl(), imageView, options);
		}
	}

	/**
	 * Full years since the stored birth date (yyyyMMdd), one less while this year's birthday is
	 * still to come, as in ViewUtils.validateAge. A missing or unreadable birth date is under age.
	 */
	private static boolean isOfAge(Context context) {
		Calendar birthdate = Calendar.getInstance();
		try {
			// An empty stored date, as after sign-out, fails to parse and counts as under age.
			birthdate.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(SignInData.getBirthDate(context)));
		} catch (ParseException e) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR);
		// Example: a reader born 19 calendar years ago whose birthday falls next month gets 19
		// from the years alone, reduced here to 18, so the check fails until that day.
		if (birthdate.get(Calendar.MONTH) > now.get(Calendar.MONTH)
				|| (birthdate.get(Calendar.MONTH) == now.get(Calendar.MONTH) && birthdate
				.get(Calendar.DATE) > now.get(Calendar.DATE))) {
			age--;
		}
		return age >= RESTRICT_AGE;
	}
}
