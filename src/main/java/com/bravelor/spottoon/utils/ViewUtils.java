/*
 * Static helpers for screens: they send text shares to a named app activity or open a Facebook
 * link dialog, convert date strings between fixed patterns, check email, password and minimum-age
 * input, and read the installed version name. The methods share no state. Each date helper builds
 * its own SimpleDateFormat on every call, and the share helpers start activities from the Activity
 * they are given.
 */
package com.bravelor.spottoon.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Patterns;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils {

	/**
	 * Targets one explicit activity through ComponentName, so the caller must pass a package and
	 * activity that exist. The subject is sent apart from the text.
	 */
	public static void showShare(Activity context, String title, String message, String packageName, String activityName) {
		 Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName,activityName));
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT,message);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.setPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
    }

	public static void showTwitterEpShare(Activity context, String title, String message, String packageName, String activityName) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName,activityName));
		intent.setAction(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// No subject extra is sent here, so the title is put before the text with a single space
		// between them.
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title + " " + message);
		intent.setPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	public static void showFacebookShare(Activity context, String title, String message, String image) {
		// If the dialog cannot show link content, nothing happens. The message is parsed as the
		// shared link URL, and the image URL is added only when it is non-null and non-empty.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareDialog shareDialog = new ShareDialog(context);
			ShareLinkContent content;
			if(image != null && image.length() > 0)
				content = new ShareLinkContent.Builder().setContentTitle(title).setContentUrl(Uri.parse(message)).setImageUrl(Uri.parse(image)).build();
			else
				content = new ShareLinkContent.Builder().setContentTitle(title).setContentUrl(Uri.parse(message)).build();
			shareDialog.show(content);
		}
    }

	public static String formattedDateEntoNumber(String dateStr, String formatter) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
		SimpleDateFormat destinationFormat = new SimpleDateFormat(formatter);
		Date date;
		try {
			// Input must use an English short month name, as in the MMM dd, yyyy pattern.
			// Unparseable input becomes the current moment, so a formatted string is always
			// returned.
			date = sourceFormat.parse(dateStr);
		} catch (ParseException e) {
			date = new Date();
		}
		return destinationFormat.format(date);
	}

	public static String formattedFacebook(String dateStr) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat destinationFormat = new SimpleDateFormat("yyyyMMdd");
		Date date;
		try {
			date = sourceFormat.parse(dateStr);
		} catch (ParseException e) {
			// Same fallback: bad input yields the current date in yyyyMMdd form.
			date = new Date();
		}
		return destinationFormat.format(date);
	}

	public static Date parseDateEnStrToDate(String date) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
		Date returnDate = null;
		try {
			// Unlike the formatters above, a parse failure here returns null, so callers must
			// check the result.
			returnDate = sourceFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnDate;
	}

	public static boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean validatePassword(String pwStr){
		// Requires at least one letter of either case and at least one digit, with a total length
		// of 6 to 50. Any other characters are allowed.
		Pattern passPattern = Pattern.compile("^((?=.*[a-z])|(?=.*[A-Z]))(?=.*[0-9]).{6,50}$");
		Matcher match= passPattern.matcher(pwStr);
		if(match.matches()) return true;
		else return false;
	}

	public static boolean validateAge(int year, int month, int day) {
		Calendar birthdate = Calendar.getInstance();
		birthdate.set(Calendar.YEAR, year);
		// Calendar months are zero-based, while the month argument is 1-based.
		birthdate.set(Calendar.MONTH, month - 1);
		birthdate.set(Calendar.DATE, day);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birthdate.get(Calendar.YEAR);
		// Subtracts a year when this year's birthday is still ahead. For example, a year
		// difference of 13 with the birthday next month gives 12, which fails the check below.
		if (birthdate.get(Calendar.MONTH) > now.get(Calendar.MONTH)
				|| (birthdate.get(Calendar.MONTH) == now.get(Calendar.MONTH) && birthdate
				.get(Calendar.DATE) > now.get(Calendar.DATE))) {
			age--;
		}
		// Passes only for 13 or more full years.
		return age > 12;
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the app's own package is rethrown unchecked, so callers get no
			// fallback value.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
