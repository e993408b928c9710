// Stand-in for the Alipay SDK's "close the page" task of H5AuthActivity (obfuscated name h kept), run after a
// sdklite://h5quit?result= address has set p.a.
package com.alipay.sdk.app;

import java.lang.reflect.Field;

/**
 * Finishes the activity whose WebViewClient is given, which notifies the waiting authorisation thread.
 */
final class h implements Runnable {
    private final H5AuthActivity.a a;

    h(H5AuthActivity.a client) {
        a = client;
    }

    @Override
    public void run() {
        // The client is an inner class of the activity and offers no accessor, so the activity is read from
        // its enclosing-instance field.
        for (Field field : a.getClass().getDeclaredFields()) {
            if (field.getType() == H5AuthActivity.class) {
                try {
                    field.setAccessible(true);
                    ((H5AuthActivity) field.get(a)).finish();
                } catch (IllegalAccessException ignored) {
                }
                return;
            }
        }
    }
}
