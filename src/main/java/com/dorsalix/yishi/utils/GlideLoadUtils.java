/*
 * Single shared instance that loads a URL into an ImageView with Glide, and skips the load when
 * the activity is null, finishing or destroyed.
 */
package com.dorsalix.yishi.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 加载图片；页面已关闭时不再加载（Glide 对已销毁的页面会抛异常）。
 */
public class GlideLoadUtils {

    private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();

    public static GlideLoadUtils getInstance() {
        return INSTANCE;
    }

    public void glideLoad(Activity activity, String url, ImageView imageView) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Glide.with(activity) ties the request to the activity's lifecycle.
        Glide.with(activity).load(url).into(imageView);
    }
}
