/*
 * Starts step counting when its broadcast arrives: StepService is started in every case, and
 * SystemStepService is started first only when the device reports both the step-counter and the
 * step-detector hardware features. The "callback" extra given to StepService is false in that case
 * and true otherwise.
 */
package com.rallerel.microstep.sysService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class ServiceBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context mContext, Intent intent) {
		Log.i("AAA" , "收到广播，正在启动服务！");

		//初始化计步
		PackageManager packageManager = mContext.getPackageManager();
		boolean counterSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
		boolean detectorSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);

		Intent stepCounterIntent = new Intent(mContext, StepService.class);
		if (counterSensor && detectorSensor){
			Intent systemService = new Intent(mContext, SystemStepService.class);
			mContext.startService(systemService);
			stepCounterIntent.putExtra("callback", false);
		}else {
			stepCounterIntent.putExtra("callback", true);
		}
		mContext.startService(stepCounterIntent);
	}

}
