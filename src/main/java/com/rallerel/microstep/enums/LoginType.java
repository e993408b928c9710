/*
 * Names each login method with a string title and a display text. NORMAL's title is MOBILE, so the
 * constant name and the title differ.
 */
package com.rallerel.microstep.enums;

public enum LoginType {
    NORMAL("MOBILE", "电话号码登录"),
    WECHAT("WECHAT", "微信登录"),
    QQ("QQ", "QQ登录"),
    WEIBO("WEIBO", "微博登录");

    private String title;
    private String text;

    private LoginType(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
