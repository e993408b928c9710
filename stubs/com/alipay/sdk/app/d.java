// Stand-in for the Alipay SDK's page-load timeout task of H5AuthActivity (obfuscated name d kept).
package com.alipay.sdk.app;

/**
 * Runs on the UI thread 30 s after a page starts loading if it has not finished: hides the loading dialog.
 */
final class d implements Runnable {
    private final H5AuthActivity a;

    d(H5AuthActivity activity) {
        a = activity;
    }

    @Override
    public void run() {
        if (a.b != null) {
            a.b.b();
            a.b = null;
        }
    }
}
