/*
 * Subclass of the custom package's JZVideoPlayer that adds nothing beyond its two-argument
 * constructor.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;
import android.util.AttributeSet;

/** 文章详情页用的播放器，与 custom.JZVideoPlayer 相同 */
public class JZVideoPlayer extends com.dorsalix.yishi.custom.JZVideoPlayer {
    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
