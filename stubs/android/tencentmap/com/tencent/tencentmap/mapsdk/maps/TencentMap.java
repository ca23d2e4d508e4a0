/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps.TencentMap): the map shown
 * by a MapView, which keeps its markers and camera (see MapView).
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public interface TencentMap {

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void animateCamera(CameraUpdate update);

    Marker addMarker(MarkerOptions options);

    interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinished(CameraPosition cameraPosition);
    }
}
