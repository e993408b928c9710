/*
 * Builds a two-item action list inside a dialog and reports which item was tapped. Each showDialog
 * variant clears linear_layout, inflates two rows with initItemView, tags them 1 and 2, and
 * registers this dialog as their click listener. onClick turns the tapped row's tag back into an
 * int for selectInterface and then dismisses. Touching view_parent dismisses without making a
 * selection.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.SelectInterface;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class OperationListDialog extends BaseDialog implements View.OnTouchListener,View.OnClickListener {
    /**
     * Kept from the constructor's context so that each showDialog call can inflate fresh rows.
     */
    private LayoutInflater inflater;
    private LinearLayout linear_layout;
    private View view_parent;
    private boolean whiteFont;
    private SelectInterface selectInterface;

    public OperationListDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_rong_operation);
        inflater=LayoutInflater.from(mContext);
    }

    @Override
    public void initViewAfterOnCreate() {
        Utils.statusBarColor(null, this, whiteFont, 0);
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent=findById(R.id.view_parent);
        linear_layout=findById(R.id.linear_layout);
        // Touches on view_parent close the dialog; see onTouch.
        view_parent.setOnTouchListener(this);
    }

    /**
     * isTop picks the first row's label: the unpin text when true, the pin text when false.
     * linear_layout is assigned in initViewAfterOnCreate, so this must run after that.
     */
    public void showDialog(SelectInterface selectInterface,boolean isTop){
        this.selectInterface=selectInterface;
        // Clearing first keeps rows from piling up when the same dialog is shown again.
        linear_layout.removeAllViews();
        View totopView=initItemView(isTop?"取消置顶":"置顶该会话",inflater,false);
        View removeItemView=initItemView("从会话列表中称除",inflater,true);
        linear_layout.addView(totopView);
        linear_layout.addView(removeItemView);
        totopView.setOnClickListener(this);
        removeItemView.setOnClickListener(this);
        // The tags are the codes that onClick hands to selectInterface: 1 for the first row and 2
        // for the second.
        totopView.setTag(1);
        removeItemView.setTag(2);
        // An exception from show() is printed and swallowed, so the caller gets no signal that the
        // dialog did not appear.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same two-row layout with copy and delete labels. The listener still receives 1 or
     * 2, so the caller must know which variant it opened.
     */
    public void showDialog(SelectInterface selectInterface){
        this.selectInterface=selectInterface;
        linear_layout.removeAllViews();
        View copyInfoView=initItemView("复制消息",inflater,false);
        View deleteInfoView=initItemView("删除消息",inflater,true);
        linear_layout.addView(copyInfoView);
        linear_layout.addView(deleteInfoView);
        copyInfoView.setOnClickListener(this);
        deleteInfoView.setOnClickListener(this);
        copyInfoView.setTag(1);
        deleteInfoView.setTag(2);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The Integer tag goes through toString and back: tag 2 becomes "2" and then 2 again. The
        // second argument is always null here.
        selectInterface.select(Integer.valueOf(v.getTag().toString()),null);
        dismiss();
        super.onClick(v);
    }

    /**
     * The text passed in becomes the item label. GONE hides the line without leaving a gap.
     */
    public View initItemView(String text, LayoutInflater inflater,boolean showLine) {
        // Inflating with a null parent drops the row root's layout_ attributes, so addView gives
        // the row the LinearLayout default params.
        View view = inflater.inflate(R.layout.item_operation, null);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_line=(TextView)view.findViewById(R.id.tv_line);
        tv_line.setVisibility(showLine?View.VISIBLE:View.GONE);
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
        // Returning false leaves the touch unconsumed after dismissing.
        return false;
    }
}
