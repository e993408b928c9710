// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): the x axis, one label per bar.
package com.github.mikephil.charting.components;

/**
 * The x axis: its labels are the chart data's x values.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
