// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): the x axis, one label per bar.
package com.github.mikephil.charting.components;

/**
 * The x axis: its labels are the chart data's x values, drawn below the bars.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Ignored, so labels stay below, while MPAndroidChart's default is TOP.
     */
    public void setPosition(XAxisPosition position) {
    }
}
