package com.rallerel.microstep.thirdparty.pullToRefresh;

import android.view.View;

/**
 * Exposes both the public and the internal way to set the empty view.
 */
public interface EmptyViewMethodAccessor {
	/**
	 * setEmptyView
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);
	/**
	 * setEmptyViewInternal
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
}
