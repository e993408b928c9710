/*
 * Shows a player's card with a challenge time window and sends a challenge request. showDialog
 * stores the player, sizes the card and portrait from the screen width, and builds the window from
 * the current time. Tapping the challenge text posts "challenge" with targetid and closes the
 * dialog at once, while requestCallBack later reports the outcome as a toast. A touch on the
 * parent view dismisses the dialog, and every click is also passed to the base onClick.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeDialog extends BaseDialog implements View.OnTouchListener {

    private View view_parent, view_card;
    private TextView tv_time, tv_challenge, tv_name, tv_step_count,
            tv_close;
    private ImageView iv_portrait;
    private Calendar calendar;

    private Player player;
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean status) {
            if (status) {//已提交成功
                toShow("已向对方发起挑战请求，请耐心等对方回应");
            } else {//提交失败
                toShow(msg);
            }

        }
    };

    public ChallengeDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_challenge);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        // Bound to the same id as view_parent, so the card resize and the touch-to-dismiss
        // listener act on one view.
        view_card = findById(R.id.view_parent);
        tv_time = findById(R.id.tv_time);
        tv_challenge = findById(R.id.tv_challenge);
        iv_portrait = findById(R.id.iv_portrait);
        tv_name = findById(R.id.tv_name);
        tv_step_count = findById(R.id.tv_step_count);
        tv_close = findById(R.id.tv_close);

        tv_time.setOnClickListener(this);
        tv_challenge.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
    }

    public void showDialog(Player player) {
        this.player = player;
        // A fresh Calendar on each opening makes the window start from now rather than from an
        // earlier showing.
        calendar = Calendar.getInstance();
        view_card.setLayoutParams(Utils.getParamF_H(view_card, 1.300752));


        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) iv_portrait.getLayoutParams();
        layoutParams.width = (int)(screen_width * 0.35);
        layoutParams.height = layoutParams.width;
        // Square portrait at 35% of screen width with a 9% top margin, for example 378 px sides
        // and a 97 px margin on a 1080 px screen.
        layoutParams.topMargin = (int)(screen_width * 0.09);
        iv_portrait.setLayoutParams(layoutParams);
        imageLoader.displayImage(player.portrait_url,
                iv_portrait, Utils.getRoundPortrait(mContext,
                        layoutParams.width) );
        tv_name.setText(player.name);
        tv_step_count.setText(String.valueOf(player.step_count));
        // 挑战时间：准备时间之后开始，持续两小时
        calendar.add(Calendar.SECOND,global.getPkReadyTime());
        // With a ready time of 600 s, shown at 14:00, the window starts at 14:10 and ends at
        // 16:10; the text format comes from Utils.getTimeStr.
        String strStart = Utils.getTimeStr(calendar.getTimeInMillis());
        calendar.add(Calendar.HOUR_OF_DAY,2);
        String strEnd = Utils.getTimeStr(calendar.getTimeInMillis());
        tv_time.setText("挑战时间：" + strStart + "-" + strEnd);

        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_challenge: {// 马上挑战
                params.put("targetid",player.userId);
                requestData("challenge","", requestCallBack);
                // Dismisses before the response arrives, so the callback's toast appears after the
                // dialog is gone.
                dismiss();
            }
            break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        return false;
    }
}
