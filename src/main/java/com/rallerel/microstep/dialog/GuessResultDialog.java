/*
 * Shows a read-only summary of one Guess in a popup. initViewAfterOnCreate looks up the views once
 * and wires the touch and click handlers; each showDialog call then rewrites those same views from
 * the Guess and shows the dialog, so showDialog relies on the fields that initViewAfterOnCreate
 * fills. The Guess's resultType picks between a pending state (start date with a VS icon,
 * deadline, view_no_result) and a drawn state (score ratio, win or loss icon, coin change,
 * view_has_result). Any touch on the parent view dismisses the dialog.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.ResultType;
import com.rallerel.microstep.model.Guess;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class GuessResultDialog extends BaseDialog implements View.OnTouchListener {
    /**
     * Holds the start date with a VS icon while the match is pending, and the score ratio once it
     * is drawn.
     */
    private TextView tv_time_rate_raw;
    private TextView tv_lottery_status;
    private TextView tv_guess_result_icon;
    private TextView tv_invest_coins;
    private TextView rv_invested_coins;
    private ImageView iv_teama_icon_raw;
    private TextView tv_coin_change;
    private ImageView iv_teamb_icon_raw;
    private View view_no_result;

    public GuessResultDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_guess_result);
    }

    private View view_parent;
    private TextView tv_teamA_name_raw;
    private TextView tv_teamB_name_raw;
    private TextView tv_time;
    private TextView tv_game_name_raw;
    private TextView tv_my_guess_team;
    private TextView tv_my_guessed_team;
    private TextView tv_guess_status_raw;
    private TextView tv_end_time;
    private TextView tv_close;
    private View view_has_result;

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        tv_time = findById(R.id.tv_time);
        view_no_result = findById(R.id.view_no_result);
        view_has_result = findById(R.id.view_has_result);
        tv_game_name_raw = findById(R.id.tv_game_name_raw);
        tv_guess_status_raw = findById(R.id.tv_guess_status_raw);
        iv_teama_icon_raw = findById(R.id.iv_teama_icon_raw);
        tv_teamA_name_raw = findById(R.id.tv_teamA_name_raw);
        tv_teamB_name_raw = findById(R.id.tv_teamB_name_raw);
        iv_teamb_icon_raw = findById(R.id.iv_teamb_icon_raw);
        tv_time_rate_raw = findById(R.id.tv_time_rate_raw);
        tv_lottery_status = findById(R.id.tv_lottery_status);
        tv_my_guess_team = findById(R.id.tv_my_guess_team);
        tv_my_guessed_team = findById(R.id.tv_my_guessed_team);
        tv_guess_result_icon = findById(R.id.tv_guess_result_icon);
        tv_coin_change = findById(R.id.tv_coin_change);
        tv_invest_coins = findById(R.id.tv_invest_coins);
        rv_invested_coins = findById(R.id.rv_invested_coins);
        tv_end_time = findById(R.id.tv_end_time);
        // A touch anywhere on the parent view closes the dialog through onTouch.
        view_parent.setOnTouchListener(this);
        tv_close = (TextView) findViewById(R.id.tv_close);
        // Clicks go to the onClick handler inherited from BaseDialog, since this class does not
        // override it.
        tv_close.setOnClickListener(this);
    }

    public void showDialog(Guess guess) {
        // The views persist between calls, so an empty match_name clears the name view.
        tv_time.setText(Utils.getDateMonthDayCnStr(guess.start_time));
        // Names are fitted to three characters: three are shown as they are, two get two leading
        // spaces, one gets five, and longer ones are cut, so "ABCDE" becomes "ABC..".
        if (!TextUtils.isEmpty(guess.match_name)) {
            if (guess.match_name.length() <= 3) {
                if (guess.match_name.length() == 3) {
                    tv_game_name_raw.setText(guess.match_name);
                } else if (guess.match_name.length() == 2) {
                    tv_game_name_raw.setText("  " + guess.match_name);
                } else {
                    tv_game_name_raw.setText("     " + guess.match_name);
                }
            } else {
                tv_game_name_raw.setText(guess.match_name.substring(0, 3) + "..");
            }
        } else {
            tv_game_name_raw.setText("");
        }
        tv_my_guess_team.setText("我猜：" + guess.guessResultType.getText());
        tv_my_guessed_team.setText("我猜：" + guess.guessResultType.getText());
        tv_invest_coins.setText("投注：" + guess.coin_count);
        rv_invested_coins.setText("投注：" + guess.coin_count);
        // Pending match: a green "guessed" tag, the start date with a VS icon above it, a "not
        // drawn" status and a visible deadline taken from end_time.
        if (guess.resultType == ResultType.NO_RESULT) {
            tv_guess_status_raw.setText("已竞猜");
            tv_guess_status_raw.setBackgroundResource(R.drawable.top_tag_green);
            tv_time_rate_raw.setText(Utils.getDateCnShortStr(guess.start_time));
            tv_time_rate_raw.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.vs_tag, 0, 0);
            tv_lottery_status.setText("未开奖");
            tv_lottery_status.setBackgroundResource(R.drawable.wait_for_lottery);
            tv_end_time.setVisibility(View.VISIBLE);
            tv_end_time.setText(Utils.getDateStrMinutes(guess.end_time) + " 截止");
            // Text size and the top drawable are set in both branches, because the views keep
            // whatever an earlier call left in them.
            tv_time_rate_raw.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.large_text));
        } else {
            // Drawn match: a red tag, the score ratio with no icon at the big_text size, and a
            // "drawn" status.
            tv_guess_status_raw.setText("已开奖");
            tv_guess_status_raw.setBackgroundResource(R.drawable.top_tag_red);
            tv_time_rate_raw.setText(guess.scoreRatio);
            tv_time_rate_raw.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv_time_rate_raw.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.big_text));
            tv_lottery_status.setText("已开奖");
            tv_lottery_status.setBackgroundResource(R.drawable.has_lottery);
            // When guessResultType is NO_RESULT, the win or lose icon is hidden and changegold is
            // still labelled as a gain.
            if (guess.guessResultType == ResultType.NO_RESULT) {
                tv_guess_result_icon.setVisibility(View.INVISIBLE);
                tv_coin_change.setText("获得：" + guess.changegold + " 金币");
            } else {
                tv_guess_result_icon.setVisibility(View.VISIBLE);
                // Otherwise guessSuccess picks the icon and whether changegold is shown as 获得
                // (gained) or 损失 (lost); the number is printed as given, with no sign added.
                if (guess.guessSuccess) {
                    tv_guess_result_icon.setBackgroundResource(R.drawable.guess_success);
                    tv_coin_change.setText("获得：" + guess.changegold + " 金币");
                } else {
                    tv_guess_result_icon.setBackgroundResource(R.drawable.guess_failure);
                    tv_coin_change.setText("损失：" + guess.changegold + " 金币");
                }
            }
            // The deadline belongs only to the pending state, so here it is removed from the
            // layout.
            tv_end_time.setVisibility(View.GONE);
        }
        tv_teamA_name_raw.setText(guess.teamA_name);
        tv_teamB_name_raw.setText(guess.teamB_name);
        imageLoader.displayImage(guess.teamA_icon, iv_teama_icon_raw, Utils.getBigImgOption());
        imageLoader.displayImage(guess.teamB_icon, iv_teamb_icon_raw, Utils.getBigImgOption());
        // resultType alone decides which result section is visible; the pending branch leaves the
        // win icon and the coin text as an earlier call set them.
        if (guess.resultType == ResultType.NO_RESULT) {
            view_no_result.setVisibility(View.VISIBLE);
            view_has_result.setVisibility(View.GONE);
        } else {
            view_no_result.setVisibility(View.GONE);
            view_has_result.setVisibility(View.VISIBLE);
        }
        show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's own handling still runs after
        // the dismiss.
        dismiss();
        return false;
    }
}
