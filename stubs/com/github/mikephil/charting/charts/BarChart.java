// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting): a bar chart. A plain View that keeps the
// data and drawing settings it is given and draws one bar per entry, with its value and the x labels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bars grow up from the left axis' minimum, with their values above them and the x labels below;
 * each bar sits in its x label's slot. Several data sets are drawn over each other.
 */
public class BarChart extends View {

    private final XAxis xAxis = new XAxis();

    private final YAxis axisLeft = new YAxis();

    private final YAxis axisRight = new YAxis();

    private final Legend legend = new Legend();

    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;

    /** Values are written only while the entries are fewer than this. */
    private int maxVisibleValueCount = 100;

    /** Share of the bars' height shown, animated by {@link #animateY}. */
    private float phaseY = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The chart takes no touch, so drag, scale and zoom settings change nothing. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Bars get no shadow, and values are written above them. */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * The flag is ignored, while MPAndroidChart with false writes the values inside the bar tops.
     */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    /** No description is drawn. */
    public void setDescription(String description) {
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without data, while MPAndroidChart writes a no-data message.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float textSize = data.getValueTextSize() * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float top = textSize * 1.5f;
        float bottom = getHeight() - (labels ? textSize * 1.5f : 0);
        float slot = getWidth() / (float) data.getXVals().size();

        // Only the left axis' minimum is read: neither y axis nor the legend is drawn, while
        // MPAndroidChart draws both axes' labels and the legend by default.
        float min = axisLeft.getAxisMinValue();
        float max = min;
        int entryCount = 0;
        for (IBarDataSet set : data.getDataSets()) {
            entryCount += set.getEntryCount();
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        }
        float range = max > min ? max - min : 1f;

        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            for (int i = 0; i < data.getXVals().size(); i++) {
                canvas.drawLine(slot * (i + 0.5f), top, slot * (i + 0.5f), bottom, paint);
            }
        }
        ValueFormatter formatter = data.getValueFormatter();
        for (int d = 0; d < data.getDataSets().size(); d++) {
            IBarDataSet set = data.getDataSets().get(d);
            float half = slot * (1f - set.getBarSpace()) / 2f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float center = slot * (entry.getXIndex() + 0.5f);
                float barTop = bottom - (entry.getVal() - min) / range * (bottom - top) * phaseY;
                paint.setColor(set.getColor(i));
                canvas.drawRect(center - half, barTop, center + half, bottom, paint);
                if (entryCount < maxVisibleValueCount) {
                    String text = formatter.getFormattedValue(entry.getVal(), entry, d, viewPortHandler);
                    paint.setColor(set.getValueTextColor(i));
                    canvas.drawText(text, center, barTop - textSize / 2, paint);
                }
            }
        }
        if (labels) {
            paint.setColor(xAxis.getTextColor());
            float y = getHeight() - textSize / 3;
            for (int i = 0; i < data.getXVals().size(); i++) {
                canvas.drawText(data.getXVals().get(i), slot * (i + 0.5f), y, paint);
            }
        }
    }
}
