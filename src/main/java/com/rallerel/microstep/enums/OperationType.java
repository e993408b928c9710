package com.rallerel.microstep.enums;

/**
 * Key of a group of activities in Global's stacks, finished together when the operation ends.
 */
public enum OperationType {
    //选择主队
    CHOICE_HOST_TEAM
}
