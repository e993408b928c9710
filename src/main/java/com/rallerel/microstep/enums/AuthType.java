/*
 * Ties each SMS-code purpose to a fixed int; getValue gives the number that is sent.
 */
package com.rallerel.microstep.enums;

/**
 * Purpose of an SMS code, sent as "type" of the chapta request. Codes run 1–3.
 */
public enum AuthType {
    REGIST_ACCOUNT(1),
    RESET_PASS(2),
    QUICK_LOGIN(3);

    private int value;

    private AuthType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
