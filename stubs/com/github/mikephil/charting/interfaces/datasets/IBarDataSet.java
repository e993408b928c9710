// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): a set of bars as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Entries with their colours, read by the chart when it draws.
 */
public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** Colour of the bar at this index; the colours repeat when there are fewer than bars. */
    int getColor(int index);

    /** Colour of the value text at this index, repeating like {@link #getColor}. */
    int getValueTextColor(int index);

    /** Share of a bar's slot left empty, 0 to 1. */
    float getBarSpace();
}
