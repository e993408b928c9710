// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): a set of bars with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Collections;
import java.util.List;

/**
 * Bars, their colours and the colours of their value texts.
 */
public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> entries;

    private float barSpace = 0.15f;

    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    private List<Integer> valueTextColors = Collections.singletonList(Color.BLACK);

    /**
     * The label is dropped, while MPAndroidChart keeps it as the set's name in the legend.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    /** @param percent share of a bar's slot left empty, 0 to 100 */
    public void setBarSpacePercent(float percent) {
        barSpace = percent / 100f;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColors(List<Integer> colors) {
        this.valueTextColors = colors;
    }

    /** Bars are not highlighted: the chart takes no touch. */
    public void setHighlightEnabled(boolean enabled) {
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public int getValueTextColor(int index) {
        return valueTextColors.get(index % valueTextColors.size());
    }

    @Override
    public float getBarSpace() {
        return barSpace;
    }
}
