/*
 * Hosts one BannerFragment built from the intent's "Banner" NewReleaseData and its "Content" JSON
 * array string. The parsed array is attached to the data as contentData before the fragment is
 * made. If there is no NewReleaseData, the activity closes.
 */
package com.bravelor.spottoon.main.newrelease;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bravelor.spottoon.R;
import com.bravelor.spottoon.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;


public class BannerActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        // On recreation the restored BannerFragment is kept, so no second one is added.
        if(savedInstanceState != null){
            return;
        }
        NewReleaseData newReleaseData = null;
        JSONArray jsonArray = null;
        Intent intent = getIntent();
        if(intent != null){
            newReleaseData = (NewReleaseData)intent.getSerializableExtra("Banner");
            try {
                // A "Content" string that is not a JSON array calls finish.
                jsonArray = new JSONArray(intent.getStringExtra("Content"));
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }

        }
        if(newReleaseData != null){
            FragmentManager fm = getSupportFragmentManager();
            // Set before newInstance so the fragment's argument carries the rows it lists.
            newReleaseData.contentData = jsonArray;
            BannerFragment fragment = BannerFragment.newInstance(newReleaseData);
            FragmentTransaction ft = fm.beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit. With addToBackStack,
            // Back reverses the add using the last two.
            ft.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
            ft.add(R.id.activity_banner_layout_base, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
        else{
            finish();
        }
    }
}
