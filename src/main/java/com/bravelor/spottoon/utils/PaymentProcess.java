/*
 * Routes a payment-type code to one callback of PaymentProcessListener; all the work happens in
 * the constructor, so creating an instance is the call.
 */
package com.bravelor.spottoon.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bravelor.spottoon.R;

public class PaymentProcess {

    private PaymentProcessListener mPaymentProcessListener = null;

    public PaymentProcess(Context context, String paymentType, PaymentProcessListener listener) {

        mPaymentProcessListener = listener;

        // "V" and "G" both go straight to the toon view, and "G" first shows a toast. The toast is
        // shown even when the listener is null.
        if (paymentType.equals("V") || paymentType.equals("G")) {
            if (paymentType.equals("G")) {
                Toast toast = Toast.makeText(context, context.getString(R.string.str_golden_key_use_auto), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            if (null != mPaymentProcessListener) {

                mPaymentProcessListener.onShowToonView();
            }
        } else {

            // "A", "F" and "P" pick the auto-alert, first-alert and payment-view callbacks; any
            // other code calls nothing. A null paymentType throws NullPointerException at the
            // first equals.
            if (paymentType.equals("A")) {

                if (null != mPaymentProcessListener) {

                    mPaymentProcessListener.onShowAlertAuto();
                }
            } else if (paymentType.equals("F")) {

                if (null != mPaymentProcessListener) {

                    mPaymentProcessListener.onShowAlertFirst();
                }
            } else if (paymentType.equals("P")) {

                if (null != mPaymentProcessListener) {

                    mPaymentProcessListener.onShowPaymentView();
                }
            }
        }
    }

    public interface PaymentProcessListener {

        void onShowToonView();
        void onShowPaymentView();
        void onShowAlertFirst();
        void onShowAlertAuto();
    }

}
