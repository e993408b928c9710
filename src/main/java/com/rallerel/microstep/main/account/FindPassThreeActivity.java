/*
 * Final step of the password reset. It collects the new password twice and checks that both are
 * non-empty and equal. It then sends "reset_password" with the phone and auth code that the
 * earlier steps stored in global state. On success it returns to LoginActivity as a fresh task.
 * Each eye icon toggles its own field independently.
 */
package com.rallerel.microstep.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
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
public class FindPassThreeActivity extends BaseActivity {

	/** 密码edittext **/
	private NormalItemView normal_password;

	private NormalItemView normal_password_again;

	/** 显示密码的密码的图标 **/
	private ImageView iv_password_status;

	private ImageView iv_password_status_again;

	/** 确认修改密码 **/
	private TextView tv_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_find_password_three);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		normal_password = findById(R.id.normal_password);
		normal_password_again=findById(R.id.normal_password_again);
		iv_password_status = findById(R.id.iv_password_status);
		iv_password_status_again=findById(R.id.iv_password_status_again);
		tv_confirm = findById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		iv_password_status.setOnClickListener(this);
		iv_password_status_again.setOnClickListener(this);
		getLeftTV().setOnClickListener(this);
		setTitleStr("找回密码");
	}

	@Override
	public void initDataAfterOnCreate() {
	}

	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String msg,
				boolean success) {
			if (success) {
				// 提示修改成功登陆
				toShow("密码修改成功，请重新登录");

				// 跳转回登录页
				intent = new Intent(mContext, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK drops the whole reset flow and any earlier
				// screens from the back stack, so pressing Back on the login screen does not
				// return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Utils.toLeftAnim(mContext, intent, true);
			} else {
				// 获得错误
				toShow(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// Checks run in this order: empty password, empty confirmation, then mismatch. The
			// first failure shows a message and returns before any request is sent.
			String psd = normal_password.getContentText();
			if (TextUtils.isEmpty(psd)) {
				toShow("密码不能为空");
				return;
			}
			
			String rePsd=normal_password_again.getContentText();
			if(TextUtils.isEmpty(rePsd)){
				toShow("确认密码不能为空");
				return;
			}
			
			if(!psd.equals(rePsd)){
				toShow("两次输入的密码不一样");
				return;
			}
			
			// The phone and code come from global state set by the two earlier screens. The
			// password is sent exactly as typed.
			params.put("mobile", global.getPhone());
			params.put("auth_code", global.getAuthCode());
			params.put("password", psd);
			requestData("reset_password", "提交中，请稍候...",
					requestCallBack);
			break;
		case R.id.iv_password_status:
			// Flips the icon's selected state and passes the new state to setPasswordView, so each
			// tap toggles this field. The second icon works the same way on its own field.
			iv_password_status.setSelected(iv_password_status.isSelected() ? false
					: true);
			normal_password.setPasswordView(iv_password_status.isSelected() ? true
					: false);
			break;
		
		case R.id.iv_password_status_again:
			iv_password_status_again.setSelected(iv_password_status_again.isSelected() ? false
					: true);
			normal_password_again.setPasswordView(iv_password_status_again.isSelected() ? true
					: false);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
