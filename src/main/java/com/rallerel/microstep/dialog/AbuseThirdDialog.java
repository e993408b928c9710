/*
 * Reveals the tapped opponent's card with portrait, name and step count, sized from the screen
 * width. Tapping the background closes this dialog and, through callBackInterface with true, the
 * card grid. It then opens AbuseFourDialog with fromPK false, counting as a success only when
 * today's own step count is strictly higher than the opponent's.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

/**
 * 对战 对手 卡片
 */
public class AbuseThirdDialog extends BaseDialog {

    private AbuseFourDialog abuseFourDialog;
    /**
     * Supplied by AbuseSecondDialog and called with true just before the result dialog opens.
     */
    private CallBackInterface callBackInterface;

    private View view_dlg_bg, view_card;

    private ImageView iv_portrait;
    private TextView tv_name, tv_step_count;
    /**
     * Set by showDialog and read by onClick to judge the result.
     */
    private Player player;

    public AbuseThirdDialog(Context mContext,
                            CallBackInterface callBackInterface) {
        super(mContext, R.style.dialog_style, R.layout.dlg_abuse_third);
        this.callBackInterface = callBackInterface;
        this.abuseFourDialog = new AbuseFourDialog(mContext);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_dlg_bg = findById(R.id.view_dlg_bg);
        view_card = findById(R.id.view_parent);
        iv_portrait = findById(R.id.iv_portrait);
        tv_name = findById(R.id.tv_name);
        tv_step_count = findById(R.id.tv_step_count);

        view_dlg_bg.setOnClickListener(this);
    }


    public void showDialog(Player player) {
        this.player = player;

        view_card.setLayoutParams(Utils.getParamF_H(view_card, 1.300752));
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) iv_portrait.getLayoutParams();
        // The portrait is a square 35% of screen width with a 20% top margin; at 1080 px that is
        // 378 px sides and a 216 px margin, and the same width sizes the rounded image.
        layoutParams.width = (int) (screen_width * 0.35);
        layoutParams.height = layoutParams.width;
        layoutParams.topMargin = (int) (screen_width * 0.20);
        iv_portrait.setLayoutParams(layoutParams);
        imageLoader.displayImage(player.portrait_url,
                iv_portrait, Utils.getRoundPortrait(mContext,
                        layoutParams.width));
        tv_name.setText(player.name);
        tv_step_count.setText(String.valueOf(player.step_count));
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_dlg_bg:// 点击后，对战结束，生成界面
                callBackInterface.callback(true);
                // Equal step counts fall to the failure case, so a tie shows as a loss.
                abuseFourDialog.showDialog(player, false,
                        global.getTodayStepCount() > player.step_count);

                dismiss();
                break;
            default:
                break;
        }

    }
}
