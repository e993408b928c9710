package com.rallerel.microstep.inteface;

/**
 * 点击选取的文字及索引接口
 * 
 */
public interface IndexInteface {

	/**
	 * 点击回调
	 * @param index 索引
	 * @param text  文字
	 */
	void callBack(int index, String text);
}
