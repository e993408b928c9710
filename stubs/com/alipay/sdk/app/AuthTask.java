// Stand-in for the Alipay SDK's AuthTask (sign-in service; nothing real happens here): only the lock an
// authorisation thread waits on while H5AuthActivity shows the web page.
package com.alipay.sdk.app;

/**
 * Authorisation task.
 */
public class AuthTask {
    /** Monitor notified when H5AuthActivity finishes; the result is then in {@link p#a}. */
    public static final Object a_4 = new Object();
}
