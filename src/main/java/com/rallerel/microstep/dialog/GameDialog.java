/*
 * Shows the game menu with the remaining coins and the comparison time window, and opens either
 * the abuse dialog or the PK dialog, dismissing itself first. The PK dialog receives this dialog's
 * callback. A false result from it, sent when that dialog is closed, shows this menu again, and a
 * touch on the parent view closes it.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.valvirix.weibuyundong.R;

public class GameDialog extends BaseDialog implements View.OnTouchListener
{
    private AbuseFirstDialog abuseFirstDialog;
    private PKFirstDialog pkFirstDialog;
    private TextView tv_tip;
    private TextView tv_coin_count;
    private TextView tv_absuse;
    private TextView tv_pk;
    private TextView tv_close;
    private View view_parent;

    public GameDialog(Context mContext)
    {
        super(mContext, R.style.dialog_style, R.layout.dlg_game);
        this.mContext = mContext;
        // callBackInterface is set by a field initializer, which runs before this constructor
        // body, so the PK dialog receives a non-null callback.
        pkFirstDialog = new PKFirstDialog(mContext, callBackInterface);
        abuseFirstDialog = new AbuseFirstDialog(mContext);
    }


    @Override
    public void initViewAfterOnCreate()
    {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        tv_tip = findById(R.id.tv_tip);
        tv_coin_count = findById(R.id.tv_coin_count);
        tv_absuse = findById(R.id.tv_absuse);
        tv_pk = findById(R.id.tv_pk);
        tv_close = findById(R.id.tv_close);
        view_parent.setOnTouchListener(this);
        tv_close.setOnClickListener(this);
        tv_absuse.setOnClickListener(this);
        tv_pk.setOnClickListener(this);
    }

    public void showDialog()
    {
        initData();
        show();
    }

    private void initData()
    {
        RelativeLayout.LayoutParams layoutParamsPk = (RelativeLayout.LayoutParams) tv_absuse.getLayoutParams();
        // The top margin is 12% of screen_width, e.g. 129 px on a 1080 px screen, and it is
        // reapplied on each show.
        layoutParamsPk.topMargin = (int) (screen_width * 0.12);
        tv_absuse.setLayoutParams(layoutParamsPk);
        tv_coin_count.setText("金币：" + global.getRemainCoinCount());
        // The window is shown as whole hours; for example, start 9 and end 21 give 9:00 - 21:00.
        tv_tip.setText(mContext.getString(R.string.abuse_tip_args, global.settingModel().compareStarttime + ":00 - " + global.settingModel().compareEndtime + ":00"));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_absuse:
                // With no abuse attempts left, the click stops here with a toast and skips
                // super.onClick. Otherwise this dialog closes before the next one opens.
                if (global.getRemainAbuseCount() < 1)
                {
                    toShow("今天已经没有pk机会了！");
                    return;
                } else
                {
                    dismiss();
                    abuseFirstDialog.showDialog();
                }
                break;
            // PK opens without any count check here.
            case R.id.tv_pk:
                dismiss();
                pkFirstDialog.showDialog();
                break;
            case R.id.tv_buy_confirm:
                dismiss();
                break;
        }
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        dismiss();
        return false;
    }

    private CallBackInterface callBackInterface = new CallBackInterface()
    {
        @Override
        public void callback(boolean result)
        {
            // Only a false result reopens the menu; true is ignored here.
            if (!result)
            {
                showDialog();
            }
        }
    };
}
