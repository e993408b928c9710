/*
 * Starts step counting when its broadcast arrives and chooses the source by hardware. If the
 * device reports both the step counter and the step detector features, SystemStepService is
 * started too and StepService gets callback=false. Otherwise StepService runs alone with
 * callback=true.
 */
package com.rallerel.microstep.stepCount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class ServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {
        Log.i("AAA", "收到广播，正在启动服务！");
        PackageManager packageManager = mContext.getPackageManager();
        boolean bCounter = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        boolean bDetector = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        Intent mStepService = new Intent(mContext, StepService.class);
        if (bCounter && bDetector){
            mContext.startService(new Intent(mContext,SystemStepService.class));
            mStepService.putExtra("callback",false);
        }else {
            mStepService.putExtra("callback",true);
        }
        // StepService is started in both branches; only its extra differs.
        mContext.startService(mStepService);
    }
}
