package com.rallerel.microstep.thirdparty.photoview.gestures;

import android.view.MotionEvent;

/**
 * Takes MotionEvents in and reports whether a scale or drag is in progress.
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    /**
     * Allows setting custom {@link OnGestureListener}
     * @param listener - Domain implementation of listener
     */
    void setOnGestureListener(OnGestureListener listener);
}
