// Stand-in for the Baidu Location SDK (com.baidu.location): locates the device on a scan period. There is no
// positioning service here: the device's position is what a run sets with setDeviceLocation, and with none
// set every scan reports no result (TypeServerError).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a result to every registered listener on the main thread, right after
 * {@link #start} and then every scan span until {@link #stop}.
 */
public class LocationClient {

    private static Double deviceLatitude;

    private static double deviceLongitude;

    private static String deviceCity;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<BDLocationListener> listeners = new ArrayList<>();

    private LocationClientOption option = new LocationClientOption();

    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentFix(option.isNeedAddress);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here, while the SDK's client uses it to reach its own location
     * service.
     */
    public LocationClient(Context context) {
    }

    /**
     * Sets where the device is, in the coordinate type the app asks for. The city is reported
     * when the option asks for the address; it may be null.
     */
    public static synchronized void setDeviceLocation(double latitude, double longitude, String city) {
        deviceLatitude = latitude;
        deviceLongitude = longitude;
        deviceCity = city;
    }

    /** Forgets the device's position: later scans report no result. */
    public static synchronized void clearDeviceLocation() {
        deviceLatitude = null;
        deviceCity = null;
    }

    private static synchronized BDLocation currentFix(boolean withAddress) {
        if (deviceLatitude == null) {
            return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, null);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, deviceLatitude, deviceLongitude,
                withAddress ? deviceCity : null);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }
}
