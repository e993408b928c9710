package com.rallerel.microstep.enums;

/**
 * How AsyncRequest reads the answer: NORMAL_REQUEST unpacks the app server's status/msg/data,
 * CUSTOM_REQUEST hands a third-party answer over raw.
 */
public enum RequestType {
    //本应用服务器接口
    NORMAL_REQUEST,
    //第三方接口，原样返回json
    CUSTOM_REQUEST
}
