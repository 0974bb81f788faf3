/*
 * Shows the terms-of-use screen. The body text is read from a bundled asset file into the subtitle
 * view. The title is a string resource drawn underlined, and once the view exists it is set in
 * bold.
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

public class TermsOfUseFragment extends BaseFragment{

    /**
     * Kept as a field because onViewCreated sets its font after onCreateView has looked it up.
     */
    TextView txt_title = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mMainView = inflater.inflate(R.layout.fragment_terms_of_use, container, false);

        txt_title = (TextView)mMainView.findViewById(R.id.txt_title);

        TextView txt_sub_title = (TextView)mMainView.findViewById(R.id.txt_sub_title);

        String termsOfUse = "";

        // If reading fails for any reason, the trace is printed and the subtitle shows the empty
        // string instead.
        try {
            termsOfUse = readText("TermsOfUse.txt");

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        txt_sub_title.setText(termsOfUse);

        SpannableString content = new SpannableString(getString(R.string.str_terms_of_use_title));     //밑줄
        // The span runs from 0 to the full length, so the whole title is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        txt_title.setText(content);
        return mMainView;
    }

    /**
     * Sizes the buffer from available(), fills it with a single read, closes the stream and
     * decodes the bytes with the platform default charset.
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
        SRFontUtils.setFontBold(getContext(),txt_title);
    }

    @Override
    protected void init() {
        super.init();
    }
}
