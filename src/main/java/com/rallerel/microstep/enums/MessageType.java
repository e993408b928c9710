/*
 * Maps friend-request message codes 1000 to 1003 to constants and labels, with lookup by code.
 */
package com.rallerel.microstep.enums;

public enum MessageType {
    ADD_FRIEND(1000, "请求添加好友"),
    REFULSE(1001, "拒绝好友请求"),
    AGREE(1002, "同意好友请求"),
    DEL_FRIEND(1003, "别人删除与自己的好友关系");

    private int value;
    private String text;

    private MessageType(int value, String text) {
        this.value = value;
        this.text = text;
    }
    public static MessageType getType(int value) {
        for (MessageType type : MessageType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // An unrecognised code, such as 999, is read as ADD_FRIEND.
        return ADD_FRIEND;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
