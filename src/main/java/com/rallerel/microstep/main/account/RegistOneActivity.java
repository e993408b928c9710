/*
 * First registration step: the user enters a phone number and asks for an SMS code. The code
 * button is enabled only while the field has text, and the number must be exactly 11 characters. A
 * valid number is stored in global, where the later steps (password set-up, quick login) read it
 * from, and is sent through the shared params with the REGIST_ACCOUNT type. Only a successful send
 * moves on to RegistTwoActivity. The title's right button goes to the login screen.
 */
package com.rallerel.microstep.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.enums.AuthType;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistOneActivity extends BaseActivity {

    // 模块
    private NormalItemView normal_code;
    private TextView tv_auth_code;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only an empty field disables the button. The length check happens on click.
            if (s == null || s.length() == 0) {
                tv_auth_code.setSelected(true);
                tv_auth_code.setEnabled(false);
            } else {
                tv_auth_code.setSelected(false);
                tv_auth_code.setEnabled(true);
            }
        }
    };

    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {

                toShow("验证码已发送，请稍候查收您的短信");
                // The next step opens only after the server confirms the code was sent. On failure
                // the user stays here with the server's message.
                Utils.toLeftAnim(mContext, new Intent(mContext, RegistTwoActivity.class), false);

            } else {
                toShow(msg);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_regist_one);
        super.onCreate(savedInstanceState);
    }

    public void initViewAfterOnCreate() {

        normal_code = findById(R.id.normal_code);
        tv_auth_code = findById(R.id.tv_auth_code);
        // 事件绑定
        tv_auth_code.setOnClickListener(this);
        // title
        setTitleStr("注册");
        getLeftTV().setOnClickListener(this);
        getRightTV("登录").setOnClickListener(this);
    }

    public void initDataAfterOnCreate() {
        // 默认不开启
        normal_code.setTextWatcher(textWatcher);
        tv_auth_code.setSelected(true);
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_auth_code:

                String mobile = normal_code.getContentText();
                // Only the length is checked, not the characters: "12345" is rejected and any 11
                // characters pass.
                if (mobile.length() != 11) {
                    toShow("请输入有效的手机号码");
                    return;
                } else {
                    // The phone is saved before the request, so global keeps it even if sending
                    // fails.
                    global.setPhone(mobile);
                    params.put("mobile", mobile);
                    params.put("type", AuthType.REGIST_ACCOUNT.getValue());
                    requestData("chapta", "正在获取验证码...", requestCallBack);
                }
                break;

            // 跳转登录界面
            case R.id.tv_right:
                // tv_right is the view returned by getRightTV("登录") in initViewAfterOnCreate.
                Utils.toLeftAnim(mContext, new Intent(mContext, MainLoginActivity.class), true);
                break;

            default:
                break;
        }

        super.onClick(v);
    }

}
