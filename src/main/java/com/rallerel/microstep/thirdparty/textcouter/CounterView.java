/*
 * Shows a number counting toward an end value. start builds a Counter from the current start
 * value, end value, interval and increment, then posts it on this view; values come back through
 * setCurrentTextValue. The setters affect only the next start.
 */
package com.rallerel.microstep.thirdparty.textcouter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvirix.weibuyundong.R;

/**
 * A TextView that counts from the start value to the end value, adding the increment every time
 * interval (ms). Each value is shown as a whole number after the prefix.
 */
public class CounterView extends TextView {

    private String prefix;
    private long timeInterval;
    private float increment;
    private float startValue;
    private float endValue;
    private Counter counter;

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CounterView);
        prefix = a.getString(R.styleable.CounterView_prefix);
        a.recycle();
        // A missing prefix attribute becomes an empty string, so the text is just the number.
        if (prefix == null) {
            prefix = "";
        }
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Starts counting over from the start value, replacing a count still running.
     */
    public void start() {
        // Removes the previous Counter from this view's queue before posting a new one, so the old
        // one does not run again from the queue.
        removeCallbacks(counter);
        counter = new Counter(this, startValue, endValue, timeInterval, increment);
        post(counter);
    }

    void setCurrentTextValue(float value) {
        // The value is truncated toward zero, not rounded: 12.9 shows as the prefix followed by
        // 12.
        setText(prefix + (long) value);
    }
}
