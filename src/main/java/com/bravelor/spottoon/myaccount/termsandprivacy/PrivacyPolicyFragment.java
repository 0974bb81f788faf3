/*
 * Shows the privacy policy body read from the asset PrivacyPolicy.txt under an underlined title.
 * The view is inflated and filled in onCreateView, and the title's bold font is applied afterwards
 * in onViewCreated. A failed read leaves the body empty.
 */
package com.bravelor.spottoon.myaccount.termsandprivacy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseFragment;
import com.bravelor.spottoon.utils.SRFontUtils;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyFragment extends BaseFragment {

    TextView txt_title = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        //헤더 title
        txt_title = (TextView) mMainView.findViewById(R.id.txt_title);

        //약관 내용
        TextView txt_sub_title = (TextView) mMainView.findViewById(R.id.txt_sub_title);

        // Starts empty so that a read failure shows a blank body instead of crashing.
        String privacyPolicy = "";
        try {
            privacyPolicy = readText("PrivacyPolicy.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        txt_sub_title.setText(privacyPolicy);

        SpannableString content = new SpannableString(getString(R.string.str_privacy_policy_title));
        // The underline spans the whole title, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txt_title.setText(content);

        return mMainView;
    }

    /**
     * Sizes the buffer from available(), reads once, and decodes with the platform default
     * charset.
     */
    private String readText(String file) throws IOException {
        InputStream is = getContext().getAssets().open(file);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        String text = new String(buffer);
        return text;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SRFontUtils.setFontBold(getContext(), txt_title);
    }

    @Override
    protected void init() {
        super.init();
    }
}
