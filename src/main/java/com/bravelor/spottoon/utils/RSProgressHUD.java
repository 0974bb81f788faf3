package com.bravelor.spottoon.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.bravelor.spottoon.base.BaseProgress;

public class RSProgressHUD {

    public BaseProgress mBaseProgress = null;

    /**
     * Shows immediately on construction. The transparent window background leaves only the
     * progress content visible. Pair each instance with onDismiss.
     */
    public RSProgressHUD(Context context) {

        mBaseProgress = new BaseProgress(context);
        mBaseProgress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mBaseProgress.show();
    }

    public void onDismiss() {

        if (mBaseProgress != null) {

            mBaseProgress.dismiss();
        }
    }
}
