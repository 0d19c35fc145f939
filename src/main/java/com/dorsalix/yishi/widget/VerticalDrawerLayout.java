/*
 * A FrameLayout whose last child is hidden after inflation, slides down from above when opened and
 * back up when closed. mOpen records the requested state, not the progress of the animation.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** 从顶部滑下的抽屉：最后一个子视图是抽屉面板（盖在内容上），其余是内容。 */
public class VerticalDrawerLayout extends FrameLayout {
    private boolean mOpen;

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(INVISIBLE);
    }

    private View drawer() {
        return getChildAt(getChildCount() - 1);
    }

    public boolean isDrawerOpen() {
        return mOpen;
    }

    public void openDrawerView() {
        mOpen = true;
        View drawer = drawer();
        // The panel starts one full height above its resting place; a panel that has not been laid
        // out yet has height 0 and simply appears.
        drawer.setTranslationY(-drawer.getHeight());
        drawer.setVisibility(VISIBLE);
        drawer.animate().translationY(0);
    }

    public void closeDrawer() {
        mOpen = false;
        View drawer = drawer();
        drawer.animate().translationY(-drawer.getHeight()).withEndAction(() -> {
            // If openDrawerView ran before this slide ended, mOpen is true again and the panel
            // stays visible.
            if (!mOpen) {
                drawer.setVisibility(INVISIBLE);
            }
        });
    }
}
