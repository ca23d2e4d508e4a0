/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps.model.Marker): a marker
 * added to the map.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public interface Marker {
    void showInfoWindow();
}
