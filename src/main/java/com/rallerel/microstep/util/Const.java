/*
 * Holds app-wide keys, ids and tuning numbers. The URLs are read once when the class loads, so the
 * server property must be set before anything touches Const. Example for the sensitivity: a seek
 * bar progress of 40 gives 2 + 40 / 20 = 4.
 */
package com.rallerel.microstep.util;

/**
 * App-wide constants. The server address is a setting: system property "microstep.server",
 * default this machine.
 */
public class Const {

    /** Server root, no trailing slash; relative image paths from the server are appended to it. */
    public static final String REQUEST_URL = System.getProperty("microstep.server", "http://127.0.0.1:8086");
    /** API prefix: an action X is posted to BASE_URL + X. */
    public static final String BASE_URL = REQUEST_URL + "/app/";

    /** Key of the request sign MD5(time + uuid + APP_KEY). */
    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    /** Side of the cropped portrait, px. */
    public static final int USER_PORTRAIT_SIZE = 300;
    /** Lowest step sensitivity; the seek bar adds progress / 20. */
    public static final float SENSITIVITY_START_RATE = 2.0f;
    /** Steps are uploaded every this many steps. */
    public static final int SEND_COUNT_PER_STEPS = 100;

    /** Invitation share content. */
    public static class ShareInfo {
        /**
         * Non-final, so these share texts can be changed at runtime. shareUrl and imageUrl are
         * built from REQUEST_URL when the class loads.
         */
        public static String title = "微步";
        public static String content = "我在用微步计步，一起来比拼步数吧！";
        public static String shareUrl = REQUEST_URL + "/";
        public static String imageUrl = REQUEST_URL + "/share_icon.png";
    }
}
