// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): base of the chart's axes and legend.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Whether a component is shown and the colour of its text.
 */
public abstract class ComponentBase {

    private boolean enabled = true;

    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
