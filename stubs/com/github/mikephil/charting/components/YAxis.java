// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): a value axis.
package com.github.mikephil.charting.components;

/**
 * A value axis and its minimum.
 */
public class YAxis extends AxisBase {

    private float axisMinValue;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }
}
