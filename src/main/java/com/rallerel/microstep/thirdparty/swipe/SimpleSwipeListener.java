/*
 * Empty SwipeListener implementation, so a caller can override only onOpen or only onClose.
 */
package com.rallerel.microstep.thirdparty.swipe;

/**
 * A SwipeListener that does nothing; override only the calls needed.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
