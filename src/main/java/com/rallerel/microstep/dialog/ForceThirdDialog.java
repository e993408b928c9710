/*
 * Reveals the player behind the tapped card, showing their portrait, name and step count in a card
 * sized by Utils.getParamF_H. The outcome is only stored here. Tapping the background reports true
 * to the caller's callback, opens the ForceFourDialog result for a non-PK comparison, and
 * dismisses this dialog.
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

public class ForceThirdDialog extends BaseDialog {
    private View view_dlg_bg, view_card;
    private ImageView iv_portrait;
    private TextView tv_name, tv_step_count;
    private Player player;
    private boolean success;
    /**
     * Created once along with this dialog and reused for every result.
     */
    private ForceFourDialog forceFourDialog;
    private CallBackInterface callBackInterface;


    public ForceThirdDialog(Context mContext, CallBackInterface callBackInterface) {
        super(mContext, R.style.dialog_style, R.layout.dlg_force_third);
        this.callBackInterface = callBackInterface;
        forceFourDialog = new ForceFourDialog(mContext);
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

    public void showDialog(Player player, boolean success) {
        this.player = player;
        this.success = success;

        view_card.setLayoutParams(Utils.getParamF_H(view_card, 1.300752));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_portrait.getLayoutParams();
        // A square portrait at 35% of the screen width, pushed down by 20%. On a 1080 px screen
        // that is 378 px wide with a 216 px top margin, and the round portrait option uses the
        // same width.
        layoutParams.width = (int) (screen_width * 0.35);
        layoutParams.height = layoutParams.width;
        layoutParams.topMargin = (int) (screen_width * 0.2);
        iv_portrait.setLayoutParams(layoutParams);

        imageLoader.displayImage(player.portrait_url, iv_portrait, Utils.getRoundPortrait(mContext, layoutParams.width));

        tv_name.setText(player.name);

        tv_step_count.setText(String.valueOf(player.step_count));
        show();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_dlg_bg:
                // The callback runs first, so the card dialog closes before the result dialog is
                // shown.
                callBackInterface.callback(true);
                forceFourDialog.showDialog(player, false, success);
                dismiss();
                break;
        }
    }


}
