/*
 * Lets the user accept or refuse a friend request. showDialog fills in the requester's photo, name
 * and gender and puts friendid into params. A click on agree or refuse adds the status from the
 * button's tag and sends "accept_friend". On success the CallBackInterface gets true for agree and
 * false for refuse, and the dialog closes; touching the parent view dismisses it with no request
 * and no callback.
 */
package com.rallerel.microstep.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.CallBackInterface;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.mine.model.FriendModel;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendDialog extends BaseDialog implements View.OnTouchListener {
    private View view_parent;
    private CallBackInterface callBackInterface;
    private ImageView iv_icon;
    private TextView tv_name;
    private ImageView iv_gender;
    private TextView tv_agree;
    private TextView tv_refuse;

    public NewFriendDialog(Context mContext) {
        super(mContext, R.style.dialog_style, R.layout.dlg_new_friend);
    }

    @Override
    public void initViewAfterOnCreate() {
        view_parent = findById(R.id.view_parent);
        iv_icon = findById(R.id.iv_icon);
        tv_name = findById(R.id.tv_name);
        iv_gender = findById(R.id.iv_gender);
        tv_agree = findById(R.id.tv_agree);
        tv_refuse = findById(R.id.tv_refuse);
        tv_agree.setOnClickListener(this);
        tv_refuse.setOnClickListener(this);
        view_parent.setOnTouchListener(this);
        // The tags are the status values sent to the server: 1 refuses, 2 agrees.
        tv_refuse.setTag(1);
        tv_agree.setTag(2);
    }

    public void showDialog(FriendModel friendModel, CallBackInterface callBackInterface) {
        this.callBackInterface = callBackInterface;
        params.put("friendid", friendModel.userId);
        imageLoader.displayImage(friendModel.icon_url, iv_icon, Utils.getRoundPortrait(mContext, 0));
        tv_name.setText(friendModel.nickname);
        iv_gender.setImageResource(friendModel.genderType.getResId());
        show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        return false;
    }
    /**
     * Set by each click and read in the request callback, so it records the choice behind the
     * server's answer.
     */
    private boolean operationAgree=false;
    @Override
    public void onClick(View v) {
        // The tag set in initViewAfterOnCreate is read back as the status number.
        int status = Integer.valueOf(v.getTag().toString());
        operationAgree = status == 2;
        params.put("status", status);
        requestData("accept_friend", "", requestCallBack);
        // super.onClick still runs after the request has been sent.
        super.onClick(v);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            // On failure the dialog stays open and shows the server message.
            if (success) {
                callBackInterface.callback(operationAgree);
                // The friend count event is posted only after an agree.
                if(operationAgree){
                    eventBus.post(new UpdateTypeModel(false,UpdateType.FRIEND_COUNT_CHANGE));
                }
                NewFriendDialog.this.dismiss();
                toShow(operationAgree ? "已同意" : "已拒绝");
            } else toShow(msg);
        }
    };
}
