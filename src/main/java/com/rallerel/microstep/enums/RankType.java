/*
 * Describes each ranking list by code, label, url key and icon drawable, with lookup by code and a
 * list of all url keys.
 */
package com.rallerel.microstep.enums;

import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

public enum RankType {
    FRIEND_RANK(0, "好友排行", "rank_friend", R.drawable.step_tag),
    /**
     * Three types share the time_icon_able drawable, so resId alone does not identify a type.
     */
    STUDY_RANK(1, "修改排行", "rank_sport", R.drawable.time_icon_able),
    FORCE_RANK(2, "武馆排行", "rank_pk", R.drawable.time_icon_able),
    DOJO_RANK(3, "道场排行", "rank_arena", R.drawable.time_icon_able),
    TYCOON_RANK(4, "土豪排行", "rank_gold", R.drawable.gold_tag);

    private int value;
    private String text;
    private String url;
    private int resId;

    private RankType(int value, String text, String url, int resId) {
        this.value = value;
        this.text = text;
        this.url = url;
        this.resId = resId;
    }

    public static RankType getType(int value) {
        for (RankType type : RankType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Unknown codes, such as 5, fall back to FRIEND_RANK.
        return FRIEND_RANK;
    }

    /**
     * Collects url keys in declaration order. Codes 0 to 4 follow that order, so a list index
     * equals a type's value; for example, index 4 is rank_gold for TYCOON_RANK.
     */
    public static List<String> Urls() {
        List<String> list = new ArrayList<>();
        for (RankType type : RankType.values()) {
            list.add(type.getUrl());
        }
        return list;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }
}
