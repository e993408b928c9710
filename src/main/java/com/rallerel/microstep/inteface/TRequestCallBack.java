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
	 * @param obj  返回data数据
	 * @param next	返回next数据
	 * @param msg	返回msg数据
	 * @param b		       true 获取成功     false 获取失败
	 */
	void callBack(JSONObject obj,JSONArray next,String msg,boolean b);
}
