// Stand-in for NetEase quick login's LoginUiHelper: the listener type of a custom view on the sign-in page.
package com.netease.nis.quicklogin.utils;

import android.content.Context;
import android.view.View;

public final class LoginUiHelper {

    public interface CustomViewListener {
        void onClick(Context context, View view);
    }
}
