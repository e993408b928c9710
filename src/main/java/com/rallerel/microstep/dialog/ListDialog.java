/*
 * Shows a list of TextValueObj items in a dialog and reports the item that was tapped. Each
 * showDialog overload builds a fresh adapter over the given list, keeps that list for index
 * lookup, and sets where the pick goes: a TextView that receives the text and gets the value as
 * its tag, a SelectInterface, or both. onItemClick delivers the pick and dismisses. show and
 * dismiss print exceptions instead of throwing them.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.microstep.adapter.TextValueAdapter;
import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.List;

public class ListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private TextValueAdapter adapter;
    private SelectInterface sInterface;
    private ListView listView;
    /**
     * Must be a TextView when set, because onItemClick casts it.
     */
    private View transformView;
    private List<TextValueObj> lists;

    public ListDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_list_layout);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        listView = findById(R.id.lv_listview);
        listView.setOnItemClickListener(this);
        Utils.statusBarColor(null, this, false, 0);
    }

    public void showDialog(Context mContext, List<TextValueObj> list, View view) {
        adapter = new TextValueAdapter(mContext, list);
        listView.setAdapter(adapter);
        transformView = view;
        lists = list;
        // Clears a listener left by an earlier call, so this pick only updates the view.
        sInterface = null;
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(Context mContext, List<TextValueObj> list, View view, SelectInterface selectInterface) {
        adapter = new TextValueAdapter(mContext, list);
        listView.setAdapter(adapter);
        // Repeats the item listener and status bar setup from initViewAfterOnCreate.
        listView.setOnItemClickListener(this);
        Utils.statusBarColor(null, this, false, 0);
        transformView = view;
        lists = list;
        sInterface = selectInterface;
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(Context mContext, List<TextValueObj> list, int index, SelectInterface selectInterface) {
        // This is the only overload that passes an index, and it goes to the adapter.
        adapter = new TextValueAdapter(mContext, list, index);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Utils.statusBarColor(null, this, false, 0);
        // Clears a view left by an earlier call, so the pick goes to the listener alone.
        transformView = null;
        lists = list;
        sInterface = selectInterface;
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (isShowing()) dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes lists, which is the same list the adapter was built from, so the two
        // stay aligned.
        TextValueObj item = lists.get(position);
        if (transformView != null) {
            TextView textView = (TextView) transformView;
            textView.setText(item.text);
            textView.setTag(item.value);
        }
        // The view is updated before the listener runs, and both happen before dismiss.
        if (sInterface != null) sInterface.select(item.value, item.text);
        dismiss();
    }
}
