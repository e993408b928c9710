package com.rallerel.microstep.thirdparty;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvirix.weibuyundong.R;

/**
 * A seek bar drawn as an arc from start_angle clockwise to end_angle (a full circle when they are
 * equal), with a pointer at the current progress (0..max). Touching near the arc moves the
 * pointer; with lock_enabled a drag cannot wrap from one end of the arc to the other.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {

        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();
    private final float pointerRadius;
    private final float minTouchDistance;
    private final float startAngle;
    private final float totalDegrees;
    private final boolean lockEnabled;
    private int max;
    private int progress;
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar);
        max = Math.max(1, a.getInt(R.styleable.CircularSeekBar_max, 100));
        progress = Math.max(0, Math.min(max, a.getInt(R.styleable.CircularSeekBar_progress, 0)));
        lockEnabled = a.getBoolean(R.styleable.CircularSeekBar_lock_enabled, true);
        startAngle = a.getFloat(R.styleable.CircularSeekBar_start_angle, 270);
        float sweep = ((a.getFloat(R.styleable.CircularSeekBar_end_angle, 270) - startAngle) % 360 + 360) % 360;
        totalDegrees = sweep == 0 ? 360 : sweep;
        pointerRadius = a.getDimension(R.styleable.CircularSeekBar_pointer_radius, 7 * density);
        initPaint(circlePaint, a.getColor(R.styleable.CircularSeekBar_circle_color, Color.DKGRAY),
                a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width, 5 * density));
        initPaint(progressPaint, a.getColor(R.styleable.CircularSeekBar_circle_progress_color, Color.argb(235, 74, 138, 255)),
                circlePaint.getStrokeWidth());
        pointerPaint.setColor(a.getColor(R.styleable.CircularSeekBar_pointer_color, Color.argb(235, 74, 138, 255)));
        a.recycle();
        minTouchDistance = 24 * density;
    }

    private static void initPaint(Paint paint, int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the pointer to progress (kept within 0..max) and reports a change as not from the user.
     */
    public void setProgress(int progress) {
        updateProgress(Math.max(0, Math.min(max, progress)), false);
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        if (newProgress == progress) {
            return;
        }
        progress = newProgress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f
                - Math.max(circlePaint.getStrokeWidth() / 2, pointerRadius);
        circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float progressDegrees = totalDegrees * progress / max;
        canvas.drawArc(circleRect, startAngle, totalDegrees, false, circlePaint);
        canvas.drawArc(circleRect, startAngle, progressDegrees, false, progressPaint);
        double pointerAngle = Math.toRadians(startAngle + progressDegrees);
        float radius = circleRect.width() / 2;
        canvas.drawCircle(circleRect.centerX() + radius * (float) Math.cos(pointerAngle),
                circleRect.centerY() + radius * (float) Math.sin(pointerAngle), pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - circleRect.centerX();
        float y = event.getY() - circleRect.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float tolerance = Math.max(minTouchDistance, pointerRadius);
                if (Math.abs(Math.hypot(x, y) - circleRect.width() / 2) > tolerance) {
                    return false;
                }
                tracking = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    moveTo(x, y);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the progress of the point (x, y) relative to the centre. A point in the gap of a
     * partial arc snaps to the nearer end.
     */
    private void moveTo(float x, float y) {
        float degrees = (((float) Math.toDegrees(Math.atan2(y, x)) - startAngle) % 360 + 360) % 360;
        if (degrees > totalDegrees) {
            degrees = degrees - totalDegrees < 360 - degrees ? totalDegrees : 0;
        }
        int newProgress = Math.round(degrees / totalDegrees * max);
        if (lockEnabled && Math.abs(newProgress - progress) > max / 2) {
            // Crossing the start point: stay at the end the pointer was near.
            newProgress = progress > max / 2 ? max : 0;
        }
        updateProgress(newProgress, true);
    }
}
