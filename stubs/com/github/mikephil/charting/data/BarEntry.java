// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): one bar.
package com.github.mikephil.charting.data;

/**
 * The value of one bar.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
