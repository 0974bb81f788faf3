/*
 * Shows a full-screen translucent popup built from the dialog_base layout and plays the popup_in
 * animation on its panel. Tapping either of its two buttons closes it. The buttons are public
 * fields, so code holding the dialog can change their text or listeners after construction.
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

public class BaseDialog extends Dialog implements View.OnClickListener {

    public Button btn_dialog_left = null;
    public Button btn_dialog_right = null;

    public BaseDialog(Context context) {
        super(context,  android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.dialog_base);

        final LinearLayout popLo = (LinearLayout) findViewById(R.id.layout_popup);
        // Returning true consumes every touch on the panel, so no touch passes through to the
        // views behind it.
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

        Animation popupAnim = AnimationUtils.loadAnimation(context, R.anim.popup_in);
        popLo.startAnimation(popupAnim);

    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Both known buttons only dismiss; a click from any other id is ignored.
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
}
