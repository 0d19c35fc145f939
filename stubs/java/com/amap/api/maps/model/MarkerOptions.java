// Stand-in for AMap MarkerOptions: what a new marker shows.
package com.amap.api.maps.model;

public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }
}
