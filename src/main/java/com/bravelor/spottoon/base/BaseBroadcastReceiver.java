/*
 * Reacts to the app's broadcast with the action "com.bravelor.spotton.SEND_BROAD_CAST", as
 * spelled, carrying code "E012". It first checks the "sign_in_activity_show" flag, and only when
 * that flag is false does it set it true, call removeAllPreferences on SignInData, and open
 * SignInActivity with SIGN_OUT set to true.
 */
package com.bravelor.spottoon.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravelor.spottoon.myaccount.sign.SignInActivity;
import com.bravelor.spottoon.myaccount.sign.SignInData;

public class BaseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.bravelor.spotton.SEND_BROAD_CAST")) {
            if(intent.getStringExtra("code").equals("E012")) {
                boolean isShow= SignInData.getPreferencesBoolean("sign_in_activity_show");
                if(!isShow){
                    SignInData.savePreferences("sign_in_activity_show",true);
                    SignInData.removeAllPreferences();
                    Intent i = new Intent(context, SignInActivity.class);
                    i.putExtra("SIGN_OUT", true);
                    // A receiver's context is not an activity, so Android needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
    }
}
