/*
 * Lets a subclass-supplied scrollable view be pulled past its start or end to trigger a refresh.
 * Touch events pass through onInterceptTouchEvent and onTouchEvent into checkStartDrag, which
 * picks a direction from the subclass's readiness checks. pullTo then scrolls this whole layout by
 * half the finger distance, and onRelease either calls startRefreshing or animates back. onMeasure
 * sets negative padding that keeps the header and footer outside the visible area, so a scrollY
 * below 0 reveals the header and one above 0 the footer.
 */
package com.rallerel.microstep.thirdparty.pullToRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Wraps a scrollable view T between a header and a footer loading layout. Pulling down while T
 * shows its start reveals the header, pulling up at its end reveals the footer; letting go past
 * the layout's full height starts a refresh and calls the listener, and onRefreshComplete hides
 * the layout again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called when a refresh starts: down from a pull at the start (or setRefreshing), up from a
     * pull at the end.
     */
    public interface OnPullRefreshListener<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Which pulls are allowed: from the start only, or also from the end.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    /**
     * The content follows the finger at half its speed.
     */
    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;

    private final T refreshableView;
    /**
     * Package-visible so subclasses can add views, such as an empty view, on top of the
     * refreshable view.
     */
    final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * Minimum finger travel in pixels before a move counts as a pull, so taps and small jitters
     * still reach the content.
     */
    private final int touchSlop;

    /**
     * Both directions by default: most screens page with pull-up and never set a mode.
     */
    private Mode mode = Mode.BOTH;
    private OnPullRefreshListener<T> listener;
    /**
     * Only one scroll animation is kept; every new smoothScrollTo and every new drag cancels it.
     */
    private ValueAnimator scrollAnimator;
    private float initialY;
    private boolean isBeingDragged;
    /**
     * Direction of the current pull or refresh: true from the start (header).
     */
    private boolean fromStart;
    /**
     * True from the start of a refresh, including a posted setRefreshing, until onRefreshComplete;
     * while it is set no new drag can start.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from this constructor before subclass fields are initialised, so implementations
        // must not rely on their own fields.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        addView(headerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Height 0 with weight 1 gives the content the space left over; the negative padding from
        // onMeasure adds the header and footer heights back, so the content ends up as tall as
        // this layout.
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnPullRefreshListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Shows the header and calls onPullDownToRefresh, as a pull down would. Does nothing while a
     * refresh is running.
     */
    public void setRefreshing() {
        if (!refreshing) {
            // Posted, as the library calls the listener once the header has scrolled in: screens put
            // their request parameters (e.g. DojoFrag's and GuessFrag's date) right after this call.
            refreshing = true;
            post(new Runnable() {
                @Override
                public void run() {
                    startRefreshing(true);
                }
            });
        }
    }

    /**
     * Ends the running refresh and scrolls its loading layout away.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            smoothScrollTo(0);
            headerLayout.reset();
            footerLayout.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Negative padding puts the header above and the footer below the visible area, and gives
        // the content the full height. Pulling scrolls them into view.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Header and footer are measured first with unspecified height, so their natural heights
        // are known before the padding is set.
        headerLayout.measure(widthMeasureSpec, unspecified);
        footerLayout.measure(widthMeasureSpec, unspecified);
        int top = -headerLayout.getMeasuredHeight();
        int bottom = -footerLayout.getMeasuredHeight();
        // Padding is set only when it changes, because setPadding requests another layout pass.
        // Example: a 120 px header and a 120 px footer give padding of -120 at top and bottom.
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A refresh started before the first layout (setRefreshing in onCreate) shows its loading
        // layout once that has a height.
        if (refreshing && getScrollY() == 0 && (scrollAnimator == null || !scrollAnimator.isRunning())) {
            scrollTo(0, refreshingScrollY());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            initialY = ev.getY();
            // Every new touch starts undragged; the direction is decided again on the first move
            // past the slop.
            isBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged) {
            checkStartDrag(ev.getY());
        }
        // Once this is true, the child gets ACTION_CANCEL and later events come to onTouchEvent,
        // so the list stops scrolling while the layout is pulled.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over the empty view.
                initialY = ev.getY();
                // Returning true keeps the rest of the gesture coming here, so a pull also works
                // over an area with no touchable child.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkStartDrag(ev.getY());
                }
                if (isBeingDragged) {
                    pullTo(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release or cancel that was not a pull does nothing; a pull goes to onRelease,
                // which refreshes or springs back.
                if (isBeingDragged) {
                    isBeingDragged = false;
                    onRelease();
                }
                return true;
            default:
                return false;
        }
    }

    private void checkStartDrag(float y) {
        // No new pull while a refresh runs, whatever its direction.
        if (refreshing) {
            return;
        }
        float dy = y - initialY;
        // Downward pulls are allowed in every mode, upward ones only in BOTH. Example with
        // touchSlop 16: a move of +20 px with the list at its top starts a header pull; a move of
        // -20 px at the bottom starts a footer pull only in BOTH.
        if (dy > touchSlop && isReadyForPullStart()) {
            isBeingDragged = true;
            fromStart = true;
        } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            isBeingDragged = true;
            fromStart = false;
        }
        // Stops a spring-back that is still running, so the finger takes over from the current
        // scroll.
        if (isBeingDragged && scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    private void pullTo(float y) {
        // Movement against the pull direction is clamped to 0, and FRICTION halves the rest.
        // Example: a finger 300 px below initialY in a header pull gives distance 150 and scrollY
        // -150; with a 120 px header, onPull gets 1.25 and shows the release label.
        int distance = Math.round(Math.max(fromStart ? y - initialY : initialY - y, 0) / FRICTION);
        scrollTo(0, fromStart ? -distance : distance);
        LoadingLayout layout = fromStart ? headerLayout : footerLayout;
        if (layout.getHeight() > 0) {
            layout.onPull((float) distance / layout.getHeight());
        }
    }

    private void onRelease() {
        LoadingLayout layout = fromStart ? headerLayout : footerLayout;
        // A refresh starts only when the layout has been pulled fully into view: 150 px of scroll
        // against a 120 px header starts one, while 100 px springs back.
        if (layout.getHeight() > 0 && Math.abs(getScrollY()) >= layout.getHeight()) {
            startRefreshing(fromStart);
        } else {
            smoothScrollTo(0);
            layout.reset();
        }
    }

    private void startRefreshing(boolean fromStart) {
        // Set again here because a released pull reaches this method without going through
        // setRefreshing.
        refreshing = true;
        this.fromStart = fromStart;
        (fromStart ? headerLayout : footerLayout).refreshing();
        // Settles so that exactly the header or the footer is visible, at minus the header height
        // or plus the footer height.
        smoothScrollTo(refreshingScrollY());
        // The listener is called right after the scroll animation starts, not after it ends.
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private int refreshingScrollY() {
        // Reads fromStart, so startRefreshing must set it before calling this. It returns 0 before
        // the first layout, which onLayout makes up for.
        return fromStart ? -headerLayout.getHeight() : footerLayout.getHeight();
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Already at the target, so there is nothing to animate; the old animator is already
        // cancelled.
        if (getScrollY() == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
