// Stand-in for the Umeng update SDK (com.umeng.update): receiver of an update check's outcome.
package com.umeng.update;

/**
 * Called on the main thread after {@link UmengUpdateAgent#update}.
 */
public interface UmengUpdateListener {

    /** @param updateStatus an {@link UpdateStatus} value */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
