// Stand-in for AMap CameraUpdate: a camera move.
package com.amap.api.maps;

public final class CameraUpdate {
}
