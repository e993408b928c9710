/*
 * Counts steps in software from the accelerometer. On its first start command it takes a partial
 * wake lock and feeds fast accelerometer events to a StepDetector, whose StepListener adds one to
 * the day's total kept in Global. Each new total updates the notification, is posted on the
 * EventBus, and triggers a server upload through ServiceHandle at every multiple of
 * SEND_COUNT_PER_STEPS. Sensitivity changes arrive as EventBus notices, and the service stops
 * itself on the close-service broadcast.
 */
package com.rallerel.microstep.sysService;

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

/**
 * 计步service
 */
public class StepService extends Service {


    private ServiceHandle serviceHandle;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private PowerManager.WakeLock wakeLock;
    private StepDetector stepDetector;
    private Sensor sensor;
    private SensorManager sensorManager;
    private EventBus eventBus;
    private Global global;
    private Context mContext;
    private boolean initialized = false;

    //计步回调，每一步都进行处理
    private StepListener stepListener = new StepListener() {
        @Override
        public void onStep() {
            // Steps are only counted while Global reports that callback counting is needed;
            // otherwise detected steps are dropped.
            if (global.isNeedCallback()){
                global.setTodayStepCount(global.getTodayStepCount()+1);
                publishStepInfo(global.getTodayStepCount());
            }
        }
    };

    //停止service广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rallerel.microstep.util.ACTION_CLOSE_SERVICE")){
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        this.global = Global.getInstance(mContext);
        this.eventBus = EventBus.getDefault();
        registerReceiver(receiver, new IntentFilter("com.rallerel.microstep.util.ACTION_CLOSE_SERVICE"));
        serviceHandle = new ServiceHandle(mContext, this.global, this.eventBus);
        eventBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call, so the flag keeps the wake lock and
        // sensor listener from being acquired and registered more than once. START_STICKY asks the
        // system to recreate the service after it is killed.
        if(!initialized){
            initialized = true;
            initStepService();
        }
        return START_STICKY;
    }



    /**
     * 初始化计步相关信息
     */
    private void initStepService(){
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Keeps the CPU on so accelerometer events keep arriving; it is held
        // until onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        wakeLock.acquire();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        stepDetector=new StepDetector(this.global);
        stepDetector.setSensitivity(this.global.getSensitivity());
        stepDetector.setListener(stepListener);
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void publishStepInfo (int stepCount){
        Utils.stepNotification(this, stepCount);
        eventBus.post(new NoticeModel(NoticeType.STEP_COUNT,stepCount));
        // Zero never uploads. With the constant N, totals N, 2N, 3N and so on upload, while any
        // total in between does not.
        if(stepCount != 0 && stepCount%Const.SEND_COUNT_PER_STEPS == 0){
            serviceHandle.uploadStepCount();
        }
    }


    @Subscribe
    public void onEvent(NoticeModel model){
        if (model.noticeType == NoticeType.SENSITIVITY){
            stepDetector.setSensitivity(model.rate);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate and initStepService set up: the wake lock, the sensor listener, the
        // close receiver and the EventBus registration.
        wakeLock.release();
        sensorManager.unregisterListener(stepDetector);
        unregisterReceiver(receiver);
        eventBus.unregister(this);
        super.onDestroy();
    }

}
