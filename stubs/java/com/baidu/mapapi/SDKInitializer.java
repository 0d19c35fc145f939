// Stand-in for Baidu map SDKInitializer (not served; its key check is an outside server). The app uses
// nothing else of Baidu (maps, location and search go through AMap), so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
    }
}
