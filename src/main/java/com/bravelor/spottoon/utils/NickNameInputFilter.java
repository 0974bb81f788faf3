/*
 * Input filter that lets only letters, digits, dot and underscore into a nickname, with a centered
 * toast when other text is entered.
 */
package com.bravelor.spottoon.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.bravelor.spottoon.R;

import java.util.regex.Pattern;

public class NickNameInputFilter implements InputFilter {

    Context mContext = null;

    public NickNameInputFilter(Context context) {
        mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        Pattern ps = Pattern.compile("^[._a-zA-Z0-9]+$");

        // The pattern must match the whole inserted chunk, so "ab-c" pasted at once is rejected
        // entirely, not just the dash.
        if (!source.equals("") && !ps.matcher(source).matches()) {

            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.str_sign_up_popup_nickname_format), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Returning an empty string drops the insertion and leaves the existing text
            // unchanged.
            source ="";
        }

        return source;
    }
}
