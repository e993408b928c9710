/*
 * Lists the football guess questions with codes 1 to 7 and their prompt texts, with lookup by
 * code.
 */
package com.rallerel.microstep.enums;

public enum GuessType {
    OVERALL(1, "全场胜负关系？"),
    FIRST_HALF(2, "上半场胜负关系？"),
    SECOND_HALF(3, "下半场胜负关系？"),
    GOAL_FIRST(4, "第一个进球来自于？"),
    YELLOW_CARD(5, "第一张黄牌来自于？"),
    RED_CARD(6, "第一张红牌来自于？"),
    GOAL_NUM(7, "总进球猜单双？");

    private int value;
    private String text;

    private GuessType(int value, String text) {
        this.value = value;
        this.text = text;
    }
    public static GuessType getType(int value) {
        for (GuessType type : GuessType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes fall back to OVERALL; for example, getType(0) and getType(8) both return
        // it.
        return OVERALL;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
