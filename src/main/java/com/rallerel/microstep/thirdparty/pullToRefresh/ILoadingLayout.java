package com.rallerel.microstep.thirdparty.pullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Sets the labels, typeface, and drawable of a pull-to-refresh loading layout. There is one label
 * each for pulling, releasing, and refreshing, plus a last-updated line.
 */
public interface ILoadingLayout {
	
	/**
	 * setPullLabel
	 * @param pullLabel
	 */
	public void setPullLabel(CharSequence pullLabel);
	/**
	 * setRefreshingLabel
	 * @param refreshingLabel
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);
	/**
	 * setReleaseLabel
	 * @param releaseLabel
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	/**
	 * setTextTypeface
	 * @param tf
	 */
	public void setTextTypeface(Typeface tf);
	/**
	 * setLoadingDrawable
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	/**
	 * setLastUpdatedLabel
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);
}
