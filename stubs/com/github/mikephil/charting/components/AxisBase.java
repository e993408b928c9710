// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): base of the chart's axes.
package com.github.mikephil.charting.components;

/**
 * Whether an axis draws its grid lines and labels.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;

    private boolean drawLabels = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }
}
