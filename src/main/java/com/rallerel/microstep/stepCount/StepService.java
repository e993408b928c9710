/*
 * Counts steps in the background from accelerometer readings. onCreate registers the day-rollover
 * and close-service receivers and the EventBus subscription. The first onStartCommand acquires a
 * partial wake lock and feeds accelerometer readings into a StepDetector. Each reported step
 * increments the shared today count in Global, but only while Global.isNeedCallback() is true; it
 * then refreshes the notification, posts a STEP_COUNT event and periodically uploads through
 * ServiceHandle. onDestroy undoes the registrations.
 */
package com.rallerel.microstep.stepCount;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.rallerel.microstep.enums.NoticeType;
import com.rallerel.microstep.main.mine.model.NoticeModel;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class StepService extends Service {
    private EventBus eventBus;
    private Global global;
    private ServiceHandle serviceHandle;
    private Context mContext;
    /**
     * Guards initStepService so that repeated startService calls, each of which reaches
     * onStartCommand, neither acquire a second wake lock nor register the sensor listener again.
     */
    private boolean initialized = false;
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    private Sensor sensor;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        global = Global.getInstance(mContext);
        eventBus = EventBus.getDefault();
        registerReceiver(stepResetReceiver,new IntentFilter("com.rallerel.microstep.util.ACTION_TO_TOMORROW"));
        registerReceiver(receiver,new IntentFilter("com.rallerel.microstep.util.ACTION_CLOSE_SERVICE"));
        serviceHandle = new ServiceHandle(mContext, global, eventBus);
        eventBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!initialized) {
            initialized = true;
            initStepService();
        }
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // instance starts with initialized false and sets itself up again.
        return START_STICKY;
    }

    private void initStepService() {
        // 获取电源锁
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so that accelerometer
        // events keep arriving; it is released in onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        wakeLock.acquire();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        stepDetector = new StepDetector(global.isNeedCallback());
        // Sensitivity is taken from Global at start and can later be changed through onEvent.
        stepDetector.setSensitivity(global.getSensitivity());
        stepDetector.setListener(stepListener);
        // SENSOR_DELAY_FASTEST delivers readings as often as the hardware allows.
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        Utils.stepNotification(this, global.getTodayStepCount());
    }
    private StepDetector stepDetector;

    private StepListener stepListener = new StepListener() {
        @Override
        public void onStep() {
            // The count is read, incremented and written back through Global, and the new value is
            // read again for publishing.
            if (global.isNeedCallback()) {
                global.setTodayStepCount(global.getTodayStepCount() + 1);
                publishStepInfo(global.getTodayStepCount());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 发布消息
     */
    private void publishStepInfo(int todayStepCount) {
        Utils.stepNotification(this, todayStepCount);
        eventBus.post(new NoticeModel(NoticeType.STEP_COUNT, todayStepCount));
        // Uploads fire on exact multiples of SEND_COUNT_PER_STEPS: if it were 50, they would fire
        // at 50, 100 and 150 steps. The zero check excludes a count of 0, which would otherwise
        // match because 0 modulo any number is 0.
        if (todayStepCount != 0 && todayStepCount % Const.SEND_COUNT_PER_STEPS == 0) {
            serviceHandle.uploadStepCount();
        }
    }
    @Subscribe
    public void onEvent(NoticeModel noticeModel) {
        // This subscriber also receives the STEP_COUNT notices the service posts itself; only
        // SENSITIVITY notices are acted on.
        if (noticeModel.noticeType == NoticeType.SENSITIVITY){
            stepDetector.setSensitivity(noticeModel.rate);
        }
    }
    private BroadcastReceiver stepResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.rallerel.microstep.util.ACTION_TO_TOMORROW".equals(intent.getAction())) {
                // The day-rollover broadcast resets the count to 0, refreshes the notification and
                // posts the bare Integer count on the EventBus, not a NoticeModel.
                global.setTodayStepCount(0);
                Utils.stepNotification(StepService.this, global.getTodayStepCount());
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
               // stopSelf leads to onDestroy, which releases the wake lock and unregisters the
               // listener, the receivers and the EventBus subscription.
               stopSelf();
            }
        }
    };
    @Override
    public void onDestroy() {
        // Each release here pairs with a registration made in onCreate or initStepService.
        wakeLock.release();
        sensorManager.unregisterListener(stepDetector);
        unregisterReceiver(stepResetReceiver);
        unregisterReceiver(receiver);
        eventBus.unregister(this);
        super.onDestroy();
    }

}
