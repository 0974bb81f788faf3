/*
 * Welcome screen that fetches the user's invite link from the server when it is created and shows
 * it in txt_user_code. The share button opens a picker through shareDialog, and invokeApplication
 * sends the displayed link to the chosen app. Closing starts MainActivity as the root of a fresh
 * task. The link that gets shared is whatever txt_user_code shows at that moment, so sharing
 * before the reply arrives sends that view's existing text.
 */
package com.bravelor.spottoon.myaccount.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;
import com.bravelor.spottoon.http.RSHttpRequeter;
import com.bravelor.spottoon.http.RSRequestResultListener;
import com.bravelor.spottoon.main.MainActivity;
import com.bravelor.spottoon.utils.SRFontUtils;
import com.bravelor.spottoon.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeToSpottonActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_welcome_to_spotton = null;
    private TextView txt_also = null;
    private TextView txt_user_code = null;
    private ImageButton btn_close = null;
    private Button btn_link_copy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_to_spotton);

        txt_welcome_to_spotton = (TextView) findViewById(R.id.txt_welcome_to_spotton);
        txt_also = (TextView) findViewById(R.id.txt_also);
        txt_user_code = (TextView) findViewById(R.id.txt_user_code);
        SRFontUtils.setFontBold(getApplicationContext(), txt_welcome_to_spotton);
        SRFontUtils.setFontBold(getApplicationContext(), txt_also);

        btn_close = (ImageButton) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        btn_link_copy = (Button) findViewById(R.id.btn_link_copy);
        btn_link_copy.setOnClickListener(this);

        // Progress is shown from here until one of the two callbacks dismisses it.
        requestInviteCopyUrl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close: {
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so back
                // from MainActivity does not return to this screen or the sign-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.btn_link_copy: {
                shareDialog(new ShareListener() {
                    @Override
                    public void onResult(String packageName, String resolveInfoName) {
                        invokeApplication(packageName, resolveInfoName);
                    }
                });
                break;
            }
        }
    }

    private void requestInviteCopyUrl() {
        showProgress();

        new RSHttpRequeter(getApplicationContext()).RequestInviteCopyUrl(new RSRequestResultListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // A missing or null inviteUrl leaves the displayed text unchanged.
                    if (!jsonObject.isNull("inviteUrl")) {
                        String inviteUrl = jsonObject.getString("inviteUrl");
                        txt_user_code.setText(inviteUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the progress hides even when reading the reply throws.
                    dismissProgress();
                }
            }

            @Override
            public void onError(JSONObject jsonObject) {
                dismissProgress();
            }
        });
    }

    private void invokeApplication(String packageName, String resolveInfoName) {
        String title = getString(R.string.str_invite_share_messag);
        // The shared link is read from the view, so it is the fetched invite URL only once the
        // request has filled it in.
        String link = txt_user_code.getText().toString();
        // No image is sent with the Facebook share.
        String imageUrl = null;
        // Any package name containing com.facebook takes the Facebook share route; every other app
        // gets a generic share aimed at that package and activity name.
        if (packageName.contains("com.facebook")) {
            ViewUtils.showFacebookShare(this, title, link, imageUrl);
        } else {
            ViewUtils.showShare(this, title, link, packageName, resolveInfoName);
        }
    }
}
