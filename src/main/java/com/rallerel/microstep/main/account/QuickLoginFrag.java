/*
 * First step of SMS-code login: the user enters a phone number and requests a code. The code
 * button starts disabled, and a TextWatcher enables it whenever the field holds text. Pressing the
 * button stores the number on global and sends it with the QUICK_LOGIN auth type to the chapta
 * request. On success it opens QuickLoginSecondActivity.
 */
package com.rallerel.microstep.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.enums.AuthType;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickLoginFrag extends BaseFragment implements View.OnClickListener {
    private NormalItemView normal_phone;
    private TextView tv_auth_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_quick_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        normal_phone = findById(R.id.normal_phone);
        tv_auth_code = findById(R.id.tv_auth_code);
        tv_auth_code.setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Selected plus disabled is the idle state until text arrives, and the watcher keeps both
        // flags in sync after that.
        tv_auth_code.setSelected(true);
        tv_auth_code.setEnabled(false);
        normal_phone.setTextWatcher(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_auth_code:
                // The number is stored on global and then read back for the request. Unlike
                // NormalLoginFrag, there is no 11-character check here, so any non-empty text is
                // sent.
                global.setPhone(normal_phone.getContentText());

                params.put("mobile", global.getPhone());
                params.put("type", AuthType.QUICK_LOGIN.getValue());
                // The second argument is the progress text shown while the request runs, and the
                // result goes to requestCallBack.
                requestData("chapta", "正在获取验证码...", requestCallBack);
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Null or empty text disables the button, and a single character enables it again. The
            // selected flag is always the opposite of enabled.
            if (editable == null || editable.length() == 0) {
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
        public void callBack(JSONObject jObject, JSONArray jArray, String msg, boolean success) {
            // On failure msg is shown and the user stays on this tab.
            if (success) {
                toShow("验证码已发送，请稍候查收您的短信");
                // Success first shows a notice that the SMS was sent, then moves on to the second
                // step.
                Utils.toLeftAnim(mContext, new Intent(mContext, QuickLoginSecondActivity.class), false);
            } else {
                toShow(msg);
            }
        }
    };

}
