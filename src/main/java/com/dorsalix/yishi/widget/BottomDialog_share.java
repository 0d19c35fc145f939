/*
 * Bottom sheet built from dialog_share that forwards clicks on ll_pengyouquan and ll_haoyou to the
 * listener; tv_cancel dismisses it.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;

import com.dorsalix.yishi.R;

/** 分享到微信：朋友圈 ll_pengyouquan / 好友 ll_haoyou */
public class BottomDialog_share extends BottomDialog {
    public BottomDialog_share(Context context, ClickListener listener) {
        super(context, R.layout.dialog_share, listener, R.id.ll_pengyouquan, R.id.ll_haoyou);
    }
}
