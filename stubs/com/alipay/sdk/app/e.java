// Stand-in for the Alipay SDK's SSL-error decision of H5AuthActivity (obfuscated name e kept).
package com.alipay.sdk.app;

import android.webkit.SslErrorHandler;

/**
 * Runs on the UI thread after a certificate error: the page is not loaded (the error is refused).
 */
final class e implements Runnable {
    private final SslErrorHandler a;

    e(H5AuthActivity.a client, SslErrorHandler handler) {
        a = handler;
    }

    @Override
    public void run() {
        a.cancel();
    }
}
