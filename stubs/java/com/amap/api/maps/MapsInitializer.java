// Stand-in for AMap MapsInitializer: the privacy consent the SDK asks for before a map is made; nothing here sends data.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
