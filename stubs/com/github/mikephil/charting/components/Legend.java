// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): the chart's legend.
package com.github.mikephil.charting.components;

/**
 * The legend naming the data sets. This stand-in does not draw it.
 */
public class Legend extends ComponentBase {
}
