/*
 * Base for the bottom sheet dialogs in this package: it inflates a layout, makes tv_cancel dismiss
 * the dialog, and forwards clicks on the listed view ids to a single listener.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;

import com.dorsalix.yishi.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** 底部弹出的对话框：ids 中的视图被点时把其 id 交给 ClickListener，tv_cancel 只关闭对话框。 */
public class BottomDialog extends BottomSheetDialog {

    public interface ClickListener {
        void onClick(int id);
    }

    /**
     * Each layout passed here needs tv_cancel and every listed id, or findViewById returns null
     * and the call throws. A forwarded click leaves the dialog open; the listener decides.
     */
    BottomDialog(Context context, int layoutId, ClickListener listener, int... ids) {
        super(context);
        setContentView(layoutId);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        for (int id : ids) {
            findViewById(id).setOnClickListener(v -> listener.onClick(v.getId()));
        }
    }
}
