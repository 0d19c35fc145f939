/*
 * A ViewPager that ignores every touch, so pages change only from code.
 */
package com.dorsalix.yishi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** 不能用手滑动翻页的 ViewPager，只由 setCurrentItem 切换 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false from both methods means swipes neither start nor get stolen from child
        // views.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
