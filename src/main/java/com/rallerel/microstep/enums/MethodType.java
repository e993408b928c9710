package com.rallerel.microstep.enums;

/**
 * HTTP method of an AsyncRequest.
 */
public enum MethodType {
    //GET请求
    GET,
    //POST请求
    POST
}
