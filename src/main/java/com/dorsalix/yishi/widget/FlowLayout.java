/*
 * Lays children out in rows, like words in a paragraph. One routine, flow, walks the children in
 * order and starts a new row whenever the next child's margin box would pass the right padding
 * edge. Measuring calls it with place false to learn the height, and layout calls it with place
 * true to position children, so both passes agree on where rows break. Children must carry
 * MarginLayoutParams, which the generate and check overrides ensure.
 */
package com.dorsalix.yishi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** 流式布局：子视图（含外边距）从左到右排，一行放不下就换行 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children are measured against the full specs with no space used, so each may claim
            // up to the whole width. The measured width is always the spec's size, whatever its
            // mode.
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize applies the height spec's mode to the height that flow computed.
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /** 按宽度排一遍（place 为 true 时摆放子视图），返回所需高度 */
    private int flow(int width, boolean place) {
        int left = getPaddingLeft();
        int right = width - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space, while INVISIBLE ones still take their place in a row.
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // The x > left test keeps a child wider than the row on a row of its own instead of
            // leaving an empty row first. Example: right edge 300, x at 220, a child 100 wide with
            // margins wraps because 320 > 300.
            if (x + w > right && x > left) {
                x = left;
                // The next row starts below the tallest margin box of the row just finished.
                y += lineHeight;
                lineHeight = 0;
            }
            if (place) {
                int cl = x + lp.leftMargin;
                int ct = y + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        // With no visible children the height is just the top and bottom padding.
        return y + lineHeight + getPaddingBottom();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
