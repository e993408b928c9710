/*
 * Maps gender codes to labels and icon drawables. It offers lookup by code and a label/value list
 * built in declaration order.
 */
package com.rallerel.microstep.enums;

import com.rallerel.microstep.model.TextValueObj;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

public enum GenderType {
    MALE(1, "男",R.drawable.gender_male),
    FEMALE(0, "女",R.drawable.gender_female);
    private int resId;
    private int value;
    private String text;

    /**
     * The arguments come as value, text, resId, which is not the order in which the fields are
     * declared.
     */
    private GenderType(int value, String text,int resId) {
        this.value = value;
        this.text = text;
        this.resId=resId;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public int getResId(){return resId;}

    public static GenderType getType(int value) {
        for (GenderType type : GenderType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Any unknown code falls back to MALE; for example, getType(2) returns MALE.
        return MALE;
    }

    public static List<TextValueObj> getList() {
        List<TextValueObj> list = new ArrayList<>();
        for (GenderType type : GenderType.values()) {
            list.add(new TextValueObj(type.getText(), type.getValue()));
        }
        return list;
    }
}
