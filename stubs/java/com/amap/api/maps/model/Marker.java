// Stand-in for AMap Marker: a marker placed on the map.
package com.amap.api.maps.model;

public final class Marker {

    public Marker(MarkerOptions options) {
    }
}
