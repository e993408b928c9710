// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): a value axis.
package com.github.mikephil.charting.components;

/**
 * A value axis; its minimum is the data's lowest value (or 0) unless set.
 */
public class YAxis extends AxisBase {

    private float axisMinValue = Float.NaN;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** NaN when not set. */
    public float getAxisMinValue() {
        return axisMinValue;
    }
}
