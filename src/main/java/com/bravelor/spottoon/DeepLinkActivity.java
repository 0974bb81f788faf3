package com.bravelor.spottoon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravelor.spottoon.main.MainActivity;

public class DeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        setTitle("Deep link activity");

        Intent intent = getIntent();

        String action = intent.getAction();
        Uri data = intent.getData();

        // TextUtils.equals accepts null, so an intent with no action, or any other action, skips
        // openUrl and just shows the layout.
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            openUrl(data);
        }
    }

    private void openUrl(Uri uri) {
        String deepLink = uri.toString();

        if (deepLink.startsWith("spottoon://")) {
            Intent intent = null;
            boolean isSuccess = true;
            String[] separated = deepLink.split("\\?");
            String firstString = separated[0];
            String lastString = "";
            if (separated.length>1)
                lastString = separated[1];

            if ("spottoon://main".equals(firstString)) {
                //메인 진입
                intent = new Intent(DeepLinkActivity.this, MainActivity.class);
                intent.putExtra("deepLink", "MainFragment");
            }else if ("spottoon://main/sub".equals(firstString)){
                //메인 서브 진입
                if (lastString.startsWith("list")){

                    // Uses the same "MainFragment" target as the plain main route; only the extra
                    // "sub" query text differs, and it must begin with "list".
                    intent = new Intent(DeepLinkActivity.this, MainActivity.class);
                    intent.putExtra("deepLink", "MainFragment");
                    intent.putExtra("sub", lastString);
                } else{
                    isSuccess = false;
                }
            }else if ("spottoon://library".equals(firstString)){
                //내서재 진입
                if (lastString.startsWith("tab")){
                    intent = new Intent(DeepLinkActivity.this, MainActivity.class);
                    intent.putExtra("deepLink", "MyLibraryFragment");
                    intent.putExtra("sub", lastString);
                } else{
                    isSuccess = false;
                }
            }else if ("spottoon://profile/goldenkeys".equals(firstString)){
                //프로파일 골든키 진입
                intent = new Intent(DeepLinkActivity.this, MainActivity.class);
                // Both profile routes use the "mMyAccountFragment" key as written and differ only
                // in a fixed "sub" value; any query text is ignored.
                intent.putExtra("deepLink", "mMyAccountFragment");
                intent.putExtra("sub", "goldenkeys");

            }else if ("spottoon://profile/notices".equals(firstString)){
                //프로파일 공지사항 진입
                intent = new Intent(DeepLinkActivity.this, MainActivity.class);
                intent.putExtra("deepLink", "mMyAccountFragment");
                intent.putExtra("sub", "notices");

            }else if ("spottoon://title".equals(firstString)){
                //해당타이틀 회차리스트 (여기서는 처리하지 않음)
                isSuccess = false;
            }else if ("spottoon://title/episode".equals(firstString)){
                //해당 에피소드 페이지북 (여기서는 처리하지 않음)
                isSuccess = false;
            }else if ("spottoon://facebook_homepage".equals(firstString)){
                //페북 스쿤 홈페이지 접속
                intent = new Intent(Intent.ACTION_VIEW);
                // Hands the web address to whatever app handles ACTION_VIEW for it, instead of
                // opening a screen inside this app.
                Uri u = Uri.parse("https://www.facebook.com/spottoon");
                intent.setData(u);
            }else if ("spottoon://instagram_homepage".equals(firstString)){
                //인스타 스쿤 홈페이지 접속
                intent = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse("https://www.instagram.com/spottoon_official");
                intent.setData(u);
            }else if ("spottoon://twitter_homepage".equals(firstString)){
                //트위터 스쿤 홈페이지 접속
                intent = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse("https://twitter.com/spottoon");
                intent.setData(u);
            } else {
                isSuccess = false;
            }if(isSuccess){
                // When isSuccess is false, no intent is started and this activity is not finished.
                startActivity(intent);
                finish();
            }
        }
    }
}
