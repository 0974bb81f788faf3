/*
 * Builds a full-screen translucent dialog from its layout and plays the popup_in animation on the
 * inner panel as the dialog is created. The panel swallows its own touches, both buttons only
 * dismiss, and a BirthPickerDialogListener can be stored through its setter.
 */
package com.bravelor.spottoon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.utils.SRFontUtils;

/**
 * Date-picker popup built from dialog_date_picker. Both buttons close it and do nothing else.
 */
public class BirthPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * Package-private, found once in the constructor and both wired to onClick.
     */
    Button btn_dialog_left = null;
    Button btn_dialog_right = null;
    BirthPickerDialogListener mBirthPickerDialogListener = null;

    public BirthPickerDialog(Context context) {
        // This theme gives a transparent window with no title bar, so only the layout's panel is
        // drawn over the screen.
        super(context,  android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_date_picker);

        final LinearLayout popLo = (LinearLayout) findViewById(R.id.layout_popup);
        // Returning true consumes every touch on the popup panel, so none is passed on to its
        // parent views.
        popLo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btn_dialog_left = (Button)findViewById(R.id.btn_dialog_left);
        btn_dialog_right = (Button)findViewById(R.id.btn_dialog_right);
        btn_dialog_left.setOnClickListener(this);
        btn_dialog_right.setOnClickListener(this);

        // Fonts can only be set after findViewById has looked up the buttons.
        SRFontUtils.setFontMedium(getContext(), btn_dialog_left);
        SRFontUtils.setFontMedium(getContext(), btn_dialog_right);

        // Started in the constructor, so each new dialog plays it once.
        Animation popupAnim = AnimationUtils.loadAnimation(context, R.anim.popup_in);
        popLo.startAnimation(popupAnim);

    }

    /**
     * Replaces any listener set earlier. Passing null clears it.
     */
    public void setBirthPickerDialogListener(BirthPickerDialogListener listener){
        mBirthPickerDialogListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Either button only dismisses the dialog. Any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_dialog_left:
                dismiss();
                break;
            case R.id.btn_dialog_right:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Callback that takes a single report string.
     */
    public interface BirthPickerDialogListener{
        public void onReport(String report);
    }
}
