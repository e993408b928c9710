/*
 * Runs the entry screen for a PK match. It shows today's remaining count, the coin balance, the
 * cost and the time window, and checks them before requesting opponents. A successful "freshuser"
 * response is parsed into players and handed to a ForceSecondDialog, which takes this dialog's
 * place. When coins run short, a recharge prompt opens a StoreDialog. Choosing a store item leads
 * to another confirmation, a "createorder" request and a GetPrepayIdTask. Between
 * initViewAfterOnCreate and onDismiss the dialog is registered with eventBus, and onEvent
 * refreshes the coin line.
 */
package com.rallerel.microstep.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.IndexInteface;
import com.rallerel.microstep.inteface.JsonInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Goods;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;
import com.valvirix.weibuyundong.wxapi.GetPrepayIdTask;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForceFirstDialog extends BaseDialog implements View.OnTouchListener, DialogInterface.OnDismissListener {
    private TextView tv_close;
    private View view_parent;
    private TextView tv_time;
    private View view_description;

    private TextView tv_remain_count;
    private TextView tv_remain_coins;
    private TextView tv_time_per_day;
    private TextView tv_pk_gold;

    /**
     * Reused across requests and cleared at the start of each successful response, so players from
     * an earlier response never remain.
     */
    private List<Player> list = new ArrayList<>();
    private ForceSecondDialog forceSecondDialog;
    /**
     * A new StoreDialog is created on every showDialog call. The recharge prompt and indexInteface
     * both use it.
     */
    private StoreDialog storeDialog;

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            // On success each array element becomes a Player. With at least one player, the list
            // goes to the second dialog and this dialog closes. An empty result shows that no PK
            // user list was obtained, and a failure shows the server's msg.
            if (success) {
                list.clear();

                Utils.JSonArray(jArray, 1, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        list.add(Player.parse(jData));
                    }
                });

                if (list.size() > 0) {
                    forceSecondDialog.showDialog(list);
                    dismiss();
                } else {
                    toShow("未获取到可pk的用户列表");
                }
            } else {
                toShow(msg);
            }
        }
    };

    private IndexInteface indexInteface = new IndexInteface() {
        @Override
        public void callBack(int index, final String text) {
            // index picks the Goods whose price and coin_num fill the buy_args text, while text is
            // what the order request sends as "id".
            final Goods goods = (Goods) global.getGoodList().get(index);
            new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage(mContext.getString(R.string.buy_args, goods.price, goods.coin_num)).callBack(new CallBackInterface() {
                @Override
                public void callback(boolean result) {
                    if (result) {
                        params.put("id", text);
                        requestData("createorder", "", requestCallBackOrder);
                    }
                }
            }).createDialog().show();

            // The store closes as soon as the confirmation appears, whatever the answer.
            storeDialog.dismiss();
        }
    };

    private TRequestCallBack requestCallBackOrder = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {
                // orderid, money, name and url from the response go to the task together with
                // mContext, which must be an Activity. The task runs on a cached thread pool
                // created for this order.
                GetPrepayIdTask getPrepayId = new GetPrepayIdTask(
                        jData.optString("orderid"),
                        jData.optLong("money"),
                        jData.optString("name"),
                        jData.optString("url"),
                        (Activity) mContext);
                getPrepayId.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                toShow(msg);
            }
        }
    };

    public ForceFirstDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_force_first);

        forceSecondDialog = new ForceSecondDialog(mContext);
    }

    @Override
    public void initViewAfterOnCreate() {
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.load_anim); // 添加动画

        tv_close = findById(R.id.tv_close);
        view_parent = findById(R.id.view_parent);
        tv_time = findById(R.id.tv_time);
        view_description = findById(R.id.view_description);

        tv_remain_count = findById(R.id.tv_remain_count);
        tv_remain_coins = findById(R.id.tv_remain_coins);
        tv_time_per_day = findById(R.id.tv_time_per_day);
        tv_pk_gold = findById(R.id.tv_pk_gold);

        view_description.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        view_parent.setOnTouchListener(this);

        eventBus.register(this);
    }

    public void showDialog() {
        storeDialog = new StoreDialog(mContext, indexInteface);

        // Every call refills all texts from global, so each opening shows the current count, coins
        // and settings.
        tv_time_per_day.setText(mContext.getString(R.string.pk_time_per_day, global.settingModel().compareCount));
        tv_pk_gold.setText(mContext.getString(R.string.pk_time_gold, global.settingModel().compareAddgold));

        String remainCount = String.valueOf(global.getRemainGuessCount()) + "次";
        // The value and its length are passed to getStringSpan with text_orange. With 3 remaining,
        // the value is "3次" and its length is 2.
        tv_remain_count.setText(Utils.getStringSpan("剩余次数：" + remainCount, mContext, R.color.text_orange, new TextValueObj(remainCount, remainCount.length())));

        String remainCoin = String.valueOf(global.getRemainCoinCount());
        tv_remain_coins.setText(Utils.getStringSpan("金币：" + remainCoin, mContext, R.color.text_orange, new TextValueObj(remainCoin, remainCoin.length())));

        // With a start of 8 and an end of 22 in the settings, this reads "8:00 - 22:00".
        tv_time.setText(global.settingModel().compareStarttime + ":00 - " + global.settingModel().compareEndtime + ":00");
        show();
    }

    @Subscribe
    public void onEvent(UpdateTypeModel typeModel) {
        // Only QUERY_USER_INFO_SUCCESS is handled. It rebuilds the coin line the same way
        // showDialog does.
        switch (typeModel.updateType) {
            case QUERY_USER_INFO_SUCCESS:
                String remainCoin = String.valueOf(global.getRemainCoinCount());
                tv_remain_coins.setText(Utils.getStringSpan("金币：" + remainCoin, mContext, R.color.text_orange, new TextValueObj(remainCoin, remainCoin.length())));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_description:
                // The checks run in order and the first failure wins. Hours 0 to 5 of device time
                // are refused, using the fixed 6 rather than compareStarttime. Next, no remaining
                // count is refused. Then coins below compareAddgold lead to the recharge prompt:
                // 30 coins against a cost of 50 is refused, while exactly 50 passes.
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6) {
                    toShow("大家都休息啦，6点以后再来吧。");
                } else if (global.getRemainGuessCount() < 1) {
                    toShow("你今天的pk次数已经用完了，明天再来吧。");
                } else if(global.getRemainCoinCount() < global.settingModel().compareAddgold){
                    new CustomDialog.Builder(mContext).setTitle("温馨提示").setMessage("金币不足"+global.settingModel().compareAddgold+"金币，请充值").setConfirmText("充值").callBack(new CallBackInterface() {
                        @Override
                        public void callback(boolean result) {
                            // Only the confirm ("充值") answer opens the store; cancelling just
                            // closes the prompt.
                            if(result){
                                storeDialog.showDialog();
                            }
                        }
                    }).createDialog().show();
                } else {
                    requestData("freshuser", "", requestCallBack);
                }
                break;
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregisters from eventBus, undoing the registration made in initViewAfterOnCreate.
        eventBus.unregister(this);
    }
}
