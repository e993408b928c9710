/*
 * Shows the result of a step-to-coin exchange: the coins and steps converted, a tip built from the
 * setting's gainRate, and header and bottom views sized from the stored screen width. Any touch on
 * the parent view closes it.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class ExchangeSecondDialog extends BaseDialog implements View.OnTouchListener
{
    private View view_parent;
    private View view_bottom;
    private TextView tv_top_bg;
    private TextView tv_coin_count;
    private TextView tv_step_count;
    private TextView tv_tip;
    private int screen_width;

    public ExchangeSecondDialog(Context mContext)
    {
        super(mContext, R.style.dialog_style, R.layout.dlg_exchange_second);
        // The screen width is read once from preferences at construction, defaulting to 1080 when
        // none is stored.
        screen_width = SharePreManager.getInt("screen_width", 1080);
    }

    @Override
    public void initViewAfterOnCreate()
    {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        view_bottom = findById(R.id.view_bottom);
        tv_top_bg = findById(R.id.tv_top_bg);
        tv_coin_count = findById(R.id.tv_coin_count);
        tv_step_count = findById(R.id.tv_step_count);
        tv_tip = findById(R.id.tv_tip);
        view_parent.setOnTouchListener(this);
    }

    public void showDialog(int coin_count, int step_count)
    {
        tv_step_count.setText(String.valueOf(step_count));
        tv_coin_count.setText(String.valueOf(coin_count));
        // Both views are resized on every show from screen_width and fixed factors through
        // Utils.getParamR_WH.
        tv_top_bg.setLayoutParams(Utils.getParamR_WH(tv_top_bg, screen_width, 0.8, 0.3027027));
        view_bottom.setLayoutParams(Utils.getParamR_WH(view_bottom, screen_width, 0.56, 1.1));
        // The tip is rebuilt on each show, so it follows the current gainRate setting.
        tv_tip.setText(mContext.getString(R.string.change_tip, global.settingModel().gainRate));
        show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        dismiss();
        return false;
    }
}
