/*
 * Supplies the ListView for PullToRefreshBase and the two readiness checks that decide when a pull
 * may begin. A setEmptyView call on either this wrapper or the inner list ends in one place. That
 * place moves the view into the wrapper frame and then hands it to the ListView's own empty-view
 * handling.
 */
package com.rallerel.microstep.thirdparty.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The inner list is built from the same XML attributes; an empty
 * view set on either this or the inner list is shown in the list's place while it is empty.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        // The XML id names this wrapper, so the inner list takes the platform list id.
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Puts emptyView over the list (taking it from any former parent) and lets the list show it
     * while its adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        // A view can have only one parent, so it is detached from any former one before it is
        // added to the wrapper.
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        refreshableViewWrapper.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // With no adapter or no rows there is nothing to scroll, so both pulls are always allowed.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = list.getChildAt(0);
        // Ready only when the first row is position 0 and its top is not above the list's top,
        // meaning the list is scrolled fully up.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // Example with 20 rows: ready when position 19 is visible and the last child's bottom is
        // at or above the list's height.
        return list.getLastVisiblePosition() >= adapter.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight();
    }

    /**
     * Not static, because setEmptyView needs the outer layout. setEmptyViewInternal reaches
     * ListView's own setEmptyView, so the two methods do not call each other endlessly.
     */
    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
