/*
 * Builds and shows confirm dialogs with a title, a message and custom button text.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;
import android.view.View;

public class DialogHelper {

    /** 只有一个按钮的提示框 */
    public static void showOkDialog(Context context, String title, String message, String okText,
                                    AlertDialog.OnClickOkListener listener) {
        // This runs after the dialog is shown and hides the cancel button on the dialog already
        // visible.
        show(context, title, message, okText, listener).setBtnOnlySure(View.VISIBLE);
    }

    public static void showOkCancelDialog(Context context, String title, String message, String cancelText,
                                          String okText, AlertDialog.OnClickOkListener listener) {
        // Cancel only closes the dialog; the listener runs for the OK button alone.
        show(context, title, message, okText, listener).setBtnCancel(cancelText);
    }

    /**
     * Shows the dialog first and returns it, so each public method can then adjust its buttons.
     */
    private static AlertDialog show(Context context, String title, String message, String okText,
                                    AlertDialog.OnClickOkListener listener) {
        AlertDialog dialog = new AlertDialog(context, listener);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setBtnSure(okText);
        dialog.show();
        return dialog;
    }

    // 应用里没有地方弹出加载框，这里没有可关闭的
    public static void dismissLoadingDialog() {
    }
}
