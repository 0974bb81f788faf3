/*
 * Builds the spinner dialog's window; the title feature is removed before the layout is set, as
 * requestWindowFeature must come before setContentView.
 */
package com.bravelor.spottoon.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bravelor.spottoon.R;

/**
 * The progress dialog RSProgressHUD shows while a request runs: a spinner with no title. It cannot
 * be cancelled by the user; the caller dismisses it.
 */
public class BaseProgress extends Dialog {

	public BaseProgress(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base_progress);
		setCancelable(false);
	}
}
