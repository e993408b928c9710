// Stand-in for the Baidu Location SDK (com.baidu.location): one location result.
package com.baidu.location;

/**
 * A fix, or the report that none was found ({@link #TypeServerError}).
 */
public class BDLocation {

    /** A fix found through the network. */
    public static final int TypeNetWorkLocation = 161;

    /** No result. */
    public static final int TypeServerError = 167;

    private final int locType;

    private final double latitude;

    private final double longitude;

    private final String city;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city, when the option asked for the address; else null. */
    public String getCity() {
        return city;
    }
}
