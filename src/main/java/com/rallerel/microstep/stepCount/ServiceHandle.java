/*
 * Uploads today's step count from Global to the position_update endpoint when the user is logged
 * in. Each upload is stamped with the seconds elapsed since the previous one.
 */
package com.rallerel.microstep.stepCount;

import android.content.Context;

import com.rallerel.microstep.base.AsyncRequest;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Const;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ServiceHandle {
    private Context mContext;
    /**
     * Reused across calls; each upload overwrites the same keys.
     */
    private HashMap<String, Object> params = new HashMap<>();
    private Global global;

    public ServiceHandle(Context mContext, Global global, EventBus eventBus) {
        this.mContext = mContext;
        this.global = global;
    }
    /**
     * 上传步数，costtime 以秒为单位
     */
    public void uploadStepCount() {
        if (global.isLogin()) {
            params.put("x", 0);
            params.put("y", 0);
            params.put("count", global.getTodayStepCount());
            params.put("distance", global.getTodayStepCount());
            // costtime is read before last_sent_time is overwritten; reversing the two steps would
            // make it near zero. On the first upload the stored default is the current time,
            // giving 0; a previous upload 90000 ms earlier gives 90.
            params.put("costtime", (System.currentTimeMillis() - SharePreManager.getLong("last_sent_time", System.currentTimeMillis())) / 1000);
            SharePreManager.setLong("last_sent_time", System.currentTimeMillis());
            params.put("token", global.getToken());
            // The imei saved in preferences is sent, or an empty string if none was saved.
            params.put("imei", SharePreManager.getString("imei", ""));
            params.put("terminal", "android");
            new AsyncRequest(mContext, Const.BASE_URL + "position_update", params, null, null).doWork();
        }
    }

}
