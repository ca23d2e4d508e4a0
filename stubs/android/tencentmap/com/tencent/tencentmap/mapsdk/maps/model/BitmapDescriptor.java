/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor): a
 * marker icon. The stand-in map draws markers as dots, so it holds nothing.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptor {
}
