// Stand-in for the Alipay SDK's first download handler of H5AuthActivity (obfuscated name b kept); H5AuthActivity
// replaces it with c right after loading, so it behaves like c.
package com.alipay.sdk.app;

import android.webkit.DownloadListener;

/**
 * Download handler while the first page loads.
 */
final class b implements DownloadListener {
    private final c a;

    b(H5AuthActivity activity) {
        a = new c(activity);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        a.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
    }
}
