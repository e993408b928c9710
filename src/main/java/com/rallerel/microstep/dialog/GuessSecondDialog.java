/*
 * Asks the user to confirm a bet and, on confirm, sends it to the server. showDialog stores the
 * chosen result and match id for the later request and shows the cost and the remaining coins. The
 * confirm click checks the daily guess count, adds both values to params and issues the "guess"
 * request; its callback updates the shared Guess and posts update events. Closing the dialog or
 * touching the parent view reports false to the CallBackInterface.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessSecondDialog extends BaseDialog implements View.OnTouchListener {
    private View view_parent;
    private TextView tv_invest_cofirm;
    private TextView tv_buy_confirm;
    private TextView tv_close;
    private TextView tv_invest_result;
    /**
     * Receives false when the dialog is closed or the parent view is touched; the success path
     * does not call it.
     */
    private CallBackInterface callBackInterface;
    private ResultType resultType;
    private String match_id;

    public GuessSecondDialog(Context mContext, CallBackInterface callBackInterface) {
        super(mContext, R.style.dialog_style, R.layout.dlg_guess_second);
        this.callBackInterface = callBackInterface;
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        tv_invest_cofirm = findById(R.id.tv_invest_cofirm);
        tv_buy_confirm = findById(R.id.tv_buy_confirm);
        tv_invest_result = findById(R.id.tv_invest_result);
        tv_close = findById(R.id.tv_close);
        tv_buy_confirm.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
        tv_close.setOnClickListener(this);
    }

    public void showDialog(int costCoin, int remainCoin, ResultType resultType, String match_id) {
        this.resultType = resultType;
        this.match_id = match_id;
        String costCoinStr = String.valueOf(costCoin);
        String remainCoinStr = String.valueOf(remainCoin);
        // Sizes the confirm box from the screen width with fixed ratios each time the dialog is
        // shown.
        tv_invest_cofirm.setLayoutParams(Utils.getParamL_WH(tv_invest_cofirm,
                screen_width, 0.48148148, 0.6424242));
        // Formats both numbers into invest_result_args and passes each one's text and length, so
        // Utils.getStringSpan can color them with R.color.red.
        tv_invest_result.setText(Utils.getStringSpan(mContext.getString(R.string.invest_result_args, costCoin, remainCoin),
                mContext, R.color.red, new TextValueObj(costCoinStr, costCoinStr.length()), new TextValueObj(remainCoinStr, remainCoinStr.length())));
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                callBackInterface.callback(false);
                dismiss();
                break;
            case R.id.tv_buy_confirm:
                // With no guesses left, a toast appears and the method returns before any request
                // is made, leaving the dialog open.
                if (global.getRemainGuessCount() < 1) {
                    toShow("您今天已经没有竞猜机会了，明天再来吧");
                    return;
                }
                // showDialog must have run first, because resultType and match_id come from its
                // last call.
                params.put("result", resultType.getValue());
                params.put("matchid", match_id);
                requestData("guess", "投注中，请稍候..", requestCallBack);
                break;
        }
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            // On failure the server message is shown and the dialog stays open for another try.
            if (success) {
                // The stake recorded locally is settingModel().guessGold, not the costCoin shown
                // in the dialog.
                global.getGuess().userHasGuess=true;
                global.getGuess().coin_count=global.settingModel().guessGold;
                // Listeners on eventBus learn of the bet and are asked to query the user info
                // again.
                eventBus.post(new UpdateTypeModel(false, UpdateType.GUESS_INVEST_SUCCESS));
                eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));
                GuessSecondDialog.this.dismiss();
            } else toShow(msg);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        callBackInterface.callback(false);
        dismiss();
        return false;
    }
}
