// Stand-in for the QQ Connect SDK (com.tencent.tauth): sign-in with QQ and sharing to QQ, on a phone where
// neither QQ nor its web sign-in is available. Results reach the app only as an Intent a run supplies to the
// activity's onActivityResult (see com.tencent.connect.common.Constants for request codes and keys).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's handle on QQ Connect. It never holds a session of its own: the app keeps the token
 * it receives.
 */
public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        // This is always false here, while the SDK's Tencent reports whether the access token it
        // stores is set and not expired.
        return false;
    }

    /**
     * Starts sign-in. Nothing opens here; a result comes back only through
     * {@link #onActivityResultData} with {@link Constants#REQUEST_LOGIN}.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        return 0;
    }

    /**
     * Shares to QQ. Nothing opens here; a result comes back only through
     * {@link #onActivityResultData} with {@link Constants#REQUEST_API}.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    /**
     * This does nothing here, while the SDK's logout clears the token and openid it stores.
     */
    public void logout(Context context) {
    }

    /**
     * Reads a sign-in or share result from the Intent and passes it to the listener: a cancelled
     * activity result calls onCancel, a non-zero {@link Constants#KEY_ERROR_CODE} calls onError,
     * otherwise {@link Constants#KEY_RESPONSE} is parsed and passed to onComplete. Returns false
     * for request codes that are not the SDK's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != Constants.REQUEST_LOGIN && requestCode != Constants.REQUEST_API) || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data == null) {
            listener.onError(new UiError(-6, "onActivityResult: intent data is null."));
        } else if (data.getIntExtra(Constants.KEY_ERROR_CODE, 0) != 0) {
            listener.onError(new UiError(data.getIntExtra(Constants.KEY_ERROR_CODE, 0),
                    data.getStringExtra(Constants.KEY_ERROR_MSG)));
        } else {
            String response = data.getStringExtra(Constants.KEY_RESPONSE);
            try {
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "response is not JSON: " + response));
            }
        }
        return true;
    }
}
