/*
 * Carries a notice kind together with either a count or a rate.
 */
package com.rallerel.microstep.main.mine.model;

import com.rallerel.microstep.enums.NoticeType;

public class NoticeModel {
    public NoticeType noticeType = NoticeType.STEP_COUNT;
    public int count;
    public float rate;

    /**
     * rate stays 0 here. The float constructor sets rate and leaves count 0, and an int argument
     * picks this one.
     */
    public NoticeModel(NoticeType noticeType, int count) {
        this.noticeType = noticeType;
        this.count = count;
    }

    public NoticeModel(NoticeType noticeType, float rate) {
        this.noticeType = noticeType;
        this.rate = rate;
    }
}
