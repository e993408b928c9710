/*
 * Gives each PK challenge state a status drawable, a label and a numeric code. It offers lookup by
 * code and a label/value list.
 */
package com.rallerel.microstep.enums;

import com.rallerel.microstep.model.TextValueObj;
import com.valvirix.weibuyundong.R;

import java.util.ArrayList;
import java.util.List;

public enum PKStatus {
    /**
     * Codes run 0 and then 2 to 8; no constant uses 1.
     */
    WAIT_FOR_RESPONSE(R.drawable.wait_for_response, "待应答", 0),
    REJECTED(R.drawable.rejected, "被拒绝", 2),
    REFUSED(R.drawable.refused, "已拒绝", 3),
    WAIT_FOR_ACCEPT(R.drawable.wait_for_accept, "待接受", 4),
    ING(R.drawable.ing, "进行中", 5),
    CHALLENGE_SUCCESS(R.drawable.challenge_success, "挑战成功", 6),
    CHALLENGE_FAILURE(R.drawable.challenge_failure, "挑战失败", 7),
    HAS_EXPIRE(R.drawable.has_expire, "已过期", 8);

    private int resId;
    private int value;
    private String text;

    /**
     * The arguments come as resId, text, value, so the code is the last entry in each constant
     * above.
     */
    private PKStatus(int resId, String text, int value) {
        this.resId = resId;
        this.value = value;
        this.text = text;
    }

    public int getResId() {
        return resId;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public static PKStatus getType(int value) {
        for (PKStatus type : PKStatus.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes, including 1, fall back to WAIT_FOR_RESPONSE.
        return WAIT_FOR_RESPONSE;
    }
    /**
     * Entries follow declaration order, which is also ascending code order.
     */
    public static List<TextValueObj> getList() {
        List<TextValueObj> list = new ArrayList<>();
        for (PKStatus type : PKStatus.values()) {
            list.add(new TextValueObj(type.getText(), type.getValue()));
        }
        return list;
    }
}
