/*
 * Shows a PK match between the user and one opponent as a countdown dialog with two phases:
 * waiting for the start, then the match itself. showDialog picks the phase from the opponent's end
 * time and the PK duration, fills both sides' portraits and names, and starts a CountDownTimer.
 * When a waiting timer finishes, the view switches and a second timer is chained to the end time.
 * In the last seconds of a match, ticks may submit the user's step count, and dismissal cancels
 * the current timer and turns notices back on.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKWaitOrIngDialog extends BaseDialog implements View.OnTouchListener, DialogInterface.OnDismissListener {
    private static final long ONE_SECOND = 1000L, ONE_MINUTE = 60000L;
    private View view_parent;
    private TextView tv_close, tv_top, tv_num1, tv_num2, tv_num3, tv_num4, tv_remain_coins, tv_description;
    private TextView tv_left_name, tv_right_name, tv_left_step, tv_right_step;
    private ImageView iv_left, iv_right;
    /**
     * Holds the running timer. It is replaced when the waiting phase hands over to the match
     * phase, so onDismiss always cancels the latest one.
     */
    private CountDownTimer downTimer;

    public PKWaitOrIngDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_pk_wait_or_ing);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        tv_close = findById(R.id.tv_close);
        tv_top = findById(R.id.tv_top);
        tv_num1 = findById(R.id.tv_num1);
        tv_num2 = findById(R.id.tv_num2);
        tv_num3 = findById(R.id.tv_num3);
        tv_num4 = findById(R.id.tv_num4);
        tv_remain_coins = findById(R.id.tv_remain_coins);
        tv_description = findById(R.id.tv_description);

        iv_left = findById(R.id.iv_left);
        iv_right = findById(R.id.iv_right);
        tv_left_name = findById(R.id.tv_left_name);
        tv_right_name = findById(R.id.tv_right_name);
        tv_left_step = findById(R.id.tv_left_step);
        tv_right_step = findById(R.id.tv_right_step);

        tv_close.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
        setOnDismissListener(this);
    }

    /**
     * PK好友信息，发起者是否自己
     * @param player
     * @param isSponsor
     */
    public void showDialog(Player player, boolean isSponsor) {
        // Only a positive offset is added, to a copy, so the caller's Player keeps its endTime and
        // a second call with it does not shift endTime again.
        if (global.settingModel().systemDiffTime > 0) {
            player = new Player(player.userId, player.name, player.portrait_url, player.step_count, player.endTime + global.settingModel().systemDiffTime);
        }

        // The start time is the end time minus the match length. Example: an end 15 minutes from
        // now with a 10-minute duration gives a prepareTime of 5 minutes, so the waiting view
        // counts down 5 minutes. At 0 or below the match has begun, and the counter runs to the
        // end time instead.
        long prepareTime = player.endTime - System.currentTimeMillis() - global.getPkDuringTime();
        if (prepareTime > 0) {
            refreshView(player, true);
            startCounter(player, prepareTime, true);
        } else {
            refreshView(player, false);
            startCounter(player, player.endTime - System.currentTimeMillis(), false);
        }
        resetView(tv_num1, tv_num2, tv_num3, tv_num4);
        tv_remain_coins.setText("金币：" + global.getRemainCoinCount());
        // As sponsor, the user sits on the left and the opponent on the right; otherwise the sides
        // swap.
        if (isSponsor) {
            imageLoader.displayImage(global.getUserPortrait(), iv_left, Utils.getRoundPortrait(mContext, 200));
            tv_left_name.setText(global.getUserName());
            imageLoader.displayImage(player.portrait_url, iv_right, Utils.getRoundPortrait(mContext, 200));
            tv_right_name.setText(player.name);
        } else {
            imageLoader.displayImage(player.portrait_url, iv_left, Utils.getRoundPortrait(mContext, 200));
            tv_left_name.setText(player.name);
            imageLoader.displayImage(global.getUserPortrait(), iv_right, Utils.getRoundPortrait(mContext, 200));
            tv_right_name.setText(global.getUserName());
        }
        show();
        global.setShowNotice(false);
    }

    /**
     * Waiting mode hides both step labels. Match mode shows them, with the left label taking
     * today's own step count and the right label the opponent's stored count.
     */
    private void refreshView(Player player, boolean prepare) {
        if (prepare) {
            tv_top.setBackgroundResource(R.drawable.pk_wait_top);
            tv_description.setText("距离开始时间还有");
            tv_left_step.setVisibility(View.GONE);
            tv_right_step.setVisibility(View.GONE);
        } else {
            tv_top.setBackgroundResource(R.drawable.pk_ing_top);
            tv_description.setText("距离结束时间还有");
            tv_left_step.setVisibility(View.VISIBLE);
            tv_right_step.setVisibility(View.VISIBLE);
            tv_left_step.setText(String.valueOf(global.getTodayStepCount()));
            tv_right_step.setText(String.valueOf(player.step_count));
        }
    }

    /**
     * 启动倒计时
     * @param player
     * @param timeDiff  倒计时时长
     * @param isPrepare  是否处于准备阶段
     */
    private void startCounter(final Player player, long timeDiff, final boolean isPrepare) {
        // Ticks every second for timeDiff milliseconds. A duration of zero or less makes
        // CountDownTimer call onFinish straight from start().
        downTimer = new CountDownTimer(timeDiff, ONE_SECOND) {
            @Override
            public void onTick(long millis) {
                // Splits the remaining time into minutes and whole seconds. Example: 605300 ms
                // gives 10 minutes and 5 seconds, shown as the digits 1, 0, 0, 5.
                long minutes = millis / ONE_MINUTE;
                long seconds = (millis - ONE_MINUTE * minutes) / ONE_SECOND;
                // Minutes get only two slots, so at 100 minutes or more the first slot holds every
                // digit but the last; 125 minutes shows as 12 and 5.
                if (minutes > 9) {
                    tv_num1.setText(String.valueOf(minutes / 10));
                    tv_num2.setText(String.valueOf(minutes % 10));
                } else {
                    tv_num1.setText("0");
                    tv_num2.setText(String.valueOf(minutes));
                }

                if (seconds > 9) {
                    tv_num3.setText(String.valueOf(seconds / 10));
                    tv_num4.setText(String.valueOf(seconds % 10));
                } else {
                    tv_num3.setText("0");
                    tv_num4.setText(String.valueOf(seconds));
                }

                // PK中，结束前20秒内，每3秒提交一次步数
                if (!isPrepare && millis < 20000 && millis / ONE_SECOND % 3 == 0) {
                    // Example: 15400 ms remaining gives 15 whole seconds, which divides by 3, so a
                    // submit happens; 16400 gives 16 and is skipped. The same step count is sent
                    // as both count and distance.
                    params.put("x", 0);
                    params.put("y", 0);
                    params.put("count", global.getTodayStepCount());
                    params.put("distance", global.getTodayStepCount());
                    // Seconds since the previous submit. With no stored time the default is now,
                    // so the first submit sends 0, and the new time is stored right after reading.
                    params.put("costtime", (System.currentTimeMillis() - SharePreManager.getLong("last_sent_time", System.currentTimeMillis())) / ONE_SECOND);
                    SharePreManager.setLong("last_sent_time", System.currentTimeMillis());
                    params.put("token", global.getToken());
                    params.put("imei", SharePreManager.getString("imei", ""));
                    params.put("terminal", "android");
                    // The result goes to requestCallBack, which shows a toast only on success;
                    // failures are silent.
                    requestData("position_update", null, requestCallBack);
                }
            }

            // 结束时间到了
            @Override
            public void onFinish() {
                if (isPrepare) { // 距离开始到了
                    // Switches to match mode and chains a new timer into downTimer, counting from
                    // now to the end time.
                    refreshView(player, false);
                    startCounter(player, player.endTime - System.currentTimeMillis(), false);
                } else { // 距离结束时间到了
                    // Posts a PK status change before closing; onDismiss then cancels this
                    // finished timer and restores notices.
                    eventBus.post(new UpdateTypeModel(false, UpdateType.PK_STATUS_CHANGE));
                    dismiss();
                }
            }
        };
        downTimer.start();
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                toShow("提交步数成功");
            }
        }
    };

    private void resetView(TextView... views) {
        for (TextView tv : views) {
            // Each digit box is sized from the screen width with the same fixed ratios.
            tv.setLayoutParams(Utils.getParamL_WH(tv, screen_width, 0.11728395, 1.095238));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the parent view closes the dialog; returning false leaves the event
        // unconsumed.
        dismiss();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Neither id matched here is looked up in this class. Every click, matched or not, also
        // reaches the base class handler.
        switch (v.getId()) {
            case R.id.view_description:
            case R.id.tv_buy_confirm:
                dismiss();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // downTimer is null if the dialog is dismissed before showDialog. Cancelling stops further
        // ticks, step submits and the chained timer.
        if (downTimer != null) {
            downTimer.cancel();
        }
        global.setShowNotice(true);
    }
}
