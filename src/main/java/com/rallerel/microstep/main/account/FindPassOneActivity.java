/*
 * First step of a password reset. The user enters a phone number, and a click sends a "chapta"
 * request with type RESET_PASS. The phone is stored in shared global state for the later steps.
 * Only a successful response opens FindPassTwoActivity.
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

/**
 * 找回密码
 * 
 */
public class FindPassOneActivity extends BaseActivity {

	/** 手机验证按钮 **/
	private TextView tv_auth_code;

	/** 手机号 **/
	private NormalItemView normal_code;

	/** 判断验证码状态 **/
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
			// Empty input disables the code button. Any text, even a partial number, enables it,
			// because the length is checked only on click.
			if (s == null || s.length() == 0) {
				tv_auth_code.setSelected(true);
				tv_auth_code.setEnabled(false);
			} else {
				tv_auth_code.setSelected(false);
				tv_auth_code.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_find_password_one);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViewAfterOnCreate() {
		normal_code = findById(R.id.normal_code);
		tv_auth_code = findById(R.id.tv_auth_code);
		tv_auth_code.setOnClickListener(this);
		setTitleStr("找回密码");
		getLeftTV().setOnClickListener(this);
	}
	
	@Override
	public void initDataAfterOnCreate() {
		normal_code.setTextWatcher(textWatcher);
		// Starts the button in the selected state that the watcher uses for empty input.
		tv_auth_code.setSelected(true);
	}

	/** 请求回调函数 **/
	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				toShow("验证码已发送，请稍候查收您的短信");
				// Only a successful send moves on to code entry. A failure shows the returned
				// message and stays on this screen.
				Utils.toLeftAnim(
						mContext,
						new Intent(mContext, FindPassTwoActivity.class),
						false);
			} else {
				toShow(msg);
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 当获取验证码按钮监听
		case R.id.tv_auth_code:
			String phone = normal_code.getContentText();
			// Only the length is checked: any 11-character entry passes. A 10-character entry
			// shows the error and sends nothing.
			if (phone.length() != 11) {
				toShow("请输入有效的手机号码");
				return;
			}
			// The phone is kept in global state so that the next two steps can send it again.
			global.setPhone(phone);
			params.put("mobile", phone);
			params.put("type", AuthType.RESET_PASS.getValue());
			requestData("chapta", "正在获取验证码...",
					requestCallBack);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
