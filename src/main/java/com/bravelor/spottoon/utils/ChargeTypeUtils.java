/*
 * Maps a charge-type code to what should be shown for it: a text label or a drawable resource id.
 */
package com.bravelor.spottoon.utils;

import android.content.Context;

import com.bravelor.spottoon.R;

public class ChargeTypeUtils {

    public static Object getChargeType(Context context, String chargeType)
    {
        // The result type varies: a String for "FREE", an Integer drawable id for the other three
        // codes, and null for anything else, so callers must test with instanceof. A null code
        // throws NullPointerException.
        return (chargeType.equals("FREE")) ? context.getString(R.string.str_free) :
                (chargeType.equals("CHARGED")) ? Integer.valueOf(R.drawable.btn_lock) :
                        (chargeType.equals("ROTATION")) ? Integer.valueOf(R.drawable.btn_free_rotation) :
                                (chargeType.equals("PAID")) ? Integer.valueOf(R.drawable.btn_unlock) : null;
    }

    public static boolean getCharged(String chargeType)
    {
        return chargeType.equals("CHARGED");
    }


    public static boolean getRotation(String chargeType)
    {
        return chargeType.equals("ROTATION");
    }
}
