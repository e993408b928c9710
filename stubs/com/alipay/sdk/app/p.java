// Stand-in for the Alipay SDK's result holder (obfuscated name p kept): the slot H5AuthActivity writes and the
// formatting of Alipay result strings "resultStatus={code};memo={memo};result={result}".
package com.alipay.sdk.app;

/**
 * Result of the last authorisation page.
 */
public class p {
    /** The result string set when H5AuthActivity ends. */
    public static volatile String a;

    /** Result when the user quits (cancel). */
    public static String a() {
        return a(q.CANCELED.a(), q.CANCELED.b(), "");
    }

    public static String a(int code, String memo, String result) {
        return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
    }

    /** Result when the quit address cannot be read. */
    public static String b() {
        return a(q.FAILED.a(), q.FAILED.b(), "");
    }
}
