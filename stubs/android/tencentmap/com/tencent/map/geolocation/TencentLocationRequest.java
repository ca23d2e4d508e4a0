/*
 * Stand-in for the Tencent Location SDK (com.tencent.map.geolocation.TencentLocationRequest): how
 * a fix is wanted. The stand-in TencentLocationManager answers every request the same way, so the
 * settings are not kept.
 */
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        return this;
    }
}
