/*
 * Bottom sheet built from dialog_article that forwards clicks on ll_facebook and ll_qq; tv_cancel
 * closes it.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;

import com.dorsalix.yishi.R;

/** 转载文章 ll_facebook / 写文章 ll_qq */
public class BottomDialog_article extends BottomDialog {
    public BottomDialog_article(Context context, ClickListener listener) {
        super(context, R.layout.dialog_article, listener, R.id.ll_facebook, R.id.ll_qq);
    }
}
