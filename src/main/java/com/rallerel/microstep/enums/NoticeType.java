package com.rallerel.microstep.enums;

/**
 * Kind of a NoticeModel posted on the event bus.
 */
public enum NoticeType {
    //步数变化
    STEP_COUNT,
    //计步敏感度变化
    SENSITIVITY
}
