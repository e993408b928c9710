package com.rallerel.microstep.inteface;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * item点击事件接口
 * 
 */
public interface ItemViewInterface {

	/**
	 * 点击事件
	 * @param imageView   设置图片imageview控件
	 * @param textView    设置文字textview控件
	 * @param imageUrl    加载图片网址路径
	 * @param text        显示文字内容
	 * @param tag         值
	 * @param id		     textView控件id
	 */
	void click(ImageView imageView, TextView textView, String imageUrl,
			String text, String tag, int id ,int scrollYPostion);
}
