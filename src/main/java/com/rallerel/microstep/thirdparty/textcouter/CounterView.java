package com.rallerel.microstep.thirdparty.textcouter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvirix.weibuyundong.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A TextView that counts from the start value to the end value, adding the increment every time
 * interval (ms). Each value is shown between the prefix and the suffix.
 */
public class CounterView extends TextView {

    private String prefix;
    private String suffix;
    private long timeInterval;
    private float increment;
    private float startValue;
    private float endValue;
    private boolean formatText;
    private CounterType counterType;
    private Counter counter;

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CounterView);
        prefix = a.getString(R.styleable.CounterView_prefix);
        suffix = a.getString(R.styleable.CounterView_suffix);
        timeInterval = a.getInt(R.styleable.CounterView_timeInterval, 5);
        increment = a.getFloat(R.styleable.CounterView_incrementValue, 1);
        startValue = a.getFloat(R.styleable.CounterView_startValue, 0);
        endValue = a.getFloat(R.styleable.CounterView_endValue, 10);
        formatText = a.getBoolean(R.styleable.CounterView_formatText, false);
        counterType = CounterType.values()[a.getInt(R.styleable.CounterView_type, 0)];
        boolean autoStart = a.getBoolean(R.styleable.CounterView_autoStart, false);
        a.recycle();
        if (prefix == null) {
            prefix = "";
        }
        if (suffix == null) {
            suffix = "";
        }
        if (autoStart) {
            start();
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
        removeCallbacks(counter);
        counter = new Counter(this, startValue, endValue, timeInterval, increment);
        post(counter);
    }

    /**
     * Shows value: NUMBER as a whole number, DECIMAL and BOTH with two decimals (both grouped
     * by thousands when formatText is set).
     */
    void setCurrentTextValue(float value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(formatText);
        int decimals = counterType == CounterType.NUMBER ? 0 : 2;
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        String number = counterType == CounterType.NUMBER ? format.format((long) value) : format.format(value);
        setText(prefix + number + suffix);
    }
}
