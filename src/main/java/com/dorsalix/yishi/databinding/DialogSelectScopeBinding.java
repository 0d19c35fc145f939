/*
 * Abstract binding that exposes three views of the scope dialog: a LoopView wheel and the cancel
 * and confirm texts. The Impl subclass looks these up in the inflated root and passes them to this
 * constructor.
 */
package com.dorsalix.yishi.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.weigan.loopview.LoopView;

/** dialog_select_scope 的绑定（数据绑定编译器本会生成，这里手写） */
public abstract class DialogSelectScopeBinding extends ViewDataBinding {
    public final LoopView loopView;
    public final TextView tvCancel;
    public final TextView tvSure;

    protected DialogSelectScopeBinding(Object bindingComponent, View root, int localFieldCount,
                                       LoopView loopView, TextView tvCancel, TextView tvSure) {
        super(bindingComponent, root, localFieldCount);
        this.loopView = loopView;
        this.tvCancel = tvCancel;
        this.tvSure = tvSure;
    }
}
