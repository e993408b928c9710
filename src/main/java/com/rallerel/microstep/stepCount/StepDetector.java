/*
 * Adapts the sysService detector to the stepCount StepListener. It owns one detector built with a
 * null Global, so that detector never filters samples itself, and needCallback, fixed at
 * construction, is the only gate.
 */
package com.rallerel.microstep.stepCount;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Detects steps in accelerometer samples with the sysService detector. Samples are ignored when
 * needCallback is false (the hardware counter is in use).
 */
public class StepDetector implements SensorEventListener {

    private final boolean needCallback;
    private final com.rallerel.microstep.sysService.StepDetector detector =
            new com.rallerel.microstep.sysService.StepDetector(null);

    public StepDetector(boolean needCallback) {
        this.needCallback = needCallback;
    }

    public void setSensitivity(float sensitivity) {
        detector.setSensitivity(sensitivity);
    }

    /**
     * Each call replaces the previous listener with a new wrapper that forwards onStep. The
     * listener passed in is not checked for null.
     */
    public void setListener(final StepListener listener) {
        detector.setListener(new com.rallerel.microstep.sysService.StepListener() {
            @Override
            public void onStep() {
                listener.onStep();
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (needCallback) {
            detector.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
