/*
 * Second registration step: it shows the phone number held in global, then locks the "get code"
 * button behind a 60-second countdown. The user can request a fresh SMS code, and Next is enabled
 * only while the code field holds text. Tapping Next stores the typed code in global and opens
 * RegistThreeActivity. The timer starts in initDataAfterOnCreate, starts again after each
 * successful resend, and is cancelled in onDestroy.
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

public class RegistTwoActivity extends BaseActivity {

	private TextView tv_sent_phone, tv_auth_code, tv_next;
	private NormalItemView normal_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so it is already in place during the base
		// class's onCreate.
		setContentView(R.layout.act_regist_two);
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
		setTitleStr("注册");
	}

	@Override
	public void initDataAfterOnCreate() {
		// Puts the button in the same disabled state the timer's ticks show, so it looks locked
		// before the first tick arrives.
		tv_auth_code.setSelected(true);
		tv_auth_code.setEnabled(false);
		tv_auth_code.setText("60秒后重获");
		// Next stays disabled until textWatcher sees a non-empty code.
		tv_next.setSelected(true);
		tv_next.setEnabled(false);
		tv_sent_phone.setText(getString(R.string.auth_code_sent, global.getPhone()));
		countDownTimer.start();
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
			if (success) {
				toShow("验证码已发送，请稍候查收您的短信");
				// Only a successful send restarts the 60-second lock; on failure the button stays
				// enabled as onFinish left it.
				countDownTimer.start();
			} else {
				toShow(msg);
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable text) {
			// Any non-empty text enables Next; the code's length or format is not checked.
			if (text != null && text.length() > 0) {
				tv_next.setSelected(false);
				tv_next.setEnabled(true);
			}else{
				tv_next.setSelected(true);
				tv_next.setEnabled(false);
			}
		}
	};
	
	/**
	 * Runs for 60,000 ms and ticks every 1,000 ms.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			tv_auth_code.setSelected(true);
			tv_auth_code.setEnabled(false);
			// Integer division truncates, so 59,400 ms left shows "59秒后重获".
			tv_auth_code.setText(millisUntilFinished / 1000 + "秒后重获");
		}

		@Override
		public void onFinish() {
			tv_auth_code.setSelected(false);
			tv_auth_code.setEnabled(true);
			tv_auth_code.setText("获取验证码");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_auth_code:
			// A resend sends the stored phone number and the register-account auth type.
			params.put("mobile", global.getPhone());
			params.put("type", AuthType.REGIST_ACCOUNT.getValue());
			requestData("chapta", "正在获取验证码...", requestCallBack);
			break;
		case R.id.tv_next:
			global.setAuthCode(normal_code.getContentText());
			Utils.toLeftAnim(mContext, new Intent(mContext, RegistThreeActivity.class), false);
			break;
		}
		// Every click still goes to super.onClick, including the title's left view registered in
		// initViewAfterOnCreate.
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching the views after the activity is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}
}
