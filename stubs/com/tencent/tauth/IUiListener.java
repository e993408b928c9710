// Stand-in for the QQ Connect SDK (com.tencent.tauth): receiver of a sign-in or share result.
package com.tencent.tauth;

/**
 * Called by {@code Tencent.onActivityResultData}.
 */
public interface IUiListener {

    /** @param response the result, a JSONObject */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
