/*
 * Pairs each kind of record with a numeric code from 1 to 6 and a display label; there is no
 * lookup from a code back to a constant.
 */
package com.rallerel.microstep.enums;

public enum DelType {
    STEP(1, "总步"),
    COIN(2, "金币"),
    ABUSE(3, "找虐"),
    PK(4, "PK"),
    GUESS(5, "竞猜"),
    BUY(6, "购买");

    private int value;
    private String text;

    private DelType(int value, String text) {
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
