/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps.CameraUpdate): a camera
 * move, to a new target or to a new zoom level (null where it keeps the current one).
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
