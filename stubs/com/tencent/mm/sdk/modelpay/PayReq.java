// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): the request that opens WeChat Pay for a prepaid order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Asks WeChat to pay the order known to WeChat Pay under {@link #prepayId}.
 */
public class PayReq extends BaseReq {

    public String appId;

    public String prepayId;

    public String packageValue;

    public String nonceStr;

    /** Seconds since the epoch, as a string. */
    public String timeStamp;

    @Override
    public int getType() {
        return 5;
    }
}
