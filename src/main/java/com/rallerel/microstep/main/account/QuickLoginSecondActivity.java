/*
 * Second step of the SMS-code quick login: it shows which phone the code went to, locks the resend
 * button for 60 seconds, and signs in with the typed code. The phone number is read from global,
 * so an earlier step must have stored it. Both buttons send their fields through the inherited
 * params map and requestData, and each gets its own callback. A successful login fills global with
 * the returned user data, broadcasts USER_LOGIN on the event bus, and replaces the whole task with
 * MainActivity.
 */
package com.rallerel.microstep.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.enums.AuthType;
import com.rallerel.microstep.enums.GenderType;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.main.home.MainActivity;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.util.Const;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class QuickLoginSecondActivity extends BaseActivity {

    private TextView tv_sent_phone;
    private NormalItemView normal_code;
    private TextView tv_auth_code;
    private TextView tv_login;

    /**
     * The login button is enabled only while the code field has text, and is styled as selected
     * while it stays disabled.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s == null || s.length() <= 0) {
                tv_login.setSelected(true);
                tv_login.setEnabled(false);
            } else {
                tv_login.setSelected(false);
                tv_login.setEnabled(true);
            }
        }
    };

    /**
     * Counts down 60 s in 1 s ticks. The label shows whole seconds left, by integer division: with
     * 45 300 ms remaining it reads "45秒后重获".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // The button stays disabled for the whole countdown, so a new code can't be requested
            // until onFinish.
            tv_auth_code.setSelected(true);
            tv_auth_code.setEnabled(false);
            tv_auth_code.setText(millisUntilFinished / 1000 + "秒后重获");
        }

        @Override
        public void onFinish() {
            tv_auth_code.setSelected(false);
            tv_auth_code.setEnabled(true);
            tv_auth_code.setText("获取验证码");

        }
    };

    /**
     * Handles the resend-code request. The countdown is restarted only when the server reports
     * success, so a failed send leaves the button usable.
     */
    private TRequestCallBack requestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean success) {

            if (success) {

                toShow("验证码已发送，请稍候查收您的短信");
                countDownTimer.start();
            } else {
                toShow(msg);
            }
        }
    };

    private TRequestCallBack loginRequestCallBack = new TRequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg,
                             boolean success) {

            if (success) {

                // Every field falls back to optString/optInt defaults when it is missing. A
                // missing sex becomes GenderType.getType(0), and the avatar is stored as a full
                // URL by putting Const.REQUEST_URL in front.
                global.setUserId(jData.optString("uid"));
                global.setUserName(jData.optString("nickname"));
                global.setUserGenderType(GenderType.getType(jData.optInt("sex", 0)));
                global.setUserPortrait(Const.REQUEST_URL + jData.optString("avatar"));
                global.setToken(jData.optString("token"));
                global.setLogin(true);
                eventBus.post(new UpdateTypeModel(false, UpdateType.USER_LOGIN));
                intent = new Intent(mContext, MainActivity.class);
                // NEW_TASK with CLEAR_TASK makes MainActivity the only activity left, so Back
                // can't return to the login screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.toLeftAnim(mContext, intent,false);
            } else {
                toShow(msg);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.act_auth_then_login);
        super.onCreate(savedInstanceState);
    }

    public void initViewAfterOnCreate() {

        tv_sent_phone = findById(R.id.tv_sent_phone);
        normal_code = findById(R.id.normal_code);
        tv_auth_code = findById(R.id.tv_auth_code);
        tv_login = findById(R.id.tv_login);
        // 事件绑定
        tv_auth_code.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        normal_code.setTextWatcher(textWatcher);
        // title
        getLeftTV().setOnClickListener(this);
        setTitleStr("验证码快捷登录");
    }

    public void initDataAfterOnCreate() {
        // The timer starts as soon as the screen opens, so resend is locked for the first 60 s.
        // The label text is set here so it shows before the first tick arrives.
        tv_auth_code.setSelected(true);
        tv_auth_code.setEnabled(false);
        tv_auth_code.setText("60秒后重获");
        tv_login.setSelected(true);
        tv_login.setEnabled(false);
        tv_sent_phone.setText(getString(R.string.auth_code_sent, global.getPhone()));
        countDownTimer.start();
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_auth_code:
                params.put("mobile", global.getPhone());
                params.put("type", AuthType.QUICK_LOGIN.getValue());
                requestData("chapta", "正在获取验证码...", requestCallBack);
                break;

            // The login goes through the "register" endpoint with the phone and code. The password
            // is a fresh random UUID on every tap, so this path never uses a password the user
            // chose.
            case R.id.tv_login:
                params.put("mobile", global.getPhone());
                params.put("auth_code", normal_code.getContentText());
                params.put("password", UUID.randomUUID().toString());
                requestData("register", "登录中，请稍候...", loginRequestCallBack);
                break;

            default:
                break;
        }

        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled here so its ticks stop touching this activity's views after it is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

}
