package com.dorsalix.yishi.base;

import android.app.Application;

/**
 * MyApplication 的父类；各 SDK 的初始化都在 MyApplication.onCreate 里。
 */
public class BaseApplication extends Application {
}
