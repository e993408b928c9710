/*
 * Feeds every touch on a view to a GestureDetector and turns flings that travel mostly sideways
 * into calls to left or right; their return value becomes the fling result.
 */
package com.rallerel.microstep.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal flings: left() for a fling to the left, right() for one
 * to the right. Subclasses override them.
 */
public class GestureListener implements View.OnTouchListener {

    /**
     * Minimum horizontal travel, in pixels, between the down event and the up event.
     */
    private static final int MIN_DISTANCE = 50;
    private GestureDetector detector;

    public GestureListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true, so the view keeps receiving
                // the moves and the up event that a fling needs.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example: dx -80 with dy 30 calls left(); a dx of 40 is too short; dx 80 with dy
                // 100 is mostly vertical and is ignored.
                if (Math.abs(dx) > MIN_DISTANCE && Math.abs(dx) > Math.abs(dy)) {
                    return dx < 0 ? left() : right();
                }
                return false;
            }
        });
    }

    /** 向左滑动 */
    public boolean left() {
        return true;
    }

    /** 向右滑动 */
    public boolean right() {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
