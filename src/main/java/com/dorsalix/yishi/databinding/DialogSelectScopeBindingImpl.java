/*
 * Concrete binding that finds the three views by id and leaves every binding hook empty. It never
 * schedules work, reports no pending bindings and accepts no variables.
 */
package com.dorsalix.yishi.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.dorsalix.yishi.R;

/** 布局里没有变量和表达式，只有三个带 id 的视图 */
public class DialogSelectScopeBindingImpl extends DialogSelectScopeBinding {

    public DialogSelectScopeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The field count is 0 because nothing is observed. findViewById returns null when an id
        // is missing from root, and that null is stored in the field.
        super(bindingComponent, root, 0, root.findViewById(R.id.loop_view),
                root.findViewById(R.id.tv_cancel), root.findViewById(R.id.tv_sure));
        root.setTag(null);
        // The root's plain tag is cleared, then setRootTag lets ViewDataBinding find this binding
        // again from the root view.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller that this layout does not know the variable id.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
