// Stand-in for weigan's LoopView wheel (not served): shows the current item between its neighbours; a vertical
// drag moves one item per row height, and on release the listener hears the new index.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private int current;
    private int dragStartPosition;
    private float downY;
    private OnItemSelectedListener listener;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        centerPaint.setColor(0xFF313131);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.set(centerPaint);
        outerPaint.setColor(0xFFAFAFAF);
        rowHeight = centerPaint.getTextSize() * 2.5f;
    }

    public void setItems(List<String> items) {
        this.items = items;
        current = 0;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        current = position;
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    // 循环时越界取模，不循环时停在两端
    private int position(int index) {
        int size = items.size();
        return loop ? ((index % size) + size) % size : Math.max(0, Math.min(size - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f - (centerPaint.descent() + centerPaint.ascent()) / 2;
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = current + offset;
            if (loop || (index >= 0 && index < items.size())) {
                canvas.drawText(items.get(position(index)), getWidth() / 2f, centerY + offset * rowHeight,
                        offset == 0 ? centerPaint : outerPaint);
            }
        }
        canvas.drawLine(0, getHeight() / 2f - rowHeight / 2, getWidth(), getHeight() / 2f - rowHeight / 2, outerPaint);
        canvas.drawLine(0, getHeight() / 2f + rowHeight / 2, getWidth(), getHeight() / 2f + rowHeight / 2, outerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragStartPosition = current;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The wheel jumps one whole item for each rowHeight of drag and stops where the
                // finger stops, with no fling or settling, while the real LoopView scrolls
                // smoothly and flings.
                current = position(dragStartPosition + Math.round((downY - event.getY()) / rowHeight));
                invalidate();
                break;
            default:
                if (listener != null && current != dragStartPosition) {
                    listener.onItemSelected(current);
                }
                break;
        }
        return true;
    }
}
