/*
 * Shows the dlg_dojo_rule layout in a dialog with the load animation. showDialog only shows it,
 * and any touch on the background view closes it.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.rallerel.microstep.base.BaseDialog;
import com.valvirix.weibuyundong.R;

public class DojoRuleDialog extends BaseDialog implements View.OnTouchListener {
    private View view_parent;

    public DojoRuleDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_dojo_rule);
    }

    @Override
    public void initViewAfterOnCreate() {
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.load_anim); // 添加动画

        view_parent = findById(R.id.view_parent);

        view_parent.setOnTouchListener(this);
    }

    public void showDialog() {
        show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        return false;
    }
}
