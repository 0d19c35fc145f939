// Stand-in for AMap CameraPosition: where the map looks.
package com.amap.api.maps.model;

public final class CameraPosition {

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    }
}
