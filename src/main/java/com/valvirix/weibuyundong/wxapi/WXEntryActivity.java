/*
 * Receives the WeChat SDK callback that returns to the app after a login authorization and shows
 * its outcome on a result screen. initDataAfterOnCreate shows a loading dialog and passes the
 * launching intent to the shared WeChat API object, which calls back onReq or onResp on this
 * activity. A successful login stores the returned code in shared preferences and posts an event
 * asking for an access token. Every login outcome sets an icon and a message on the result view
 * and dismisses the dialog, while the confirm button closes the screen.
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
import com.rallerel.microstep.readwrite.SharePreManager;
import com.rallerel.microstep.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.valvirix.weibuyundong.R;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private LoadingDialog loadingDialog;

    private TextView tv_pay_result;

    private TextView tv_confirm;

    private String result;

    private int padding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout is already in place while the
        // base activity's onCreate runs.
        setContentView(R.layout.act_authorization);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_pay_result = findById(R.id.tv_pay_result);
        tv_confirm = findById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        getLeftTV().setOnClickListener(this);
        setTitleStr("微信登录");
    }

    @Override
    public void initDataAfterOnCreate() {
        // This padding is applied to the result view in onResp only once a login response arrives.
        padding = getResources().getDimensionPixelOffset(R.dimen.pay_result_padding);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showDialog();
        // The API object comes from the shared global instance; handleIntent reads the WeChat data
        // in the intent and invokes onReq or onResp on this activity.
        api = global.getWxapi();
        api.handleIntent(getIntent(), this);

    }

    /**
     * When the existing activity receives a new intent, it is stored so later getIntent calls see
     * it, then forwarded to the SDK so this callback also reaches onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only login responses update the screen. Any other response type closes the loading
        // dialog and fades the activity out.
        if (baseResp instanceof SendAuth.Resp) {
            // Holds a string resource id rather than text; this local shadows the result field.
            int result;
            //授权相关
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Utils.toRightAnim(mContext);
                    // The posted event carries only the false flag and the update type, so the
                    // code is reachable only through preferences under the wechat_code_token key.
                    String code = ((SendAuth.Resp) baseResp).code;
                    SharePreManager.setString("wechat_code_token", code);
                    eventBus.post(new UpdateTypeModel(false, UpdateType.ACQUIRE_ACCESS_TOKEN));
                    Utils.toRightAnim(mContext);
                    result = R.string.errcode_success;
                    // The icon is drawn above the text because it is passed in the top slot; the
                    // other three slots are cleared with 0.
                    tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pay_success, 0, 0);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.errcode_cancel;
                    tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pay_failure, 0, 0);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.errcode_deny;
                    tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pay_failure, 0, 0);
                    break;
                default:
                    result = R.string.errcode_unknown;
                    tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pay_failure, 0, 0);
                    break;
            }
            // Padding is added here, after an icon and message are chosen, so the result view
            // gains its spacing only once there is something to show.
            tv_pay_result.setPadding(padding, padding, padding, padding);
            tv_pay_result.setText(result);
            // The dialog closes after the view is filled, so the result is visible as soon as the
            // loading indicator goes away.
            loadingDialog.dismiss();
        } else {
            loadingDialog.dismiss();
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Utils.toFadeOut(mContext);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Utils.toFadeOut(mContext);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Utils.toFadeOut(mContext);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    Utils.toFadeOut(mContext);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    Utils.toFadeOut(mContext);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    Utils.toFadeOut(mContext);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button leaves the screen here; every click, including the left title
        // view, still reaches the base onClick afterwards.
        switch (v.getId()) {
            case R.id.tv_confirm:
                Utils.toFadeOut(mContext);
                break;
        }
        super.onClick(v);
    }
}
