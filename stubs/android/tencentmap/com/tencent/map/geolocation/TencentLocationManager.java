/*
 * Stand-in for the Tencent Location SDK (com.tencent.map.geolocation.TencentLocationManager): the
 * location device. Each request is answered once, on the main thread, with a fix of the test
 * position (error ERROR_OK, reason "success"), unless the listener is removed before that.
 * The test position is the system property "tencent.location" = "latitude,longitude,city,address",
 * read at each request; when it is not set it is
 * "39.908823,116.397470,北京市,北京市东城区东长安街" (Tiananmen, Beijing).
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null)
            instance = new TencentLocationManager();
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final String[] fix = System.getProperty("tencent.location",
                "39.908823,116.397470,北京市,北京市东城区东长安街").split(",", 4);
        final TencentLocation location = new TencentLocation() {
            @Override
            public double getLatitude() {
                return Double.parseDouble(fix[0]);
            }

            @Override
            public double getLongitude() {
                return Double.parseDouble(fix[1]);
            }

            @Override
            public String getAddress() {
                return fix[3];
            }

            @Override
            public String getCity() {
                return fix[2];
            }
        };
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location, TencentLocation.ERROR_OK, "success");
            }
        }, listener, SystemClock.uptimeMillis());
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        handler.removeCallbacksAndMessages(listener);
    }
}
