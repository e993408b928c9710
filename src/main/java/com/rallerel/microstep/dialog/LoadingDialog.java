/*
 * Shows a frame-animated loading indicator with a message and a timeout. Each showDialog overload
 * starts the animation, sets the text and posts a delayed message to the handler. If the dialog is
 * still showing when that message arrives, the handler dismisses it and shows the stored toast.
 * onDismiss removes the pending message, so a dialog closed in time does not show the toast.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.util.THandler;
import com.valvirix.weibuyundong.R;

public class LoadingDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    private AnimationDrawable anim;
    private ImageView iv_loading;
    private TextView tv_loading;
    /**
     * Text shown when the timeout fires; the two shorter overloads use loading_fail, and an empty
     * value shows nothing.
     */
    private String toast;
    /**
     * Used when the timeout is missing or not positive: 30 * 1000 = 30000 ms.
     */
    private long DEFAULT_TIMEOUT = 30 * 1000;
    /**
     * Identifies the timeout message so that onDismiss can remove it.
     */
    private static final int MSG_WHAT = 170;

    public LoadingDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_loading);
    }

    @Override
    public void initViewAfterOnCreate() {
        getWindow().setWindowAnimations(R.style.load_anim);
        iv_loading = findById(R.id.iv_loading);
        tv_loading = findById(R.id.tv_loading);
        // Registering itself means each dismiss, including the one from the timeout, cancels the
        // pending message.
        setOnDismissListener(this);
    }

    public void showDialog() {
        sendMsg(mContext.getString(R.string.loading), null, mContext.getString(R.string.loading_fail));
        showAnimaction();
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String text) {
        sendMsg(text, null, mContext.getString(R.string.loading_fail));
        showAnimaction();
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String text, Long timeOut, String toast) {
        showAnimaction();
        sendMsg(text, timeOut, toast);
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMsg(String text, Long time, String toast) {
        this.toast = toast;
        if (TextUtils.isEmpty(text)) tv_loading.setText(mContext.getString(R.string.loading));
        else tv_loading.setText(text);
        Long delay;
        // For example, null, 0 or -5 each give 30000 ms, while 5000L gives 5000 ms.
        if (time == null || time <= 0) delay = DEFAULT_TIMEOUT;
        else delay = time;
        handler.sendEmptyMessageDelayed(MSG_WHAT, delay);
    }

    private void showAnimaction() {
        // The drawable is fetched and started again on each show, and anim then points to it for
        // the later stop.
        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.loading_frame);
        iv_loading.setImageDrawable(anim);
        anim.start();
    }

    @Override
    public void dismiss() {
        // The animation is stopped before the dialog closes; exceptions from dismiss are printed,
        // not thrown.
        if (anim != null && anim.isRunning()) anim.stop();
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.removeMessages(MSG_WHAT);
    }

    private THandler handler = new THandler() {
        @Override
        public void handleMessage(Message msg) {
            // The isShowing check ignores a message that arrives after the dialog is already
            // closed.
            if (isShowing()) {
                LoadingDialog.this.dismiss();
                if (anim != null && anim.isRunning()) anim.stop();
                if (!TextUtils.isEmpty(toast)) {
                    Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        }
    };
}
