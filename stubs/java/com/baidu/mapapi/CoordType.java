// Stand-in for Baidu map CoordType (not served): the coordinate system the app asks for.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
