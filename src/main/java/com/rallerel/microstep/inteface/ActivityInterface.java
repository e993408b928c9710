package com.rallerel.microstep.inteface;

/**
 * 基类接口
 * 
 */
public interface ActivityInterface {

	/** onCreate初始化控件view执行事件  **/
	void initViewAfterOnCreate();

	/** onCreate初始化数据执行事件 **/
	void initDataAfterOnCreate();
}
