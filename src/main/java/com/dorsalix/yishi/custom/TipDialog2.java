/*
 * Subclass that adds nothing to TipDialog: it passes the context and click listener straight
 * through to the parent constructor.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;
import android.view.View;

/** 与 TipDialog 相同的两按钮提示框（设置页、导入页、发布页用这个名字）。 */
public class TipDialog2 extends TipDialog {
    public TipDialog2(Context context, View.OnClickListener listener) {
        super(context, listener);
    }
}
