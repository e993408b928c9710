// Stand-in for the WeChat Open SDK (com.tencent.mm.sdk): WeChat Pay's answer to a PayReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The payment result: errCode 0 paid, -1 failed, -2 cancelled (not paid).
 */
public class PayResp extends BaseResp {

    /**
     * The SDK's PayResp also carries prepayId and extData, but this one has neither.
     */
    @Override
    public int getType() {
        return 5;
    }
}
