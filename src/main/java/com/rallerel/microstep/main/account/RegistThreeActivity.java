/*
 * Password step of registration: the user sets a password, can toggle whether it is shown, and
 * registers. The request combines this password with the phone and auth code kept in global by
 * earlier steps. On success the server's user data and token are written to global, login is
 * flagged and broadcast, and the flow goes on to RegistFourActivity, whose profile upload sends
 * that token.
 */
package com.rallerel.microstep.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistThreeActivity extends BaseActivity {

    // 模块
    private NormalItemView normal_password;
    private ImageView iv_password_status;
    private TextView tv_confirm;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Confirm is enabled whenever the field is non-empty. The 6–12 length rule is enforced
            // only on click.
            if (s == null || s.length() <= 0) {
                tv_confirm.setSelected(true);
                tv_confirm.setEnabled(false);
            } else {
                tv_confirm.setSelected(false);
                tv_confirm.setEnabled(true);
            }
        }
    };

    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean success) {

            if (success) {

                global.setUserId(jData.optString("uid"));
                global.setUserName(jData.optString("nickname"));
                global.setUserGenderType(GenderType.getType(jData.optInt("sex",0)));
                global.setUserPortrait(Const.REQUEST_URL + jData.optString("avatar"));
                global.setToken(jData.optString("token"));
                global.setLogin(true);
                // USER_LOGIN is posted here, so anything that listens for it sees the user as
                // logged in before the profile is completed.
                eventBus.post(new UpdateTypeModel(false, UpdateType.USER_LOGIN));
                Utils.toLeftAnim(mContext, new Intent(mContext, RegistFourActivity.class), false);

            } else {
                toShow(msg);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_regist_three);
        super.onCreate(savedInstanceState);
    }

    public void initViewAfterOnCreate() {

        normal_password = findById(R.id.normal_password);
        iv_password_status = findById(R.id.iv_password_status);
        tv_confirm = findById(R.id.tv_confirm);
        // 事件绑定
        iv_password_status.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        normal_password.setTextWatcher(textWatcher);
        // title
        getLeftTV().setOnClickListener(this);
        setTitleStr("设置密码");
    }

    public void initDataAfterOnCreate() {

        // 默认不开启
        tv_confirm.setSelected(true);
        tv_confirm.setEnabled(false);
        // The password starts hidden, matching iv_password_status starting unselected, and the
        // toggle keeps the two in step.
        normal_password.setPasswordView(false);
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_confirm:
                String password = normal_password.getContentText();
                // The length must be between 6 and 12 inclusive: 5 characters are rejected, 6 and
                // 12 are accepted.
                if (password.length() < 6 || password.length() > 12) {
                    toShow("密码是由6-12字符组成");
                    return;
                } else {
                    params.put("mobile", global.getPhone());
                    params.put("auth_code", global.getAuthCode());
                    // The same getContentText value checked above is read again for the request.
                    params.put("password", normal_password.getContentText());
                    requestData("register", "注册中，请稍候...", requestCallBack);
                }
                break;

            case R.id.iv_password_status:
                // Flips the icon's selected state and uses the new value as the visibility flag,
                // so each tap switches the password between shown and hidden.
                iv_password_status.setSelected(!iv_password_status.isSelected());
                normal_password.setPasswordView(iv_password_status.isSelected());
                break;

            default:
                break;
        }

        super.onClick(v);
    }

}
