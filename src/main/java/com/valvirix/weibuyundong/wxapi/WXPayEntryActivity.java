/*
 * Receives the WeChat SDK callback after a payment and shows whether it succeeded. The flow
 * matches the login screen: a loading dialog is shown, the launching intent goes to the shared
 * WeChat API object, and that object calls onResp. Only responses of type 5 change the screen,
 * picking a success or failure icon and text from the error code and then dismissing the dialog. A
 * successful payment also posts an event asking for the user information to be queried again.
 */
package com.valvirix.weibuyundong.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallerel.microstep.base.BaseActivity;
import com.rallerel.microstep.dialog.LoadingDialog;
import com.rallerel.microstep.enums.UpdateType;
import com.rallerel.microstep.model.UpdateTypeModel;
import com.rallerel.microstep.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.valvirix.weibuyundong.R;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener{

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    private LoadingDialog loadingDialog;

    private TextView tv_pay_result;

    private TextView tv_confirm;

    private int padding;

    private String result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it exists while the base activity's onCreate
        // runs.
        setContentView(R.layout.pay_result);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_pay_result = findById(R.id.tv_pay_result);
        tv_confirm = findById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        getLeftTV().setOnClickListener(this);
        setTitleStr("微信支付");
    }

    @Override
    public void initDataAfterOnCreate() {
        padding = getResources().getDimensionPixelOffset(R.dimen.pay_result_padding);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showDialog();
        api = global.getWxapi();
        // handleIntent parses the WeChat data in the intent and calls onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent replaces the stored one and is handed to the SDK, so a payment result
        // delivered to an already open screen is still processed.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: response to a WeChat pay request
        if (resp.getType() == 5) {
            switch (resp.errCode){
                // Codes -2 and -1 give the same failure text and icon, and 0 is the only success;
                // for example, errCode -1 shows the failure icon with the failure text.
                case -2:
                    this.result = "支付失败";
                    tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pay_failure, 0, 0);
                    break;
                case 0:
                    this.result = "支付成功";
                    // Subscribers on the event bus receive REQUEST_RE_QUERY_USER_INFO, with the
                    // false flag, only on success.
                    eventBus.post(new UpdateTypeModel(false, UpdateType.REQUEST_RE_QUERY_USER_INFO));
                    tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pay_success, 0, 0);
                    break;
                case -1:
                    this.result = "支付失败";
                    tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pay_failure, 0, 0);
                    break;
                // Any other code leaves result and the icon as an earlier response set them, or
                // result null if none did, yet padding, text and dismissal below still run.
                default:
                    break;
            }
            tv_pay_result.setPadding(padding, padding, padding, padding);
            tv_pay_result.setText(result);
            loadingDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        // Confirm fades the screen out; all clicks then go on to the base onClick.
        switch (v.getId()){
            case R.id.tv_confirm:
                Utils.toFadeOut(mContext);
                break;
        }
        super.onClick(v);
    }
}
