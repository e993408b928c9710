package com.rallerel.microstep.inteface;

/**
 * 回调函数接口
 * 
 */
public interface CallBackInterface {

	/**
	 * 回调函数 
	 * @param flag 
	 * 			true 则返回
	 * 			false 不返回
	 * **/
	void callback(boolean flag);
}
