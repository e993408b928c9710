// Stand-in for the Alipay SDK's result-status table (obfuscated name q kept; codes as Alipay documents them).
package com.alipay.sdk.app;

/**
 * Result statuses: {@link #a()} is the code, {@link #b()} the memo.
 */
public enum q {
    SUCCEEDED(9000, "处理成功"),
    FAILED(4000, "系统繁忙，请稍后再试"),
    CANCELED(6001, "用户取消"),
    NETWORK_ERROR(6002, "网络连接出错");

    private final int code;
    private final String memo;

    q(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    public int a() {
        return code;
    }

    public String b() {
        return memo;
    }

    /** The status with this code; FAILED for an unknown code. */
    public static q a(int code) {
        for (q status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return FAILED;
    }
}
