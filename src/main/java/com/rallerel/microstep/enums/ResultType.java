/*
 * Maps guess result codes 0 to 5 to constants and labels. It offers lookup by code and a
 * label/value list.
 */
package com.rallerel.microstep.enums;

import com.rallerel.microstep.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum ResultType {
    NO_RESULT(0, "未参与竞猜"),
    FAILURE(1, "客队胜"),
    SUCCESS(2, "主队胜"),
    DRAW(3, "平局"),
    ING(4, "进行中"),
    PUT_OFF(5, "赛事推迟");

    private int value;
    private String text;

    private ResultType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public static ResultType getType(int value) {
        for (ResultType type : ResultType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes, such as -1 or 6, fall back to NO_RESULT.
        return NO_RESULT;
    }

    /**
     * Entries come in declaration order, which matches ascending codes 0 to 5.
     */
    public static List<TextValueObj> getList() {
        List<TextValueObj> list = new ArrayList<>();
        for (ResultType type : ResultType.values()) {
            list.add(new TextValueObj(type.getText(), type.getValue()));
        }
        return list;
    }
}
