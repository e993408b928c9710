/*
 * Sends today's step total to the server's position_update endpoint, together with the stored
 * coordinates, token and device id, and resets the total when the reply asks for it.
 */
package com.rallerel.microstep.sysService;

import android.content.Context;

import com.rallerel.microstep.base.AsyncRequest;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Const;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceHandle {



	private Context mContext;
	private Global global;
	private HashMap<String, Object> params = new HashMap<>();

	public ServiceHandle(Context context, Global global, EventBus eventBus){
		this.mContext = context;
		this.global = global;
	}

	//发送步数到服务器
	public void uploadStepCount(){
		if (global.isLogin()){
			params.put("x",SharePreManager.getString("longitude",""));
			params.put("y",SharePreManager.getString("latitude",""));
			params.put("count", global.getTodayStepCount());
			params.put("distance", global.getTodayStepCount());
			// Seconds since the previous upload. On the first upload no time is stored, so the
			// default equals the current time and the value is 0, while a stamp 90000 ms old gives
			// 90.
			params.put("costtime", (System.currentTimeMillis()-SharePreManager.getLong("last_sent_time", System.currentTimeMillis()))/1000);
			SharePreManager.setLong("last_sent_time", System.currentTimeMillis());
			params.put("token", global.getToken());
			params.put("imei", SharePreManager.getString("uuid",""));
			params.put("terminal", "android");
			AsyncRequest request = new AsyncRequest(mContext, Const.BASE_URL+"position_update",params, null, new TRequestCallBack() {
				@Override
				public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean flag) {
					if (flag){
						// Only a successful reply whose clear field is 1 sets the day's total back
						// to zero; optInt yields 0 for a missing field, so no reset happens then.
						if (jData.optInt("clear") == 1){
							global.setTodayStepCount(0);
						}
					}
				}
			});
			request.doWork();
		}
	}
}
