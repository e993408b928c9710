/*
 * Opens the first step of the abuse flow. showDialog fills the remaining-count, coin and win/lose
 * gold labels from global state and settings, then shows the dialog. Tapping the description area
 * from 06:00 on requests "freshuser". requestCallBack parses the returned array into list and,
 * when it holds players, hands that same list to AbuseSecondDialog and closes itself. Tapping the
 * close text or touching the parent view dismisses the dialog.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbuseFirstDialog extends BaseDialog implements View.OnTouchListener {

    /**
     * Built once in the constructor and reused for every fetch, so each successful refresh opens
     * the same second-dialog instance again.
     */
    private AbuseSecondDialog abuseSecondDialog;// 羞辱 发送的 第二层（选人），跳转
    private Calendar calendar;
    // 显示 剩余次数、金币、成功失败的金币数等

    private TextView tv_close;
    private View view_parent;
    private View view_description;
    private TextView tv_tip, tv_remain_count, tv_remain_coins;
    private TextView tv_cost_coin_success, tv_cost_coin_failure;

    /**
     * This same instance is passed to AbuseSecondDialog.showDialog, which keeps it and pads it to
     * six entries, so the clear() below also empties the second dialog's list on the next fetch.
     */
    private List<Player> list = new ArrayList<Player>();
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean status) {
            if (status) {
                list.clear();
                Utils.JSonArray(jArray, 1, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        list.add(Player.parse(jData));
                    }
                });
                // A successful but empty response shows a toast and keeps this dialog open,
                // because the card grid needs at least one player to fill its six cards.
                if (list.size() > 0) {
                    abuseSecondDialog.showDialog(list);
                    dismiss();
                } else {
                    toShow("未获取到可pk的用户列表");
                }

            } else {
                toShow(msg);
            }
        }
    };

    public AbuseFirstDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_abuse_first);
        this.abuseSecondDialog = new AbuseSecondDialog(mContext);
        // 06:00:00 of the day the dialog is built. onClick refuses fetches before its hour on any
        // day.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        tv_close = findById(R.id.tv_close);
        view_parent = findById(R.id.view_parent);
        tv_tip = findById(R.id.tv_tip);
        view_description = findById(R.id.view_description);
        tv_remain_count = findById(R.id.tv_remain_count);
        tv_remain_coins = findById(R.id.tv_remain_coins);
        tv_cost_coin_success = findById(R.id.tv_cost_coin_success);
        tv_cost_coin_failure = findById(R.id.tv_cost_coin_failure);

        view_description.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
    }

    /**
     * Reads the views bound in initViewAfterOnCreate, so it relies on those fields being set;
     * counts and gold are read fresh on each call.
     */
    public void showDialog() {

        tv_remain_count.setText("剩余次数：" + global.getRemainAbuseCount() + "次");
        tv_remain_coins.setText("金币：" + global.getRemainCoinCount());
        tv_cost_coin_success.setText("成功：+" + global.settingModel().compareAddgold);
        tv_cost_coin_failure.setText("失败：-" + global.settingModel().compareLostgold);
        // Start and end hours get ":00" appended, so settings 8 and 22 give "8:00 - 22:00" as the
        // format argument.
        tv_tip.setText(mContext.getString(R.string.abuse_tip_args, global.settingModel().compareStarttime + ":00"
                + " - "
                + global.settingModel().compareEndtime
                + ":00"));

        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_description:// 点击 刷新更换人员的 描述文字部分
                // The hour now against the constructor's 06:00 hour, so it holds on any day.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < calendar.get(Calendar.HOUR_OF_DAY)) {
                    toShow("大家都休息啦，6点以后再来吧。");
                    return;
                }
                requestData("freshuser", "", requestCallBack);
                break;
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_buy_confirm:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        // Returning false leaves the event unconsumed; the dialog closes on whatever touch event
        // reaches the parent view first.
        return false;
    }
}
