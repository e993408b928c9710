/*
 * Shows the step-to-coin exchange dialog, with two bars and counters for coins and steps already
 * exchanged, plus the count of steps still exchangeable. showDialog stores the three counts and
 * the rate, then resetView sizes the bars against a scale chosen from the step total. Tapping
 * exchange converts only whole multiples of the rate, runs the counter and bar animations
 * together, and sends the gold request. On success the caller is told and ExchangeSecondDialog
 * shows the coins and steps gained, and a touch anywhere on the parent view closes the dialog.
 */
package com.rallerel.microstep.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.ProgressView;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.textcouter.CounterView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeFirstDialog extends BaseDialog implements View.OnTouchListener
{
    private TextView tv_coin_fore;
    private TextView tv_step_fore;
    private View view_parent;
    private TextView tv_close;
    private TextView tv_exchange;
    private TextView tv_coin_progress_top_fore;
    private TextView tv_step_progress_top_fore;
    private CounterView tv_coin_changed_count_view;
    private CounterView tv_step_changed_count_view;
    private CounterView tv_step_count_view;
    private CallBackInterface callBackInterface;
    private ExchangeSecondDialog secondDialog;
    private int total_height;
    /**
     * Steps needed per coin; each showDialog overwrites it with the gold_rate it is given.
     */
    private int EXCHANGE_RATE = 200; //兑换比例
    private int changedCoinCount;//已兑换金币
    private int changedStepCount;//已兑换步数
    private int canChangeStepCount;//可兑换步数
    /**
     * Coin and step totals that map to the full bar height; resetView picks the pair from the step
     * total.
     */
    private double COIN_TOTAL_HEIGHT = 50;
    private double STEP_TOTAL_HEIGHT = 10000;
    private int ANIM_TIME = 1200;
    private int offsetStep;
    private int offsetCoin;
    /**
     * Null means no exchange has started since the last showDialog. The first exchange tap sets it
     * to true, and nothing in this class clears it until the next showDialog, so later taps only
     * get a toast.
     */
    private Boolean anim_ing = null;

    public ExchangeFirstDialog(Context mContext, CallBackInterface callBackInterface)
    {
        super(mContext, R.style.dialog_style, R.layout.dlg_exchange_first);
        this.callBackInterface = callBackInterface;
        secondDialog = new ExchangeSecondDialog(mContext);
        total_height = mContext.getResources().getDimensionPixelSize(R.dimen.total_progress_hegiht);
    }

    @Override
    public void initViewAfterOnCreate()
    {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        tv_coin_progress_top_fore = findById(R.id.tv_coin_progress_top_fore);
        tv_step_progress_top_fore = findById(R.id.tv_step_progress_top_fore);
        tv_coin_fore = findById(R.id.tv_coin_fore);
        tv_step_fore = findById(R.id.tv_step_fore);
        tv_coin_changed_count_view = findById(R.id.tv_coin_changed_count_view);
        tv_step_changed_count_view = findById(R.id.tv_step_changed_count_view);
        tv_step_count_view = findById(R.id.tv_step_count_view);
        tv_exchange = findById(R.id.tv_exchange);
        tv_close = findById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
    }

    public void showDialog(int changedStepCount, int changedCoinCount, int canChangeStepCount, int gold_rate)
    {
        EXCHANGE_RATE = gold_rate;
        this.changedStepCount = changedStepCount;
        this.changedCoinCount = changedCoinCount;
        this.canChangeStepCount = canChangeStepCount;
        tv_coin_changed_count_view.setText(String.valueOf(changedCoinCount));
        tv_step_changed_count_view.setText(String.valueOf(changedStepCount));
        tv_step_count_view.setText(mContext.getString(R.string.can_exchange_args, canChangeStepCount));
        anim_ing = null;
        // An exchange takes the counter's height off; each showing starts from the full height.
        total_height = mContext.getResources().getDimensionPixelSize(R.dimen.total_progress_hegiht);
        resetView();
        show();
    }

    private void resetView()
    {
        // Scale tiers: a total below 10000 uses 50 coins / 10000 steps, below 50000 uses 250 /
        // 50000, otherwise 500 / 100000. For example, 3000 exchanged plus 5000 exchangeable gives
        // 8000, which falls in the first tier.
        int finalCount = changedStepCount + canChangeStepCount;
        if (finalCount < 10000)
        {
            COIN_TOTAL_HEIGHT = 50;
            STEP_TOTAL_HEIGHT = 10000;
        } else if (finalCount < 50000)
        {
            COIN_TOTAL_HEIGHT = 250;
            STEP_TOTAL_HEIGHT = 50000;
        } else
        {
            COIN_TOTAL_HEIGHT = 500;
            STEP_TOTAL_HEIGHT = 100000;
        }
        // The division is done in double because the totals are double. With total_height 400 and
        // 15 coins on the 50 scale, 400 * 0.3 = 120 px, which also becomes the counter's bottom
        // offset so it sits on top of the bar.
        int coinHeight = (int) (total_height * (changedCoinCount / (COIN_TOTAL_HEIGHT)));
        int stepHeight = (int) (total_height * (changedStepCount / (STEP_TOTAL_HEIGHT)));
        tv_coin_fore.setLayoutParams(Utils.getParamR_H(tv_coin_fore, coinHeight));
        tv_step_fore.setLayoutParams(Utils.getParamR_H(tv_step_fore, stepHeight));
        tv_coin_changed_count_view.setLayoutParams(Utils.getParamR_B(tv_coin_changed_count_view, coinHeight));
        tv_step_changed_count_view.setLayoutParams(Utils.getParamR_B(tv_step_changed_count_view, stepHeight));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_exchange:
                // Fewer steps than one coin's worth ends the click here with a toast and skips
                // super.onClick. This guard also keeps offsetCoin at least 1 for the divisions
                // below.
                if (canChangeStepCount < EXCHANGE_RATE)
                {
                    toShow("剩余步数不够对换金币");
                    return;
                } else
                {
                    if (anim_ing == null)
                    {
                        anim_ing = true;
                        // Only whole multiples of the rate are exchanged: 1250 steps at rate 200
                        // leaves 50, so offsetCoin is 6 and offsetStep is 1200.
                        offsetCoin = (canChangeStepCount - canChangeStepCount % EXCHANGE_RATE) / EXCHANGE_RATE;
                        tv_coin_changed_count_view.setStartValue(changedCoinCount);
                        tv_coin_changed_count_view.setEndValue(changedCoinCount + offsetCoin);
                        // Under 30 coins the counter steps by 1 every 900/offsetCoin ms (6 coins:
                        // every 150 ms); from 30 up, both the step and the interval are
                        // 900/offsetCoin.
                        if (offsetCoin < 30)
                        {
                            tv_coin_changed_count_view.setIncrement(1);
                            tv_coin_changed_count_view.setTimeInterval(900 / offsetCoin);
                        } else
                        {
                            tv_coin_changed_count_view.setIncrement(900 / offsetCoin);
                            tv_coin_changed_count_view.setTimeInterval(900 / offsetCoin);
                        }
                        tv_coin_changed_count_view.start();
                        offsetStep = canChangeStepCount - canChangeStepCount % EXCHANGE_RATE;
                        tv_step_changed_count_view.setStartValue(changedStepCount);
                        tv_step_changed_count_view.setEndValue(changedStepCount + offsetStep);
                        // Steps move in about 18 increments 50 ms apart; 1200 steps gives
                        // increments of 67.
                        tv_step_changed_count_view.setIncrement(offsetStep / 18 + 1);
                        tv_step_changed_count_view.setTimeInterval(50);
                        tv_step_changed_count_view.start();

                        tv_step_count_view.setStartValue(canChangeStepCount);
                        // The exchangeable counter counts down by the same increment to the
                        // leftover remainder, 50 in the example.
                        tv_step_count_view.setEndValue(canChangeStepCount % EXCHANGE_RATE);
                        tv_step_count_view.setIncrement(-(offsetStep / 18 + 1));
                        tv_step_count_view.setTimeInterval(50);
                        tv_step_count_view.start();

                        // Takes the counter's own height off the track so the counter riding on
                        // top of the bar stays inside it.
                        total_height -= tv_coin_changed_count_view.getHeight();
                        // canChangeStepCount / EXCHANGE_RATE is integer division (6 coins) before
                        // the double divide, so the coin bar grows by 6/50 of the track from its
                        // current height. The step bar goes straight to the new exchanged total on
                        // its scale.
                        ObjectAnimator.ofInt(new ProgressView(tv_coin_fore), "height", tv_coin_fore.getHeight(), (int) (canChangeStepCount / EXCHANGE_RATE / COIN_TOTAL_HEIGHT * total_height + tv_coin_fore.getHeight())).setDuration(ANIM_TIME).start();
                        ObjectAnimator.ofInt(new ProgressView(tv_step_fore), "height", tv_step_fore.getHeight(), (int) ((offsetStep + changedStepCount) / STEP_TOTAL_HEIGHT * total_height)).setDuration(ANIM_TIME).start();

                        // The counters animate their bottom margin to the same targets as their
                        // bars, through the bottom property of ProgressView.
                        ObjectAnimator.ofInt(new ProgressView(tv_coin_changed_count_view), "bottom", ((RelativeLayout.LayoutParams) tv_coin_changed_count_view.getLayoutParams()).bottomMargin, (int) (canChangeStepCount / EXCHANGE_RATE / COIN_TOTAL_HEIGHT * total_height + tv_coin_fore.getHeight())).setDuration(ANIM_TIME).start();
                        ObjectAnimator.ofInt(new ProgressView(tv_step_changed_count_view), "bottom", ((RelativeLayout.LayoutParams) tv_step_changed_count_view.getLayoutParams()).bottomMargin, (int) ((offsetStep + changedStepCount) / STEP_TOTAL_HEIGHT * total_height)).setDuration(ANIM_TIME).start();
                        ObjectAnimator.ofFloat(tv_coin_progress_top_fore, "RotationY", 0, 720).setDuration(ANIM_TIME).start();
                        ObjectAnimator.ofFloat(tv_step_progress_top_fore, "Rotation", 0, 720).setDuration(ANIM_TIME).start();
                        // The request count is the rounded-down multiple, equal to offsetStep.
                        params.put("count", (canChangeStepCount - canChangeStepCount % EXCHANGE_RATE));
                        requestData("gold", "", requestCallBack);
                    } else
                    {
                        // While anim_ing is true, a repeat tap only gets the in-progress toast and
                        // does not reach super.onClick.
                        toShow(anim_ing ? "兑换中，请稍候.." : "剩余步数不够对换金币");
                        return;
                    }
                }
                break;
        }
        // Clicks other than exchange, including tv_close, which has no case here, reach only the
        // base handler.
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves the touch unconsumed after dismissing.
        dismiss();
        return false;
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack()
    {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess)
        {
            // On success the owner is told, the result dialog gets the coins and steps just
            // converted, and an event asks for the user info to be queried again. On failure the
            // server message is toasted.
            if (isSuccess)
            {
                callBackInterface.callback(true);
                secondDialog.showDialog(offsetCoin, offsetStep);
                eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));
            } else
            {
                toShow(msg);
            }
        }
    };
}
