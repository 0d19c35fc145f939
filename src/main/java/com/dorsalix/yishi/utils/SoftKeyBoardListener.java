/*
 * Watches every layout pass of the decor view and compares the visible window height with a stored
 * baseline. A drop of more than 200 pixels is reported as the keyboard showing, and a rise of more
 * than 200 as it hiding. The first pass only records the baseline, and the baseline moves only
 * when a change is reported.
 */
package com.dorsalix.yishi.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出/收起：页面可见高度变小超过 200px 视为弹出，变回来视为收起。
 */
public class SoftKeyBoardListener {

    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View rootView;
    /**
     * Zero means no baseline has been recorded yet.
     */
    private int visibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                int change = visibleHeight - height;
                // Changes of 200 pixels or less, and any change while no listener is set, leave
                // the baseline where it is.
                if (listener == null || Math.abs(change) <= MIN_KEYBOARD_HEIGHT) {
                    return;
                }
                // Example: baseline 1800 and new height 1000 give change 800 and
                // keyBoardShow(800); a later 1800 gives -800 and keyBoardHide(800).
                if (change > 0) {
                    listener.keyBoardShow(change);
                } else {
                    listener.keyBoardHide(-change);
                }
                visibleHeight = height;
            }
        });
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
