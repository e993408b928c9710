/*
 * Runs a self-reposting Runnable on a main-looper Handler. startAutoScroll schedules it, each run
 * advances one page and schedules itself again, and stopAutoScroll removes it. Touches are seen in
 * dispatchTouchEvent, before the pager handles them, to pause and resume that loop. Automatic
 * turns go through a Scroller swapped in by reflection, whose factor is raised only around the
 * automatic setCurrentItem call, so swipes keep the normal speed.
 */
package com.rallerel.microstep.thirdparty.autoviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that turns to the next page every interval, wrapping from the last page to the
 * first. Automatic turns scroll slower by the duration factor. When set, a touch pauses the
 * turning until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private boolean stopScrollWhenTouch = true;
    private double autoScrollDurationFactor = 1.0;
    private boolean isAutoScroll;
    private boolean isStopByTouch;
    /**
     * Bound to the main looper, so the task and its setCurrentItem calls run on the UI thread
     * whichever thread builds the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DurationScroller scroller;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // interval is read again on every run, so setInterval applies from the next turn.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager has no API for its scroll duration, so its own Scroller is swapped for one
        // that stretches it.
        try {
            // Relies on private ViewPager field names. If any lookup or assignment fails, scroller
            // ends up null and automatic turns use the stock duration.
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new DurationScroller(context, (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setAutoScrollDurationFactor(double autoScrollDurationFactor) {
        this.autoScrollDurationFactor = autoScrollDurationFactor;
    }

    /**
     * Turns the page every interval from now on.
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first stops a repeated start from queueing two loops, which would turn pages
        // twice as often.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page there is nothing to turn to, but the task still keeps
        // rescheduling itself.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (scroller != null) {
            // Example: a factor of 2 turns a scroll duration d into 2d. The reset to 1.0 right
            // after keeps later scrolls at the normal duration.
            scroller.factor = autoScrollDurationFactor;
        }
        // Wraps to page 0 after the last page. With ImagePagerAdapter in infinite mode the count
        // is Integer.MAX_VALUE, so the wrap is practically never reached.
        setCurrentItem(next == adapter.getCount() ? 0 : next, true);
        if (scroller != null) {
            scroller.factor = 1.0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // Only a pause that a touch started is resumed on lift, so a pager stopped by
            // stopAutoScroll stays stopped after being touched.
            if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
                isStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
                isStopByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Nothing else stops the turning, so it ends when the pager leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Multiplies every scroll duration by factor.
     */
    private static class DurationScroller extends Scroller {

        double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates toward zero, and a factor of 0 makes the scroll instant.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
