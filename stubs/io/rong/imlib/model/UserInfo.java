// Stand-in for RongCloud IMLib 2.x: the profile (id, name, portrait) the app's user-info provider answers.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * A user's id and display name; the stand-in kit shows no portraits, so the portrait is not kept.
 */
public class UserInfo {
    private final String userId;
    private final String name;

    /**
     * IMLib's UserInfo keeps portraitUri and returns it from getPortraitUri.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
