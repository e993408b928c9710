/*
 * Callback fired once for each detected step; StepService registers one with its StepDetector.
 */
package com.rallerel.microstep.stepCount;

public interface StepListener {
    void onStep();
}
