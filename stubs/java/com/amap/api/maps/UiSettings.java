// Stand-in for AMap UiSettings: the plain map view draws no controls, so there is nothing to switch.
package com.amap.api.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
