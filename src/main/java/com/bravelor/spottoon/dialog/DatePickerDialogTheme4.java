/*
 * Wraps the framework DatePickerDialog in a DialogFragment: onCreateDialog seeds it with today's
 * date from Calendar, and onDateSet, run when the user confirms, passes the date to the listener
 * when one is set.
 */
package com.bravelor.spottoon.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker in AlertDialog theme 4 (THEME_DEVICE_DEFAULT_DARK), opening on today. The picked
 * date goes to the listener with a zero-based month, as DatePicker gives it.
 * This is the framework DialogFragment because callers show it with Activity.getFragmentManager().
 */
public class DatePickerDialogTheme4 extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface DatePickerDialogTheme4Listener {
		void onResult(int year, int month, int day);
	}

	private DatePickerDialogTheme4Listener mListener = null;

	public static DatePickerDialogTheme4 newInstance() {
		return new DatePickerDialogTheme4();
	}

	public void setDatePickerDialogTheme4Listener(DatePickerDialogTheme4Listener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based like DatePicker's, so today's month goes in unchanged.
		return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK, this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (mListener != null) {
			// Example: picking a day in March passes month 2; add 1 for a calendar month.
			mListener.onResult(year, month, day);
		}
	}
}
