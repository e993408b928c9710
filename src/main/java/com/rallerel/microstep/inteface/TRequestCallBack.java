package com.rallerel.microstep.inteface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * http请求返回数据回调接口
 * 
 */
public interface TRequestCallBack {

	/**
	 * 请求的回调函数
	 * @param jData  返回data数据
	 * @param jArray	返回next数据
	 * @param msg	返回msg数据
	 * @param isSuccess	       true 获取成功     false 获取失败
	 */
	void callBack(JSONObject jData,JSONArray jArray,String msg,boolean isSuccess);
}
