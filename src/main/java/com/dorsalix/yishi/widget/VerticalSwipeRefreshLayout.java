/*
 * Records where each gesture starts. Once the finger has moved sideways more than the touch slop,
 * and further sideways than vertically, it stops intercepting for the rest of that gesture so a
 * child can scroll horizontally; all other events go through SwipeRefreshLayout's own handling.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** 只对竖直方向的拖动做下拉刷新，横向拖动留给里面的视图 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mHorizontal;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mStartX);
                // mHorizontal holds the decision until the next ACTION_DOWN. Example: with slop
                // 16, moving 30 right and 10 down marks the gesture horizontal; moving 10 right
                // and 30 down does not.
                if (mHorizontal || (dx > mTouchSlop && dx > Math.abs(ev.getY() - mStartY))) {
                    mHorizontal = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
