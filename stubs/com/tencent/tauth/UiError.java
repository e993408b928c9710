// Stand-in for the QQ Connect SDK (com.tencent.tauth): a failed request.
package com.tencent.tauth;

/**
 * Why a sign-in or share failed.
 */
public class UiError {

    public final int errorCode;

    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
