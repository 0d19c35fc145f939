// Stand-in for AMap CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // The position is ignored, unlike AMap, which builds a move to it.
        return new CameraUpdate();
    }
}
