/*
 * Shows an incoming PK challenge: the challenger's portrait, name and step count, and a challenge
 * window from now to now plus the PK duration. Accepting or ignoring sends an accept request with
 * status 2 or 1 for the cid stored by showDialog; accepting also reports today's steps through a
 * position_update request. When the accept request succeeds, the owner's callback gets true and
 * the dialog closes, while a failure shows the server message. A touch on the parent view closes
 * it.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.Player;
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKInfoDialog extends BaseDialog implements View.OnTouchListener
{
    private View view_card;
    private TextView tv_time;
    private TextView tv_accept_challenge;
    private TextView tv_ignore;
    private TextView tv_close;
    private View view_parent;
    private ImageView iv_portrait;
    private TextView tv_name;
    private TextView tv_step_count;
    private Player player;
    private CallBackInterface callBackInterface;

    public PKInfoDialog(Context mContext, CallBackInterface callBackInterface)
    {
        super(mContext, R.style.dialog_style, R.layout.dlg_pk_info);
        this.callBackInterface = callBackInterface;
    }

    @Override
    public void initViewAfterOnCreate()
    {
        getWindow().setWindowAnimations(R.style.load_anim);
        view_parent = findById(R.id.view_parent);
        view_card = findById(R.id.view_parent);
        tv_time = findById(R.id.tv_time);
        tv_accept_challenge = findById(R.id.tv_accept_challenge);
        tv_ignore = findById(R.id.tv_ignore);
        iv_portrait = findById(R.id.iv_portrait);
        tv_name = findById(R.id.tv_name);
        tv_step_count = findById(R.id.tv_step_count);
        tv_close = findById(R.id.tv_close);
        tv_time.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        tv_accept_challenge.setOnClickListener(this);
        tv_ignore.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
    }

    public void showDialog(Player player, int cid)
    {
        this.player = player;
        // cid goes into the shared params here, so showDialog must run before any accept or ignore
        // click to send the right challenge.
        params.put("cid", cid);
        initData();
        show();
    }

    private void initData()
    {
        // The card height is set from a fixed ratio through Utils.getParamF_H, applied to the view
        // looked up under R.id.view_parent.
        view_card.setLayoutParams(Utils.getParamF_H(view_card, 1.300752));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_portrait.getLayoutParams();
        // The portrait is square at 35% of screen width with a 9% top margin, giving 378 px and 97
        // px on a 1080 px screen. The same width sizes the round image options.
        layoutParams.width = (int) (screen_width * 0.35);
        layoutParams.height = layoutParams.width;
        layoutParams.topMargin = (int) (screen_width * 0.09);
        iv_portrait.setLayoutParams(layoutParams);
        imageLoader.displayImage(player.portrait_url, iv_portrait, Utils.getRoundPortrait(mContext, layoutParams.width));
        tv_name.setText(player.name);
        tv_step_count.setText(String.valueOf(player.step_count));
        // The end time adds global.getPkDuringTime() to the current time in milliseconds.
        tv_time.setText("挑战时间：" + Utils.getTimeStr(System.currentTimeMillis()) + " - " + Utils.getTimeStr(System.currentTimeMillis() + global.getPkDuringTime()));
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_accept_challenge:
                params.put("status", 2);
                requestData("accept", "提交中，请稍候..", requestCallBack);
                // The accept request is issued before submitStepCount adds its fields to the same
                // params. position_update is sent with no progress text and no callback.
                submitStepCount();
                break;
            case R.id.tv_ignore:
                params.put("status", 1);
                requestData("accept", "提交中，请稍候..", requestCallBack);
                break;
        }
        // tv_time and tv_close have no case here and reach only the base handler.
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        dismiss();
        return false;
    }

    private void submitStepCount()
    {
        // x and y are always sent as 0.
        params.put("x", 0);
        params.put("y", 0);
        params.put("count", global.getTodayStepCount());
        // Both count and distance carry today's step count.
        params.put("distance", global.getTodayStepCount());
        // costtime is the number of seconds since the last send. With no stored time it defaults
        // to now and gives 0; after a send 90000 ms earlier it gives 90. The new time is stored
        // right after.
        params.put("costtime", (System.currentTimeMillis() - SharePreManager.getLong("last_sent_time", System.currentTimeMillis())) / 1000);
        SharePreManager.setLong("last_sent_time", System.currentTimeMillis());
        params.put("token", global.getToken());
        params.put("imei", SharePreManager.getString("imei", ""));
        params.put("terminal", "android");
        requestData("position_update", null, null);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack()
    {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean isSuccess)
        {
            // On success the owner's callback gets true before the dialog closes; the dialog stays
            // open on failure.
            if (isSuccess)
            {
                callBackInterface.callback(true);
                dismiss();
            } else
            {
                toShow(msg);
            }
        }
    };
}
