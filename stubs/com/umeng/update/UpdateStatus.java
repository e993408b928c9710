// Stand-in for the Umeng update SDK (com.umeng.update): the outcome of an update check.
package com.umeng.update;

/**
 * Status passed to {@link UmengUpdateListener#onUpdateReturned}.
 */
public final class UpdateStatus {

    /** A newer version is available. */
    public static final int Yes = 0;

    /** The app is up to date. */
    public static final int No = 1;
}
