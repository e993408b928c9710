/*
 * Collects a feedback message and an optional contact, and on a tap of the send button submits
 * them with the device model and OS release as the "add_advice" request, filling the inherited
 * params map before calling requestData. A text watcher caps the message at 200 characters while
 * typing. Before sending, onClick checks that the trimmed text is non-empty and at least 4
 * characters long. requestCallBack reports the outcome with a toast.
 */
package com.rallerel.microstep.main.mine;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.inteface.TRequestCallBack;
import com.rallerel.microstep.util.Utils;
import com.valvirix.weibuyundong.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title : 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private TextView tv_send;
    private EditText et_text, et_contact;

    /**
     * On success shows a fixed confirmation and calls Utils.toRightAnim with the context; on
     * failure shows the message returned by the request.
     */
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String msg, boolean success) {
            if (success) {

                toShow("提交成功！");
                Utils.toRightAnim(mContext);
            } else {
                toShow(msg);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {

        et_text = findById(R.id.et_text);
        et_contact = findById(R.id.et_contact);
        tv_send = findById(R.id.tv_send);

        tv_send.setOnClickListener(this);
        getLeftTV().setOnClickListener(this);

        setTitleStr("意见反馈");

    }

    @Override
    public void initDataAfterOnCreate() {
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncating with setText calls this method again, but the length is then exactly
                // 200, so the check stops there; pasting to 205 characters keeps the first 200,
                // moves the cursor to the end and warns.
                if (s.length() > 200) {
                    et_text.setText(s.subSequence(0, 200));
                    et_text.setSelection(et_text.getText().length());
                    toShow("输入字数不得多于200字");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_send:
                // A fast repeat click, like a failed check below, returns before super.onClick.
                if (!Utils.isFastClick(v)) {

                    String text = et_text.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {

                        toShow("亲，你还没有填写意见呢");
                        return;
                    }

                    // Measured after trim: "abc" is rejected, while "ab c" has 4 characters and
                    // passes.
                    if (text.length() < 4) {

                        toShow("亲，你提交的意见太少了哟！");
                        return;
                    }

                    params.put("content", text);
                    params.put("contact", et_contact.getText().toString());
                    // Device model and OS release joined by a colon.
                    params.put("info", Build.MODEL + ":" + Build.VERSION.RELEASE);
                    requestData("add_advice", "", requestCallBack);
                    break;
                }
                return;
            default:
                break;
        }
        super.onClick(v);
    }
}
