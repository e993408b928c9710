/*
 * Shows the outcome of a compare or PK: both portraits, names and step counts, with the header,
 * portrait ring, close icon and gold change chosen by isSuccess. showDialog posts message 0 to
 * handler, whose handleMessage runs generateViews. That method drops a row of three praise or
 * stamp icons and posts message 0 again after 800 ms, so bursts repeat until a click removes the
 * pending message. When fromPK is set, the close icon and times view are hidden, the gold change
 * uses pkCostCoin, and the try-again text becomes the confirm label.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.AnimationUtils;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AbuseFourDialog extends BaseDialog {

    private ImageView iv_left, iv_right, iv_close;
    private TextView tv_left_name, tv_right_name, tv_left_step,
            tv_right_step, tv_header;
    private TextView tv_gain_coins, tv_try_again;
    private TextView tv_remain_count, tv_remain_coins;
    private FrameLayout view_parent;
    private View view_times;
    /**
     * Set on each showDialog call and read later by onClick and generateViews.
     */
    private boolean fromPK, isSuccess;
    /**
     * Ignores msg.what; every message it receives starts one icon burst.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            generateViews();
            super.handleMessage(msg);
        }
    };
    /**
     * Icons per burst; the screen width is split into this many equal columns with one icon in
     * each.
     */
    private static final int COLUMN = 3;

    public AbuseFourDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_abuse_four);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        view_times = findById(R.id.view_times);
        tv_header = findById(R.id.tv_header);
        iv_left = findById(R.id.iv_left);
        iv_right = findById(R.id.iv_right);
        iv_close = findById(R.id.iv_close);
        tv_left_name = findById(R.id.tv_left_name);
        tv_right_name = findById(R.id.tv_right_name);
        tv_left_step = findById(R.id.tv_left_step);
        tv_right_step = findById(R.id.tv_right_step);
        tv_gain_coins = findById(R.id.tv_gain_coins);
        tv_try_again = findById(R.id.tv_try_again);
        tv_remain_count = findById(R.id.tv_remain_count);
        tv_remain_coins = findById(R.id.tv_remain_coins);

        tv_try_again.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    public void showDialog(Player player, boolean fromPK, boolean isSuccess) {
        this.fromPK = fromPK;
        this.isSuccess = isSuccess;

        imageLoader.displayImage(global.getUserPortrait(),
                iv_left, Utils.getRoundPortrait(mContext, 200));
        imageLoader.displayImage(player.portrait_url,
                iv_right, Utils.getRoundPortrait(mContext, 200));
        tv_remain_count.setText("剩余次数：" + global.getRemainAbuseCount());
        tv_remain_coins.setText(String.valueOf(global.getRemainCoinCount()));
        tv_left_name.setText(global.getUserName());
        tv_right_name.setText(player.name);
        tv_left_step.setText(String.valueOf(global.getTodayStepCount()));
        tv_right_step.setText(String.valueOf(player.step_count));

        // The ring marks the winner's portrait: the user's on success, the opponent's on failure.
        if (isSuccess) {
            tv_header.setBackgroundResource(R.drawable.success_header);
            iv_left.setBackgroundResource(R.drawable.ring_of_portrait);
            iv_right.setBackgroundResource(R.drawable.ring_of_portrait_empty);
            tv_gain_coins.setText("+" + global.settingModel().compareAddgold);
            iv_close.setImageResource(R.drawable.close_brown);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    iv_close.getLayoutParams();
            // The close icon's top margin is a share of screen width; a 1080 px screen gives 125
            // px here and 189 px in the failure branch.
            layoutParams.topMargin = (int) (screen_width * 0.116);
            iv_close.setLayoutParams(layoutParams);
        } else {
            tv_header.setBackgroundResource(R.drawable.failure_header);
            iv_left.setBackgroundResource(R.drawable.ring_of_portrait_empty);
            iv_right.setBackgroundResource(R.drawable.ring_of_portrait);
            tv_gain_coins.setText("-" + global.settingModel().compareLostgold);
            iv_close.setImageResource(R.drawable.close_gray);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    iv_close.getLayoutParams();
            layoutParams.topMargin = (int) (screen_width * 0.175);
            iv_close.setLayoutParams(layoutParams);
        }

        if (fromPK) {// 显示 对战
            view_times.setVisibility(View.GONE);
            iv_close.setVisibility(View.GONE);

            // Replaces the compare gold set above with the PK stake, keeping the sign.
            if (isSuccess)
                tv_gain_coins.setText("+" + global.settingModel().pkCostCoin);
            else
                tv_gain_coins.setText("-" + global.settingModel().pkCostCoin);
            tv_try_again.setText(R.string.confirm_text);
        }

        // A zero delay still queues the first burst, so it runs after show() returns rather than
        // inside this call.
        handler.sendEmptyMessageDelayed(0, 0);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_try_again://再试一次
                // Removing the pending message ends the 800 ms loop; without it generateViews
                // would keep adding icons after dismissal.
                handler.removeMessages(0);
                // Only the compare path posts ABUSE_CLOSE; from a PK the button just closes this
                // dialog.
                if (!fromPK)
                    eventBus.post(new UpdateTypeModel(false, UpdateType.ABUSE_CLOSE));
                dismiss();
                break;
            case R.id.iv_close:
                handler.removeMessages(0);
                dismiss();
                break;
            default:
                break;
        }
    }

    private void generateViews() {
        List<ImageView> list = new ArrayList<>();
        Random random = new Random();
        int column_width = screen_width / COLUMN;
        for (int i = 0; i < COLUMN; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(isSuccess ? R.drawable.praise_icon :
                    R.drawable.stamp_icon);
            FrameLayout.LayoutParams imgLayoutParams = new
                    FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            // Each icon lands at a random x inside its own column; with a 1080 px width,
            // column_width is 360 and icon 2 gets 720 to 1079.
            imgLayoutParams.leftMargin = i * column_width + random.nextInt
                    (column_width);
            // 防止图标超出右边界
            if (imgLayoutParams.leftMargin + 100 > screen_width) {
                // For example, a margin of 1050 becomes 980, leaving 100 px for the icon.
                imgLayoutParams.leftMargin = screen_width - 100;
            }
            // nextInt(300) yields 0 to 299, so the top margin falls between -50 and -349.
            imgLayoutParams.topMargin = -random.nextInt(300) - 50;// 起始位置在可见区域上方
            imageView.setLayoutParams(imgLayoutParams);
            imageView.setVisibility(View.INVISIBLE);
            imageView.setTag(imgLayoutParams.leftMargin);
            list.add(imageView);
            view_parent.addView(imageView);
        }
        for (ImageView view : list) {
            // Each icon gets its own duration of 2000 to 5999 ms, passed along with the whole
            // batch, the parent and the screen height.
            AnimationUtils.showAnim(list, view_parent, view, screen_height,
                    random.nextInt(4000) + 2000);
        }
        // Re-arms the loop; only the onClick handlers remove this message.
        handler.sendEmptyMessageDelayed(0, 800);
    }

}
