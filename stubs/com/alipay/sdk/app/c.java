// Stand-in for the Alipay SDK's download handler of H5AuthActivity's WebView (obfuscated name c kept).
package com.alipay.sdk.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link to whatever app views it.
 */
final class c implements DownloadListener {
    private final H5AuthActivity a;

    c(H5AuthActivity activity) {
        a = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        try {
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
