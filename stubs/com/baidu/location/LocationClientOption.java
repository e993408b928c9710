// Stand-in for the Baidu Location SDK (com.baidu.location): the settings of a LocationClient.
package com.baidu.location;

/**
 * How and how often to locate, and what a result contains. The stand-in heeds only the scan span and
 * the address flag.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    /** Ms between results; below 1000 locates once. */
    int scanSpan;

    boolean isNeedAddress;

    public void setLocationMode(LocationMode locationMode) {
    }

    /**
     * Ignored, so coordinates come back as set, while the SDK returns them in the asked system,
     * such as gcj02.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }
}
