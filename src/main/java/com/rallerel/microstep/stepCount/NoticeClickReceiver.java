/*
 * Opens the screen that matches a tapped notification action. Login is checked first, and a
 * logged-out user is sent to LoginActivity whatever the action. Otherwise the action string
 * selects MainActivity, MyPKActivity or SettingActivity. Each screen is started only if Global
 * reports that it is not already in front, and unknown actions do nothing.
 */
package com.rallerel.microstep.stepCount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallerel.microstep.main.account.LoginActivity;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.main.mine.MyPKActivity;
import com.rallerel.microstep.main.mine.SettingActivity;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.util.Utils;

public class NoticeClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {
        if (!Global.getInstance(mContext).isLogin()){
            Intent loginIntent = new Intent(mContext,LoginActivity.class);
            // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start an activity from it; every start in this method sets it.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(loginIntent);
            return;
        }
        if ("com.rallerel.microstep.util.ACTION_CLICK_NOTIFICATION_ITEM".equals(intent.getAction())) {
            if (!Global.getInstance(mContext).isMainFront()) {
                Intent mMain = new Intent(mContext, MainActivity.class);
                mMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mMain);
            }
        }else if ("com.rallerel.microstep.util.ACTION_CLICK_NOTIFICATION_PK".equals(intent.getAction())){
            if (!Global.getInstance(mContext).isPkFront()) {
                Intent mMyPk = new Intent(mContext, MyPKActivity.class);
                mMyPk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mMyPk);
            }
        }else if ("com.rallerel.microstep.util.ACTION_CLICK_NOTIFICATION_SETTING".equals(intent.getAction())){
            // Only the settings action collapses the status bar, and it does so before the
            // front-screen check.
            Utils.collapseStatusBar(mContext);
            if (!Global.getInstance(mContext).isSettingFront()) {
                Intent mSetting = new Intent(mContext, SettingActivity.class);
                mSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(mSetting);
            }
        }
    }
}
