/*
 * Shows one match to guess on: the date, the cost in coins, a shortened match name, both teams
 * with their icons, and the deadline. It then asks the server for the rates of a host win, a draw
 * and a guest win. Tapping one of the three options checks the deadline and the coin balance,
 * marks the choice and stores it on the global guess. It then closes this dialog and opens
 * GuessSecondDialog with the cost, the balance after paying it, the choice and the match id.
 * GuessSecondDialog reports back through the callback built in the constructor, and a false result
 * reopens this dialog with the last shown guess; any touch on view_parent also closes it.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Guess;
import com.rallerel.microstep.model.TextValueObj;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessFirstDialog extends BaseDialog implements View.OnTouchListener {
    private TextView tv_time_title, tv_game_name_raw, tv_cost_coin,
            tv_guess_status_raw, tv_teamA_name_raw, tv_teamB_name_raw,
            tv_time_rate, tv_host_team, tv_host_team_rate, tv_draw, tv_draw_rate,
            tv_guest_team, tv_guest_team_rate, tv_end_time,
            tv_close;
    private ImageView iv_teama_icon_raw, iv_teamb_icon_raw;
    private View view_parent;
    private Guess guess;
    /**
     * Parallel lists rebuilt on each show: index 0 is the host team, 1 the draw and 2 the guest
     * team, and each option is paired with its rate text.
     */
    private List<TextView> listText, listViews;
    /**
     * Starts as NO_RESULT and becomes the tag of the tapped option.
     */
    private ResultType resultType = ResultType.NO_RESULT;
    private CallBackInterface callBackInterface;

    private GuessSecondDialog guessSecondDialog;

    public GuessFirstDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_guess_first);
        callBackInterface = new CallBackInterface() {
            @Override
            public void callback(boolean isSuccess) {
                // Only a false result reopens this dialog; true leaves it closed.
                if (!isSuccess) {
                    showDialog(guess);
                }
            }
        };
        guessSecondDialog = new GuessSecondDialog(mContext, callBackInterface);
    }


    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        tv_time_title = findById(R.id.tv_time_title);
        tv_game_name_raw = findById(R.id.tv_game_name_raw);
        tv_cost_coin = findById(R.id.tv_cost_coin);
        tv_guess_status_raw = findById(R.id.tv_guess_status_raw);
        iv_teama_icon_raw = findById(R.id.iv_teama_icon_raw);
        tv_teamA_name_raw = findById(R.id.tv_teamA_name_raw);
        tv_teamB_name_raw = findById(R.id.tv_teamB_name_raw);
        iv_teamb_icon_raw = findById(R.id.iv_teamb_icon_raw);
        tv_time_rate = findById(R.id.tv_time_rate_raw);
        tv_host_team = findById(R.id.tv_host_team);
        tv_host_team_rate = findById(R.id.tv_host_team_rate);
        tv_draw = findById(R.id.tv_draw);
        tv_draw_rate = findById(R.id.tv_draw_rate);
        tv_guest_team = findById(R.id.tv_guest_team);
        tv_guest_team_rate = findById(R.id.tv_guest_team_rate);
        tv_end_time = findById(R.id.tv_end_time);
        tv_close = findById(R.id.tv_close);


        tv_host_team.setOnClickListener(this);
        tv_draw.setOnClickListener(this);
        tv_guest_team.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showDialog(Guess guess) {
        this.guess = guess;
        // The tags map each option to its ResultType, and onClick reads them back as the chosen
        // result.
        tv_host_team.setTag(ResultType.SUCCESS);
        tv_draw.setTag(ResultType.DRAW);
        tv_guest_team.setTag(ResultType.FAILURE);

        tv_time_title.setText(Utils.getDateMonthDayCnStr(guess.start_time));

        String costCoinStr = String.valueOf(global.settingModel().guessGold);

        tv_cost_coin.setText(Utils.getStringSpan(
                mContext.getString(R.string.guess_cost_coin_tip, global.settingModel().guessGold),
                mContext, R.color.red, new TextValueObj(costCoinStr, costCoinStr.length())));

        // Fits the name into three characters. Three are shown as they are, two get two leading
        // spaces, one gets five, and longer names keep the first three plus "..", so "ABCDE"
        // becomes "ABC..". A null or empty name leaves the previous text in place.
        if (!TextUtils.isEmpty(guess.match_name)) {
            if (guess.match_name.length() <= 3) {
                if (guess.match_name.length() == 3)
                    tv_game_name_raw.setText(guess.match_name);
                else if (guess.match_name.length() == 2)
                    tv_game_name_raw.setText("  " + guess.match_name);
                else
                    tv_game_name_raw.setText("     " + guess.match_name);

            } else
                tv_game_name_raw.setText(guess.match_name.substring(0, 3) + "..");
        }

        tv_guess_status_raw.setVisibility(View.GONE);
        tv_time_rate.setText(Utils.getDateCnShortStr(guess.start_time));
        tv_time_rate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vs_tag, 0, 0);

        tv_teamA_name_raw.setText(guess.teamA_name);
        tv_teamB_name_raw.setText(guess.teamB_name);
        imageLoader.displayImage(guess.teamA_icon, iv_teama_icon_raw, Utils.getBigImgOption());
        imageLoader.displayImage(guess.teamB_icon, iv_teamb_icon_raw, Utils.getBigImgOption());

        tv_end_time.setText(Utils.getDateStrMinutes(guess.end_time) + " 截止");


        listViews = new ArrayList<TextView>();
        listText = new ArrayList<TextView>();

        listViews.add(tv_host_team);
        listViews.add(tv_draw);
        listViews.add(tv_guest_team);

        listText.add(tv_host_team_rate);
        listText.add(tv_draw_rate);
        listText.add(tv_guest_team_rate);

        // Clears any selection left over from an earlier show.
        for (int i = 0; i < listViews.size(); i++) {
            listViews.get(i).setSelected(false);
            listText.get(i).setSelected(false);

        }

        // The rates arrive later through detailRequestCallBack, so the dialog is shown before they
        // are filled in.
        params.put("matchid", guess.match_id);
        requestData("guessinfo", "", detailRequestCallBack);


        show();

    }

    @Override
    public void onClick(View v) {
        // end_time is compared with the current time in milliseconds, so taps after the
        // deadline are refused.
        if (System.currentTimeMillis() > guess.end_time) {
            toShow("已经过了竞猜截止时间，不能参加竞猜");

            return;
        }

        // When the coin balance is below the guess cost settingModel().guessGold, a single-button
        // notice is shown and this dialog stays open.
        if (global.getRemainCoinCount() < global.settingModel().guessGold) {
            //当前金币不足
            new CustomDialog.Builder(mContext)
                    .setTitle("温馨提示")
                    .setMessage("您剩余的当前金币不足" + global.settingModel().guessGold + "\n不能参加竞猜")
                    .setSingleBtn(true)
                    .callBack(null)
                    .createDialog()
                    .show();

        } else {
            // Selects the tapped option and its rate and clears the other two. The choice is
            // written to global.getGuess(), not to the guess field.
            for (int i = 0; i < listViews.size(); i++) {
                TextView tv = listViews.get(i);
                TextView tvText = listText.get(i);
                if (tv == v) {
                    resultType = (ResultType) v.getTag();
                    tv.setSelected(true);
                    tvText.setSelected(true);

                    global.getGuess().guessResultType = resultType;
                } else {
                    tv.setSelected(false);
                    tvText.setSelected(false);
                }
            }
            dismiss();
            // The balance passed on is computed here, not charged. With 500 coins and a cost of
            // 100, 400 is sent and the global count is left unchanged.
            guessSecondDialog.showDialog(global.settingModel().guessGold,
                    global.getRemainCoinCount() - global.settingModel().guessGold,
                    resultType, guess.match_id);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed.
        dismiss();
        return false;
    }

    private TRequestCallBack detailRequestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String message, boolean isSuccess) {
            if (isSuccess) {
                // Each rate is read under the string form of its ResultType value, and a missing
                // key yields empty text.
                tv_host_team_rate.setText(
                        jData.optString(String.valueOf(ResultType.SUCCESS.getValue())));
                tv_draw_rate.setText(
                        jData.optString(String.valueOf(ResultType.DRAW.getValue())));
                tv_guest_team_rate.setText(jData.optString(String.valueOf(ResultType.FAILURE.getValue())));
            } else {
                toShow(message);
            }

        }
    };

}
