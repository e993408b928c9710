// Stand-in for the Alipay SDK's utilities (obfuscated name i kept): url check, user-agent suffix and the signing
// key of an installed app.
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

/**
 * SDK utilities.
 */
public class i {

    /** Whether url is a web address (http or https with a host) the auth page can load. */
    public static boolean b(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /** Suffix added to the WebView's user agent. */
    public static String c(Context context) {
        return " AlipaySDK(" + context.getPackageName() + ")";
    }

    /** The signature of the installed app packageName, or null when it is not installed. */
    public static a a(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            a app = new a();
            app.a = info.signatures[0];
            return app;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Hex of the RSA modulus of the signing certificate's public key, or null. */
    public static String a(Signature signature) {
        try {
            PublicKey key = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray())).getPublicKey();
            return key instanceof RSAPublicKey ? ((RSAPublicKey) key).getModulus().toString(16) : null;
        } catch (CertificateException e) {
            return null;
        }
    }

    /** An installed app's signing data. */
    public static class a {
        public Signature a;
    }
}
