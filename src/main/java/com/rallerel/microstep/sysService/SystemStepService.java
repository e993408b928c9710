/*
 * Counts steps with the hardware step-detector sensor. onCreate takes a partial wake lock and
 * registers this service for step-detector events, and each of these adds one to the day's total
 * in Global while a user is logged in. Each new total updates the notification and is posted on
 * the EventBus. At every multiple of SEND_COUNT_PER_STEPS the total is also sent to the server's
 * position_update endpoint, whose reply can reset it to zero. The service stops itself on the
 * close-service broadcast.
 */
package com.rallerel.microstep.sysService;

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
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.model.NoticeModel;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemStepService extends Service implements SensorEventListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Global global;
    private Context mContext;
    private EventBus eventBus;
    private HashMap<String, Object> params = new HashMap<>();
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;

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
        eventBus = EventBus.getDefault();
        // Setup runs in onCreate rather than onStartCommand, so repeated start requests do not
        // register the sensor again; START_STICKY below asks the system to recreate the service if
        // it is killed.
        initStepService();
        registerReceiver(receiver, new IntentFilter("com.rallerel.microstep.util.ACTION_CLOSE_SERVICE"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * 初始化计步相关信息
     */
    private void initStepService(){
        global = Global.getInstance(mContext);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        wakeLock.acquire();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), SensorManager.SENSOR_DELAY_FASTEST);

    }

    //计步，只有开始登录状态才会进行计算
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR){
            // The step-detector sensor reports the value 1 for a detected step, so each event
            // carrying 1 adds one step, but only while logged in.
            if (event.values[0] == 1 && global.isLogin()){
                global.setTodayStepCount(global.getTodayStepCount()+1);
                publishStepInfo(global.getTodayStepCount());
            }
        }
    }

    private void publishStepInfo (int stepCount){
        Utils.stepNotification(this, stepCount);
        eventBus.post(new NoticeModel(NoticeType.STEP_COUNT,stepCount));
        // Zero never uploads. With the constant N, totals N, 2N and so on trigger an upload, and
        // totals in between do not.
        if(stepCount != 0 && stepCount%Const.SEND_COUNT_PER_STEPS ==0 ){
            uploadStepCount(stepCount);
        }
    }


    //发送步数到服务器
    private void uploadStepCount(int stepCount){
        if (global.isLogin()){
            params.put("x",SharePreManager.getString("longitude",""));
            params.put("y",SharePreManager.getString("latitude",""));
            // The total passed in is sent rather than re-read from Global, so the uploaded count
            // matches the total that triggered the upload.
            params.put("count", stepCount);
            params.put("distance", stepCount);
            // Seconds since the upload time stored under last_sent_time. With no stored time the
            // default is the current time, giving 0, and a stamp 45000 ms old gives 45; the stamp
            // is then moved to now.
            params.put("costtime", (System.currentTimeMillis()-SharePreManager.getLong("last_sent_time", System.currentTimeMillis()))/1000);
            SharePreManager.setLong("last_sent_time", System.currentTimeMillis());
            params.put("token", global.getToken());
            params.put("imei", SharePreManager.getString("uuid",""));
            params.put("terminal", "android");
            AsyncRequest request = new AsyncRequest(mContext, Const.BASE_URL+"position_update",params, null, new TRequestCallBack() {
                @Override
                public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean flag) {
                    if (flag){
                        // Only a successful reply whose clear field is 1 resets the day's total;
                        // optInt gives 0 for a missing field.
                        if (jData.optInt("clear") == 1){
                            global.setTodayStepCount(0);
                        }
                    }
                }
            });
            request.doWork();
        }

    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onDestroy() {
        wakeLock.release();
        sensorManager.unregisterListener(this);
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
