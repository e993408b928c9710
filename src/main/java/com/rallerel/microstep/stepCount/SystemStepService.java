/*
 * Counts steps from the hardware step detector sensor and is started alongside StepService when
 * the device has both step sensors. Setup happens in onCreate, so the wake lock and sensor
 * listener are set up once per instance, and onStartCommand only returns START_STICKY. Each
 * detector event increments the shared today count in Global, refreshes the notification, posts a
 * STEP_COUNT event and periodically uploads the count. Two receivers reset the count at day
 * rollover and stop the service, and onDestroy undoes the registrations.
 */
package com.rallerel.microstep.stepCount;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.rallerel.microstep.base.AsyncRequest;
import com.rallerel.microstep.enums.NoticeType;
import com.rallerel.microstep.main.mine.model.NoticeModel;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class SystemStepService extends Service implements SensorEventListener {

    private EventBus eventBus;
    private Global global;
    private Context mContext;
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    /**
     * Reused across uploads; each call overwrites the same keys.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        eventBus = EventBus.getDefault();
        initStepService();
        registerReceiver(stepResetReceiver,new IntentFilter("com.rallerel.microstep.util.ACTION_TO_TOMORROW"));
        registerReceiver(receiver,new IntentFilter("com.rallerel.microstep.util.ACTION_CLOSE_SERVICE"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void initStepService() {
        // global must be set before the stepNotification call below and before any sensor event
        // arrives, since onSensorChanged reads it.
        global = Global.getInstance(mContext);
        // 获取电源锁
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        wakeLock.acquire();
        // 初始化计步类 步数检测器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // TYPE_STEP_DETECTOR reports one event per step rather than a running total, so the
        // service keeps its own count in Global.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_FASTEST);
        Utils.stepNotification(this,global.getTodayStepCount());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The type check keeps out events from any other sensor; a value of 1 marks one step, and
        // any other value is ignored.
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            if (event.values[0] == 1) {//代表步行.
                global.setTodayStepCount(global.getTodayStepCount() + 1);
                publishStepInfo(global.getTodayStepCount());
            }
        }
    }


    /**
     * 发布消息
     */
    private void publishStepInfo(int todayStepCount) {
        Utils.stepNotification(this,todayStepCount);
        eventBus.post(new NoticeModel(NoticeType.STEP_COUNT, todayStepCount));
        // Same periodic rule as StepService: only nonzero exact multiples of SEND_COUNT_PER_STEPS
        // upload, so with 50 the 50th and 100th steps would send.
        if (todayStepCount != 0 && todayStepCount % Const.SEND_COUNT_PER_STEPS == 0) {
            uploadStepCount(todayStepCount);
        }
    }

    /**
     * Builds the same parameters as ServiceHandle.uploadStepCount but sends the count passed in
     * rather than rereading Global. It does nothing when the user is logged out.
     */
    private void uploadStepCount(int todayStepCount) {
        if (global.isLogin()) {
            params.put("x", 0);
            params.put("y", 0);
            params.put("count", todayStepCount);
            params.put("distance", todayStepCount);
            // costtime uses the same last_sent_time preference key as ServiceHandle, so it
            // measures the seconds since the last upload from either path. It is computed before
            // the key is rewritten and is 0 the first time.
            params.put("costtime", (System.currentTimeMillis() - SharePreManager.getLong("last_sent_time", System.currentTimeMillis())) / 1000);
            SharePreManager.setLong("last_sent_time", System.currentTimeMillis());
            params.put("token", global.getToken());
            params.put("imei", SharePreManager.getString("imei", ""));
            params.put("terminal", "android");
            new AsyncRequest(mContext, Const.BASE_URL+"position_update", params, null, null).doWork();
        }
    }
    private BroadcastReceiver stepResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.rallerel.microstep.util.ACTION_TO_TOMORROW".equals(intent.getAction())) {
                // Rollover resets the count to 0, refreshes the notification and posts the bare
                // Integer count, not a NoticeModel.
                global.setTodayStepCount(0);
                Utils.stepNotification(SystemStepService.this,global.getTodayStepCount());
                eventBus.post(global.getTodayStepCount());
            }
        }
    };
    /**
     * 停止服务的广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rallerel.microstep.util.ACTION_CLOSE_SERVICE")) {
                // stopSelf triggers onDestroy, which releases the wake lock and unregisters the
                // sensor listener and both receivers.
                stopSelf();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering this listener stops all of its sensor callbacks; the receivers registered
        // in onCreate are removed as well.
        wakeLock.release();
        sensorManager.unregisterListener(this);
        unregisterReceiver(stepResetReceiver);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Required by SensorEventListener; accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
