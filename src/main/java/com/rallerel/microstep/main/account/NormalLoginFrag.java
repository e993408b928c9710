/*
 * Phone-and-password login page, shown as the first tab of MainLoginActivity's pager. The login
 * button checks the phone and password locally. It then puts them into the inherited params map
 * and passes that map to Utils.login with LoginType.NORMAL. The other buttons clear a field or
 * open the password recovery screen.
 */
package com.rallerel.microstep.main.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseFragment;
import com.rallerel.microstep.enums.LoginType;
import com.rallerel.microstep.thirdparty.customView.NormalItemView;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

public class NormalLoginFrag extends BaseFragment implements View.OnClickListener {
    private NormalItemView normal_phone;
    private NormalItemView normal_password;
    private TextView tv_forget_pass;
    private TextView tv_login;
    private ImageView iv_clean_phone;
    private ImageView iv_clean_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_normal_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        normal_phone = findById(R.id.normal_phone);
        normal_password = findById(R.id.normal_password);

        iv_clean_phone = findById(R.id.iv_clean_phone);
        iv_clean_password = findById(R.id.iv_clean_password);

        tv_login = findById(R.id.tv_login);
        tv_forget_pass = findById(R.id.tv_forget_pass);

        iv_clean_phone.setOnClickListener(this);
        iv_clean_password.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_pass.setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                String phone = normal_phone.getContentText();
                // Only length is checked: the text must be exactly 11 characters. Empty text or 12
                // characters is rejected, and the characters themselves are not checked for
                // digits.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    toShow("请输入有效的手机号码");
                } else {
                    // The password only needs to be non-empty. The phone check runs first, so at
                    // most one message shows per tap.
                    String password = normal_password.getContentText();
                    if (TextUtils.isEmpty(password)) {
                        toShow("请输入密码");
                    } else {
                        // Both values go into params, which serves as the request body that
                        // Utils.login receives for a normal login.
                        params.put("mobile", normal_phone.getContentText());
                        params.put("password", normal_password.getContentText());
                        Utils.login(LoginType.NORMAL, params, mContext, eventBus);
                    }
                }
                break;
            case R.id.iv_clean_phone:
                // The clear icons reset their field to an empty string and do nothing more.
                normal_phone.setContentText("");
                break;
            case R.id.iv_clean_password:
                normal_password.setContentText("");
                break;
            case R.id.tv_forget_pass:
                // Forgot-password starts the recovery flow on FindPassOneActivity.
                Utils.toLeftAnim(mContext, new Intent(mContext, FindPassOneActivity.class), false);
                break;
        }
    }
}
