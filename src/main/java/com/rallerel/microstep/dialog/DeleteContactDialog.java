/*
 * Offers a single "delete contact" action (the item text 删除联系人) for one user id as a pop-up menu.
 * showDialog stores the id, rebuilds the one-item list and shows the dialog. Tapping the item
 * reports the stored id through the SelectInterface given at construction and closes the dialog.
 * Touching the background only closes it.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class DeleteContactDialog extends BaseDialog implements View.OnTouchListener, View.OnClickListener {
    private LinearLayout linear_layout;
    private View view_parent;

    private LayoutInflater inflater;
    private SelectInterface selectInterface;

    /**
     * Set on each showDialog call and read in onClick, so a click reports the id from the latest
     * call.
     */
    private String userId;

    public DeleteContactDialog(Context mContext, SelectInterface selectInterface) {
        super(mContext, R.style.dialog_style, R.layout.dlg_rong_operation);
        inflater = LayoutInflater.from(mContext);
        this.selectInterface = selectInterface;
    }

    @Override
    public void initViewAfterOnCreate() {
        Utils.statusBarColor(null, this, whiteFont, 0);

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.load_anim); // 添加动画

        view_parent = findById(R.id.view_parent);

        linear_layout = findById(R.id.linear_layout);

        view_parent.setOnTouchListener(this);
    }

    public void showDialog(String userId) {
        this.userId = userId;
        // The container is emptied on each call, so reopening does not add a second item. The
        // single item is built without a divider line.
        linear_layout.removeAllViews();

        View removeItemView = initItemView("删除联系人", inflater, false);
        linear_layout.addView(removeItemView);
        removeItemView.setOnClickListener(this);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Reports 0 together with the stored id, closes the dialog, then hands the click on to the
        // base class onClick.
        selectInterface.select(0, userId);
        dismiss();
        super.onClick(v);
    }

    public View initItemView(String text, LayoutInflater inflater, boolean showLine) {
        View view = inflater.inflate(R.layout.item_operation, null);

        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_line = (TextView) view.findViewById(R.id.tv_line);

        tv_line.setVisibility(showLine ? View.VISIBLE : View.GONE);
        tv_phone.setText(text);

        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
