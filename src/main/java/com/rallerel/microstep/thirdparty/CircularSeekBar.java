/*
 * A custom View that holds an integer progress, fits a circle inside its padding whenever its size
 * changes, and draws a track, a progress arc and a pointer dot from that state. Touch positions
 * are mapped back to progress. Both setProgress and drags go through updateProgress, which redraws
 * and notifies the listener only when the value actually changes. Tracking starts only on a down
 * event near the ring. After that, moves and the final up are consumed.
 */
package com.rallerel.microstep.thirdparty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a full circle from the top clockwise, with a pointer at the current progress
 * (0..MAX). Touching near the circle moves the pointer; a drag cannot wrap from one end to the
 * other.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {

        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    /**
     * Progress is an integer share of a full turn, so each unit is 3.6 degrees.
     */
    private static final int MAX = 100;
    /**
     * Canvas angles run clockwise from the positive x axis, so 270 is twelve o'clock.
     */
    private static final float START_ANGLE = 270;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();
    private final float pointerRadius;
    /**
     * 24dp: a down event this far from the ring still grabs it.
     */
    private final float minTouchDistance;
    private int progress;
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pointerRadius = 7 * density;
        initPaint(circlePaint, Color.DKGRAY, 5 * density);
        initPaint(progressPaint, Color.argb(235, 74, 138, 255), circlePaint.getStrokeWidth());
        pointerPaint.setColor(Color.argb(235, 74, 138, 255));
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
     * Moves the pointer to progress (kept within 0..MAX) and reports a change as not from the user.
     */
    public void setProgress(int progress) {
        updateProgress(Math.max(0, Math.min(MAX, progress)), false);
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        // Equal values return early, so setting the current progress neither redraws nor calls the
        // listener.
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
        // The radius is shrunk by the larger of half the stroke and the pointer radius, so neither
        // the ring nor the dot is clipped at the edge. Example: 200px of content at density 2 has
        // a 10px stroke and a 14px pointer, which gives 100 - 14 = 86px.
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f
                - Math.max(circlePaint.getStrokeWidth() / 2, pointerRadius);
        circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float progressDegrees = 360f * progress / MAX;
        canvas.drawArc(circleRect, START_ANGLE, 360, false, circlePaint);
        canvas.drawArc(circleRect, START_ANGLE, progressDegrees, false, progressPaint);
        // The pointer sits at the end of the progress arc. Cosine and sine of the same canvas
        // angle give its position because y grows downwards.
        double pointerAngle = Math.toRadians(START_ANGLE + progressDegrees);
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
                // Accepts a band of the tolerance on either side of the ring. Touches at the
                // centre or far outside return false, so they are not consumed here.
                float tolerance = Math.max(minTouchDistance, pointerRadius);
                if (Math.abs(Math.hypot(x, y) - circleRect.width() / 2) > tolerance) {
                    return false;
                }
                tracking = true;
                // Keeps a scrolling parent from taking over the drag once it has started.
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
     * Sets the progress of the point (x, y) relative to the centre.
     */
    private void moveTo(float x, float y) {
        // Converts the touch angle to degrees clockwise from the top, in 0..360. Java's % keeps
        // the sign, hence the +360 and the second %. Example: a touch straight to the right gives
        // atan2 0, then (0 - 270) % 360 = -270, then +360 = 90 degrees, which is progress 25.
        float degrees = (((float) Math.toDegrees(Math.atan2(y, x)) - START_ANGLE) % 360 + 360) % 360;
        // Rounding means a touch at 358.5 degrees gives 100 rather than 99.
        int newProgress = Math.round(degrees / 360 * MAX);
        // A jump of more than half the range between two samples is read as crossing the top. For
        // example, at progress 95 a sample that gives 3 pins the pointer to 100.
        if (Math.abs(newProgress - progress) > MAX / 2) {
            // Crossing the start point: stay at the end the pointer was near.
            newProgress = progress > MAX / 2 ? MAX : 0;
        }
        updateProgress(newProgress, true);
    }
}
