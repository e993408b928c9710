// Stand-in for the Umeng update SDK (com.umeng.update): the update server's answer.
package com.umeng.update;

/**
 * The newer version on offer; all fields are null when there is none.
 */
public class UpdateResponse {

    public String version;

    /** Size of the package in bytes, as a String. */
    public String target_size;

    public String updateLog;
}
