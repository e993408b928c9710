// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): the chart's drawing area, handed to value formatters.
package com.github.mikephil.charting.utils;

/**
 * The area the chart draws its data in. This stand-in keeps no state: the chart always shows all
 * of its data.
 */
public class ViewPortHandler {
}
