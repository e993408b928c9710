/*
 * Pays one order through WeChat Pay in two steps. Off the main thread, it asks UnifiedOrderService
 * for a prepay id built from the app id, order id, amount, item name and notify URL. Back on the
 * main thread, it closes the loading dialog and then either shows a failure toast or sends a
 * PayReq through the WeChat API held by Global. onPreExecute must run first, because it creates
 * the dialog that onPostExecute dismisses.
 */
package com.valvirix.weibuyundong.wxapi;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rallerel.microstep.dialog.LoadingDialog;
import com.rallerel.microstep.readwrite.Global;
import com.rallerel.microstep.util.Const;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.valvirix.weibuyundong.R;

import java.util.UUID;

import wxpay.UnifiedOrderService;

/**
 * Pays an order placed with the server (createorder) through WeChat Pay: gets the order's prepay
 * id from WeChat Pay's order service, then asks WeChat to pay it. WeChat's answer arrives in
 * {@link WXPayEntryActivity}.
 */
public class GetPrepayIdTask extends AsyncTask<Void, Void, String> {

    private final String orderid;

    private final long money;

    private final String name;

    private final String url;

    private final Activity activity;

    private LoadingDialog loadingDialog;

    /**
     * @param orderid the server's order id, used as the trade number
     * @param money   the amount to pay
     * @param name    what is bought, shown by WeChat
     * @param url     the notify URL WeChat Pay calls once the order is paid
     */
    public GetPrepayIdTask(String orderid, long money, String name, String url, Activity activity) {
        this.orderid = orderid;
        this.money = money;
        this.name = name;
        this.url = url;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.showDialog(activity.getString(R.string.getting_prepayid));
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on a background thread, so the network call never blocks the UI; a null result is
        // handled in onPostExecute as a failure.
        return UnifiedOrderService.prepayId(Const.WECHAT_APP_ID, orderid, money, name, url);
    }

    @Override
    protected void onPostExecute(String prepayId) {
        // The dialog closes before either outcome, so it never stays up after a failure.
        loadingDialog.dismiss();
        if (prepayId == null) {
            Toast.makeText(activity, "获取预支付订单失败", Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq req = new PayReq();
        req.appId = Const.WECHAT_APP_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // A UUID has 36 characters, and removing its four hyphens leaves a 32-character hex nonce.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds, not milliseconds: 5000 ms becomes "5".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Global.getInstance(activity).getWxapi().sendReq(req);
    }
}
