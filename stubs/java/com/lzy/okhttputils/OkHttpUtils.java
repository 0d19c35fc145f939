// Stand-in for lzy OkHttpUtils (not served): the app only calls init and sends every request with okhttp itself.
package com.lzy.okhttputils;

import android.app.Application;

public class OkHttpUtils {

    // 无后续调用，初始化无事可做
    public static void init(Application app) {
    }
}
