/*
 * Bottom sheet built from dialog_share2 whose single forwarded click is ll_pengyouquan; tv_cancel
 * closes it.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;

import com.dorsalix.yishi.R;

/** 复制推广文案并分享二维码图片：ll_pengyouquan */
public class BottomDialog_Share2 extends BottomDialog {
    public BottomDialog_Share2(Context context, ClickListener listener) {
        super(context, R.layout.dialog_share2, listener, R.id.ll_pengyouquan);
    }
}
