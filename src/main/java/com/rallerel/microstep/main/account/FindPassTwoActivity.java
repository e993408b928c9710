/*
 * Second step of the password reset. It shows the stored phone and locks the resend button behind
 * a 60-second countdown that starts on entry. A successful resend restarts the countdown. Next is
 * enabled once the code field has text; it stores the code in global state and opens
 * FindPassThreeActivity. The timer is cancelled when the activity is destroyed.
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
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class FindPassTwoActivity extends BaseActivity {

	/** 手机验证TEXTVIEW **/
	private TextView tv_auth_code;

	/** 提示发送验证码TEXTVIEW **/
	private TextView tv_sent_phone;

	/** 下一步按钮 **/
	private TextView tv_next;

	/** 验证码输入框 **/
	private NormalItemView normal_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_find_password_two);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_sent_phone = findById(R.id.tv_sent_phone);
		normal_code = findById(R.id.normal_code);
		tv_auth_code = findById(R.id.tv_auth_code);
		tv_next = findById(R.id.tv_next);

		tv_auth_code.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		normal_code.setTextWatcher(textWatcher);
		getLeftTV().setOnClickListener(this);
		setTitleStr("找回密码");
	}

	@Override
	public void initDataAfterOnCreate() {
		tv_auth_code.setSelected(true);
		tv_auth_code.setEnabled(false);
		// Sets the waiting label before the first tick so the button shows the lock at once. A
		// code was already sent by the previous screen.
		tv_auth_code.setText("60秒后重获");

		tv_next.setSelected(true);
		tv_next.setEnabled(false);

		tv_sent_phone.setText(this.getString(R.string.auth_code_sent,
				global.getPhone()));
		// Starts the countdown right away, because reaching this screen means the previous request
		// succeeded.
		countDownTimer.start();
	}

	/** 输入验证码监听 **/
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s == null || s.length() <= 0) {
				tv_next.setSelected(true);
				tv_next.setEnabled(false);
			} else {
				tv_next.setSelected(false);
				tv_next.setEnabled(true);
			}
		}
	};

	/** 验证码计时器 60s **/
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			tv_auth_code.setSelected(true);
			tv_auth_code.setEnabled(false);
			// Remaining time is truncated to whole seconds. For example, 59400 ms shows 59. Ticks
			// arrive about every 1000 ms.
			tv_auth_code.setText((millisUntilFinished / 1000) + "秒后重获");
		}

		@Override
		public void onFinish() {
			// When time runs out, the button is re-enabled so the user can ask for another code.
			tv_auth_code.setSelected(false);
			tv_auth_code.setEnabled(true);
			tv_auth_code.setText("获取验证码");
		}
	};

	/** 请求的回调函数 **/
	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				toShow("验证码已发送，请稍候查收您的短信");
				// Restarts the timer only after a successful send, locking the button for another
				// 60 seconds. A failed send leaves the button usable.
				countDownTimer.start();
			} else {
				toShow(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_auth_code:
			params.put("mobile", global.getPhone());
			params.put("type", AuthType.RESET_PASS.getValue());
			requestData("chapta", "正在获取验证码...",
					requestCallBack);
			break;
		case R.id.tv_next:
			// The code is not verified here. It is only stored and sent with the final reset
			// request.
			global.setAuthCode(normal_code.getContentText());
			
			// 跳转到设置新密码页
			Utils.toLeftAnim(mContext,
					new Intent(mContext, FindPassThreeActivity.class), false);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching this activity's views after it is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}
}
