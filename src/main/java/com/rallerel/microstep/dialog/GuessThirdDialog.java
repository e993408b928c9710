/*
 * Shows a three-second countdown message and closes itself when the countdown ends.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.valvirix.weibuyundong.R;

public class GuessThirdDialog extends BaseDialog
{
    private TextView tv_invest_result;

    public GuessThirdDialog(Context mContext)
    {
        super(mContext, R.style.dialog_style, R.layout.dlg_guess_third);
    }

    @Override
    public void initViewAfterOnCreate()
    {
        getWindow().setWindowAnimations(R.style.load_anim);
        tv_invest_result = findById(R.id.tv_invest_result);
    }

    public void showDialog()
    {
        // Starts the text at 3 so it is already set before the first tick arrives.
        tv_invest_result.setText(mContext.getString(R.string.invest_result, 3));
        downTimer.start();
        show();
    }

    private CountDownTimer downTimer = new CountDownTimer(3000, 1000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            // The division truncates: a tick with 2990 ms left shows 2, so the seconds shown can
            // run one below the rounded time.
            long count = millisUntilFinished / 1000;
            tv_invest_result.setText(mContext.getString(R.string.invest_result, count));
        }

        @Override
        public void onFinish()
        {
            dismiss();
        }
    };

}
