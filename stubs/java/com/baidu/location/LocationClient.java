package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's LocationClient (a device service, not served). start() reports once to the
 * registered listeners on the main thread, after start() has returned: a network fix in the city
 * named by the system property "location.city" (e.g. -Dlocation.city=太原市), or a server error
 * when it is not set. stop() ends it.
 */
public class LocationClient {
    /** The system property that gives the located city. */
    public static final String CITY_PROPERTY = "location.city";
    private static final String TAG = "LocationClient";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String city = System.getProperty(CITY_PROPERTY);
            BDLocation location = TextUtils.isEmpty(city)
                    ? new BDLocation(BDLocation.TypeServerError, null)
                    : new BDLocation(BDLocation.TypeNetWorkLocation, city);
            Log.d(TAG, "report type " + location.getLocType() + " city " + city);
            // A listener may stop the client while it is told.
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(report);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(report);
    }
}
