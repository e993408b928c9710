package com.rallerel.microstep.enums;

/**
 * Purpose of an SMS code, sent as "type" of the chapta request. Codes run 1–3.
 */
public enum AuthType {
    REGIST_ACCOUNT(1, "注册账号"),
    RESET_PASS(2, "重置密码"),
    QUICK_LOGIN(3, "快捷登录");

    private int value;
    private String text;

    private AuthType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
