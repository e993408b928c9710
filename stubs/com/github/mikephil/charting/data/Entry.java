// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): one value of a data set.
package com.github.mikephil.charting.data;

/**
 * A value at an x index (the position of its label in the chart data's x values).
 */
public class Entry {

    private final float val;

    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
