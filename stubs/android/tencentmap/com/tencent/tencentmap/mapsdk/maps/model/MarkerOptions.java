/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions): where
 * a new marker goes and its title. The stand-in map draws every marker as a dot, so icon and
 * anchor are not kept.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
