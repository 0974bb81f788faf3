/*
 * Shows the dialog_popup layout in a full-screen translucent dialog with three text buttons, and
 * each of the three buttons only dismisses it. The window is set up in onCreate before the content
 * view is set.
 */
package com.bravelor.spottoon.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.bravelor.spottoon.R;

public class PopupDialog extends Dialog {

    private Activity activity = null;

    public PopupDialog(Context context)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        // The cast throws ClassCastException unless the context passed in is an Activity.
        activity = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh WindowManager.LayoutParams defaults to match-parent width and height, and
        // setAttributes applies the whole set. FLAG_DIM_BEHIND with a dimAmount of 0 turns dimming
        // on at zero strength, so what lies behind is not darkened.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0f;
        getWindow ().setAttributes(lpWindow);

        setContentView(R.layout.dialog_popup);

        // These lookups must follow setContentView, because findViewById searches the content set
        // there.
        findViewById(R.id.dialog_popup_text_go).setOnClickListener(clickListener);
        findViewById(R.id.dialog_popup_text_hide).setOnClickListener(clickListener);
        findViewById(R.id.dialog_popup_text_close).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three buttons take the same action, so pressing any of them simply closes the
            // dialog.
            switch (v.getId())
            {
                case R.id.dialog_popup_text_go:
                    dismiss();
                    break;
                case R.id.dialog_popup_text_hide:
                    dismiss();
                    break;
                case R.id.dialog_popup_text_close:
                    dismiss();
                    break;
            }
        }
    };
}
