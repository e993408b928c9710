/*
 * Shows the result of a step comparison between the current user and another player. showDialog
 * fills in both portraits, names and step counts, the remaining tries and coins, and the coin
 * change. The success flag chooses the header, the portrait rings, the close icon and its offset.
 * The fromPK flag then hides the tries panel and the close icon, and replaces the coin change with
 * the PK cost. showDialog also starts a Handler loop: each message calls generateViews, which adds
 * a batch of three falling icons and queues the next message 800 ms later, until a click or a
 * dismiss removes the pending messages.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.content.DialogInterface;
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

public class ForceFourDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private FrameLayout view_parent;
    private View view_times;
    private TextView tv_header;
    private ImageView iv_left, iv_right, iv_close;
    private TextView tv_left_name, tv_right_name, tv_left_step, tv_right_step, tv_gain_coins,
            tv_try_again, tv_remain_count, tv_remain_coins;
    /**
     * showDialog stores both flags. onClick reads fromPK to decide whether to post the close
     * event, and generateViews reads isSuccess to pick the icon image.
     */
    private boolean fromPK, isSuccess;
    /**
     * Icons per batch; the screen width is split into this many equal columns, with one icon in
     * each.
     */
    private final static int COLUMN = 3;

    public ForceFourDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_force_four);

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

    /**
     * Uses the view fields bound in initViewAfterOnCreate, so the dialog's views must exist before
     * the first call.
     */
    public void showDialog(Player player, boolean fromPK, boolean success) {
        this.fromPK = fromPK;
        this.isSuccess = success;
        imageLoader.displayImage(global.getUserPortrait(), iv_left,
                Utils.getRoundPortrait(mContext, 200));
        imageLoader.displayImage(player.portrait_url, iv_right,
                Utils.getRoundPortrait(mContext, 200));


        tv_remain_count.setText("剩余次数：" + global.getRemainGuessCount());
        tv_remain_coins.setText(String.valueOf(global.getRemainCoinCount()));
        tv_left_name.setText(global.getUserName());
        tv_right_name.setText(player.name);
        tv_left_step.setText(String.valueOf(global.getTodayStepCount()));
        tv_right_step.setText(String.valueOf(player.step_count));


        // The close button's top margin is a fraction of the screen width. On a 1080 px screen,
        // 0.116 gives 125 px for success and 0.175 gives 189 px for failure.
        if (success) {

            tv_header.setBackgroundResource(R.drawable.success_header);
            iv_left.setBackgroundResource(R.drawable.ring_of_portrait);
            iv_right.setBackgroundResource(R.drawable.ring_of_portrait_empty);

            tv_gain_coins.setText("+" + global.settingModel().compareAddgold);

            iv_close.setImageResource(R.drawable.close_brown);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_close.getLayoutParams();
            layoutParams.topMargin = (int) (screen_width * 0.116);
            iv_close.setLayoutParams(layoutParams);
        } else {
            tv_header.setBackgroundResource(R.drawable.failure_header);
            iv_left.setBackgroundResource(R.drawable.ring_of_portrait_empty);
            iv_right.setBackgroundResource(R.drawable.ring_of_portrait);

            tv_gain_coins.setText("-" + global.settingModel().compareLostgold);

            iv_close.setImageResource(R.drawable.close_gray);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_close.getLayoutParams();
            layoutParams.topMargin = (int) (screen_width * 0.175);
            iv_close.setLayoutParams(layoutParams);
        }

        // Runs after the success branch, so for PK results this coin text replaces the compare
        // amount. With the close icon hidden, the try-again button, relabelled confirm, is the
        // only button left that closes the dialog.
        if (fromPK) {
            view_times.setVisibility(View.GONE);
            iv_close.setVisibility(View.GONE);
            if (success) {
                tv_gain_coins.setText("+" + global.settingModel().pkCostCoin);
            } else {
                tv_gain_coins.setText("-" + global.settingModel().pkCostCoin);
            }
            tv_try_again.setText(R.string.confirm_text);
        }
        // Queues message 0 with no delay, so the first batch appears at once; each batch then
        // queues the next.
        handler.sendEmptyMessageDelayed(0, 0);
        show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_try_again:
                // Pending messages are removed before dismissing, so no further batch is added
                // after the dialog closes.
                handler.removeMessages(0);
                if (!fromPK) {
                    eventBus.post(new UpdateTypeModel(false, UpdateType.ABUSE_CLOSE));
                }
                dismiss();
                break;
            case R.id.iv_close:
                handler.removeMessages(0);
                dismiss();
                break;
        }
    }

    /** The back key and a tap outside close the dialog too; the icon loop ends with it. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.removeMessages(0);
    }

    /**
     * Every message is handled by calling generateViews, which queues message 0 again;
     * removeMessages(0) is therefore what ends the loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            generateViews();

            super.handleMessage(msg);
        }
    };

    // Spawns one falling icon per column and schedules the next batch
    private void generateViews() {
        List<ImageView> list = new ArrayList<ImageView>();

        Random random = new Random();
        // Integer division, so a 1080 px screen gives columns 360 px wide.
        int column_width = screen_width / COLUMN;
        for (int i = 0; i < COLUMN; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(isSuccess ? R.drawable.praise_icon : R.drawable.stamp_icon);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // A random x inside column i; for example, column 2 on a 1080 px screen spans 720 to
            // 1079.
            layoutParams.leftMargin = column_width * i + random.nextInt(column_width);
            // Clamps the icon so it starts at least 100 px from the right edge. For example, 1000
            // + 100 > 1080, so 1000 becomes 980.
            if ((layoutParams.leftMargin + 100) > screen_width) {
                layoutParams.leftMargin = screen_width - 100;

            }
            // Between -349 and -50, so each icon begins above the top edge of view_parent.
            layoutParams.topMargin = -random.nextInt(300) - 50;

            imageView.setLayoutParams(layoutParams);
            imageView.setVisibility(View.INVISIBLE);

            // The clamped x is kept on the view as an Integer tag.
            imageView.setTag(layoutParams.leftMargin);
            list.add(imageView);
            view_parent.addView(imageView);
        }
        for (ImageView iv : list) {
            // Each icon gets its own random duration from 2000 to 5999 ms, and the whole batch
            // list is passed along with it.
            AnimationUtils.showAnim(list, view_parent, iv, screen_height,
                    random.nextInt(4000) + 2000);
        }
        // The next batch comes after 800 ms, which is shorter than any duration, so batches
        // overlap on screen.
        handler.sendEmptyMessageDelayed(0, 800);
    }

}
