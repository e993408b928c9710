/*
 * Enumerates the two image sources, camera shot and album, with codes 1 and 2, lookup by code and
 * a label/value list.
 */
package com.rallerel.microstep.enums;

import com.rallerel.microstep.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum PhotoType {
    TAKE_SHOT(1, "拍照"),
    ALBUM(2, "相册");

    private int value;
    private String text;

    private PhotoType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public static PhotoType getType(int value) {
        for (PhotoType type : PhotoType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Any other code, such as 0, maps to TAKE_SHOT.
        return TAKE_SHOT;
    }

    /**
     * Builds the label/value list in declaration order: TAKE_SHOT first, then ALBUM.
     */
    public static List<TextValueObj> getList() {
        List<TextValueObj> list = new ArrayList<>();
        for (PhotoType type : PhotoType.values()) {
            list.add(new TextValueObj(type.getText(), type.getValue()));
        }
        return list;
    }
}
