// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): IWXAPI as it behaves on a phone without WeChat, or,
// once a run puts WeChat on the device, with a WeChat whose user leaves every request undone.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * WeChat is not installed unless {@link #setInstalled} says so: registration fails and requests
 * are not delivered. Installed, a request is answered as WeChat answers it: it starts the app's
 * .wxapi entry (WXPayEntryActivity for a payment, WXEntryActivity otherwise). Results reach the
 * app only in the Intent extras below (the keys WeChat itself uses), read by
 * {@link #handleIntent}. A result without {@link #EXTRA_ERR_CODE} counts as cancelled, so a
 * payment stays unpaid unless the Intent says 0.
 */
public class WXApiImpl implements IWXAPI {

    /** int: the answered command, 1 auth, 2 send message, 5 pay. */
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    /** int: {@link BaseResp.ErrCode}; defaults to ERR_USER_CANCEL. */
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    /** String: the auth code of a sign-in result. */
    public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
    public static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static boolean installed;

    private final Context context;

    WXApiImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Puts WeChat on the device (true) or takes it off (false, the start). */
    public static void setInstalled(boolean on) {
        installed = on;
    }

    @Override
    public boolean registerApp(String appId) {
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        return installed;
    }

    /** Installed: WeChat hands back its result, with no error code (the user did not finish). */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!installed) {
            return false;
        }
        // The app's own entry activity starts at once, in place of WeChat. The SDK's sendReq
        // passes the request to WeChat, and WeChat starts this entry only after the user has
        // acted.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi."
                + (req.getType() == 5 ? "WXPayEntryActivity" : "WXEntryActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_COMMAND_TYPE, req.getType());
        if (req instanceof PayReq) {
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                resp = auth;
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            case 5:
                resp = new PayResp();
                break;
            // Any other command type gives false here. The SDK's handleIntent also passes requests
            // coming from WeChat, such as a message to show, to onReq.
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }
}
