// Stand-in for the Alipay SDK's loading dialog (obfuscated name a kept).
package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message.
 */
public class a {
    private final ProgressDialog dialog;

    public a(Context context, String msg) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
    }

    /** Shows the dialog. */
    public void a() {
        dialog.show();
    }

    /** Dismisses the dialog. */
    public void b() {
        dialog.dismiss();
    }
}
