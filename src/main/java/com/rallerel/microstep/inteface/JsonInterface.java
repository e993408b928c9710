package com.rallerel.microstep.inteface;

import org.json.JSONObject;

/**
 * json解析接口
 * 
 */
public interface JsonInterface {

	/**
	 * 解析Json
	 * @param jsonObject json对象
	 * @param index  				  值
	 */
	void parse(JSONObject jsonObject, int index);
}
