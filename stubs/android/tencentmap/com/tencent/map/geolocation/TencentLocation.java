/*
 * Stand-in for the Tencent Location SDK (com.tencent.map.geolocation.TencentLocation): a position
 * fix handed to TencentLocationListener.onLocationChanged.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getAddress();

    String getCity();
}
