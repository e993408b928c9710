/*
 * Receives drag offsets, fling velocities and scale factors with their focus point from a gesture
 * detector.
 */
package com.rallerel.microstep.thirdparty.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
