/*
 * Turns raw accelerometer samples into onStep callbacks with a small state machine. Each sample
 * updates an exponential average of the magnitude, aboveThreshold records whether the current peak
 * was already counted, and lastStepTime enforces the spacing. The listener runs on whatever thread
 * delivers the sensor events.
 */
package com.rallerel.microstep.sysService;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.rallerel.microstep.readwrite.Global;

/**
 * Detects steps in TYPE_ACCELEROMETER samples. A step is the magnitude of acceleration rising
 * more than the threshold above its slow running average (gravity), at least MIN_STEP_INTERVAL
 * after the previous step; the magnitude must fall back below the average before the next one.
 * The threshold is gravity / sensitivity, so a higher sensitivity counts gentler steps.
 */
public class StepDetector implements SensorEventListener {

    /**
     * 250 ms in the nanosecond units of SensorEvent.timestamp, which caps counting at four steps a
     * second.
     */
    private static final long MIN_STEP_INTERVAL_NS = 250_000_000L;
    /**
     * Weight of each sample in the running average.
     */
    private static final float AVERAGE_WEIGHT = 0.01f;

    private final Global global;
    private StepListener listener;
    /**
     * Stays 0 until setSensitivity runs, and in that case any rise above the average counts as a
     * crossing.
     */
    private float threshold;
    private float average = SensorManager.GRAVITY_EARTH;
    private boolean aboveThreshold;
    /**
     * Starts one interval in the past, so a first step at timestamp 0 or later already passes the
     * spacing check.
     */
    private long lastStepTime = -MIN_STEP_INTERVAL_NS;

    /**
     * Samples are ignored while global says the hardware counter is in use (isNeedCallback false);
     * a null global never ignores them.
     */
    public StepDetector(Global global) {
        this.global = global;
    }

    /**
     * Takes effect from the next sample.
     */
    public void setSensitivity(float sensitivity) {
        // Example: a sensitivity of 2 gives a threshold of about 4.9 m/s². A sensitivity of 0
        // gives infinity under float division, so no step is ever counted.
        threshold = SensorManager.GRAVITY_EARTH / sensitivity;
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || (global != null && !global.isNeedCallback())) {
            return;
        }
        float[] v = event.values;
        float magnitude = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        // The rise is taken against the average before this sample is folded in, so a spike is not
        // partly cancelled by itself.
        float rise = magnitude - average;
        average += (magnitude - average) * AVERAGE_WEIGHT;
        if (!aboveThreshold && rise > threshold) {
            aboveThreshold = true;
            // A crossing that comes too soon still sets aboveThreshold, so the magnitude must drop
            // back below the average before another step can count.
            if (event.timestamp - lastStepTime >= MIN_STEP_INTERVAL_NS) {
                lastStepTime = event.timestamp;
                if (listener != null) {
                    listener.onStep();
                }
            }
        } else if (aboveThreshold && rise < 0) {
            aboveThreshold = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
