/*
 * Holds a list, an inflater built from the given context and shared helpers for subclasses that
 * build the rows. The list is held by reference: refreshData swaps it and notifies the view, while
 * changes made to the held list show only after notifyDataSetChanged.
 */
package com.rallerel.microstep.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.readwrite.SharePreManager;

import java.util.List;

/**
 * Base of the list adapters over a List of T. mContext is the Activity.
 */
public abstract class TBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> list;
    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;
    protected Global global;
    protected int screen_width;

    public TBaseAdapter(Context mContext, List<T> list) {
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        global = Global.getInstance(mContext);
        screen_width = SharePreManager.getInt("screen_width", mContext.getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Not null-safe, but with a null list getCount is 0, so no position gets asked for.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay the same when the data changes.
        return position;
    }

    /** Shows the new list. */
    public void refreshData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void toshow(String text) {
        if (!TextUtils.isEmpty(text)) {
            global.getToast().setText(text);
            global.getToast().show();
        }
    }
}
