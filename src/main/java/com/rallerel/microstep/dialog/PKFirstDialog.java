/*
 * Shows the PK entry dialog with the coin balance, the coins won or lost per PK (both equal to the
 * setting's pkCostCoin), and the comparison time window. The description area opens RankActivity
 * flagged as coming from this dialog. The close button dismisses the dialog and reports false to
 * the callback, which GameDialog uses to show its menu again.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.main.home.RankActivity;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class PKFirstDialog extends BaseDialog
{
    private CallBackInterface callBackInterface;
    private TextView tv_remain_coins;
    private TextView tv_pk_success;
    private TextView tv_pk_failure;
    private TextView tv_close;
    private TextView tv_tip;
    private View view_description;

    public PKFirstDialog(Context mContext, CallBackInterface callBackInterface)
    {
        super(mContext, R.style.dialog_style, R.layout.dlg_pk_first);
        this.callBackInterface = callBackInterface;
    }

    @Override
    public void initViewAfterOnCreate()
    {
        getWindow().setWindowAnimations(R.style.load_anim);
        tv_close = findById(R.id.tv_close);
        tv_tip = findById(R.id.tv_tip);
        view_description = findById(R.id.view_description);
        tv_remain_coins = findById(R.id.tv_remain_coins);
        tv_pk_success = findById(R.id.tv_pk_success);
        tv_pk_failure = findById(R.id.tv_pk_failure);
        view_description.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    /**
     * The texts are rebuilt on each show from global, so they follow the latest balance and
     * settings.
     */
    public void showDialog()
    {
        tv_remain_coins.setText("金币：" + global.getRemainCoinCount());
        tv_pk_success.setText("成功：+" + global.settingModel().pkCostCoin);
        tv_pk_failure.setText("失败：-" + global.settingModel().pkCostCoin);
        tv_tip.setText(mContext.getString(R.string.abuse_tip_args, global.settingModel().compareStarttime + ":00 - " + global.settingModel().compareEndtime + ":00"));
        show();
    }

    @Override
    public void onClick(View v)
    {
        // onClick does not call super.onClick, so only the cases listed here respond.
        switch (v.getId())
        {
            case R.id.view_description:
                Intent intent = new Intent(mContext, RankActivity.class);
                // The fromPkDialog extra tells RankActivity the dialog it was opened from.
                intent.putExtra("fromPkDialog", true);
                Utils.toLeftAnim(mContext, intent, false);
                dismiss();
                break;
            case R.id.tv_close:
                dismiss();
                callBackInterface.callback(false);
                break;
            case R.id.tv_buy_confirm:
                dismiss();
                break;
        }
    }
}
