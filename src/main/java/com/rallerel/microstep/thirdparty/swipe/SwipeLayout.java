/*
 * Turns a FrameLayout into a swipe-to-reveal row. handleTouch tracks horizontal drags from both
 * the intercept path and the touch path. setOffset moves the last child by translationX, between 0
 * and minus the first child's width, and animateTo settles the row at either end. status changes
 * only through setOffset, which notifies listeners when the row reaches fully open or fully
 * closed.
 */
package com.rallerel.microstep.thirdparty.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose top child (the last one) can be dragged left to reveal the bottom child (the first
 * one), which stays put against the right edge. Released past half way it opens fully, otherwise
 * it closes.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {

        /**
         * Called once the bottom view is fully shown.
         */
        void onOpen(SwipeLayout layout);

        /**
         * Called once the top view is back in place.
         */
        void onClose(SwipeLayout layout);
    }

    private static final int ANIM_DURATION = 200;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ValueAnimator animator;
    private Status status = Status.Close;
    /**
     * Horizontal offset of the top view: 0 when closed, minus the bottom view's width when open.
     */
    private int offset;
    /**
     * Offset when the current drag began, so a drag on an open row continues from the open
     * position instead of jumping to 0.
     */
    private int dragStartOffset;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    /**
     * Slides the top view back; listeners get onClose when it arrives.
     */
    public void close() {
        animateTo(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getChildAt(0);
        // Right edge inside the padding. Example: width 720, no padding and a first child 200 wide
        // place that child from 520 to 720.
        int end = right - left - getPaddingRight();
        bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // Always true, so this row keeps getting the gesture even where no child handled the down
        // event.
        return true;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop more sideways than up or down,
     * then follows it. Returns whether a drag is running.
     */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The drag must pass the slop and be more horizontal than vertical, so vertical
                // scrolling of a parent list still works. Example with slop 16: dx 30 and dy 10
                // start a drag, while dx 30 and dy 40 do not.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Re-basing downX here makes the offset start moving from the point where the
                    // drag was recognised, with no jump by the slop distance.
                    downX = ev.getX();
                    dragStartOffset = offset;
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Stops a scrolling parent from taking the gesture for the rest of this drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (dragging) {
                    setOffset(dragStartOffset + Math.round(dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Opens fully when dragged past half the first child's width: with width 200,
                    // an offset of -120 animates to -200 and an offset of -80 animates back to 0.
                    animateTo(offset < -dragRange() / 2 ? -dragRange() : 0);
                    // Returning true from the intercept path also takes the up event from the
                    // child, so a swipe does not end as a click on it.
                    return true;
                }
                break;
        }
        return dragging;
    }

    private int dragRange() {
        // Zero when the first child has no width, which pins the offset at 0.
        return getChildAt(0).getWidth();
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Moves the top view and tells the listeners when it reaches fully open or fully closed.
     */
    private void setOffset(int newOffset) {
        // Clamped to the range, so over-drags and animations stop at the ends.
        offset = Math.max(-dragRange(), Math.min(0, newOffset));
        getChildAt(getChildCount() - 1).setTranslationX(offset);
        // Middle notifies no one, and staying at the same end notifies no one either, because only
        // a change of status reaches the listeners.
        Status newStatus = offset == 0 ? Status.Close : offset == -dragRange() ? Status.Open : Status.Middle;
        if (newStatus == status) {
            return;
        }
        status = newStatus;
        // Indexed loop: a listener may add another listener.
        for (int i = 0; i < listeners.size(); i++) {
            if (status == Status.Open) {
                listeners.get(i).onOpen(this);
            } else if (status == Status.Close) {
                listeners.get(i).onClose(this);
            }
        }
    }
}
