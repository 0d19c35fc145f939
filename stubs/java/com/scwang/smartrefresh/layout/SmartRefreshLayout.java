// Stand-in for SmartRefreshLayout 1.x (not served; the served 2.x kernel is built on the old android.support
// library, which this androidx build cannot load). Pulling the content down past the header starts a refresh,
// pulling it up at its end past the footer starts a load-more (at once with auto load-more); finishRefresh and
// finishLoadMore put the content back.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final int headerHeight = dp(100);
    private final int footerHeight = dp(60);
    private final TextView footer;
    private RefreshHeader header;
    private View content;
    private RefreshState state = RefreshState.None;
    private float dragRate = 0.5f;
    private boolean enableLoadMore;
    private boolean manualLoadMore;
    private boolean enableAutoLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;

    /**
     * The attrs set is only handed to ViewGroup, while the real layout also reads its srl
     * attributes from it (such as srlEnableLoadMore), so here those options take effect only when
     * set in code.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        addView(footer);
        setRefreshHeader(new ClassicsHeader(context));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = refreshHeader;
        addView(header.getView());
    }

    public void setPrimaryColors(int... colors) {
        header.setPrimaryColors(colors);
    }

    public void setDragRate(float rate) {
        dragRate = rate;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        manualLoadMore = true;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    // 未手动设置时，设了加载监听即开启加载更多
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        // Unlike the real layout, which also asks for a non-null listener here, passing null still
        // turns load-more on when setEnableLoadMore was never called.
        enableLoadMore = enableLoadMore || !manualLoadMore;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
    }

    @Override
    public void finishRefresh() {
        if (state == RefreshState.Refreshing) {
            // The content snaps back at once, while the real layout animates it back when a
            // refresh finishes.
            moveTo(RefreshState.None, 0);
        }
    }

    @Override
    public void finishLoadMore() {
        if (state == RefreshState.Loading) {
            moveTo(RefreshState.None, 0);
        }
    }

    private void moveTo(RefreshState newState, float offset) {
        if (newState != state) {
            header.onStateChanged(this, state, newState);
            state = newState;
            footer.setText(newState == RefreshState.Loading ? "正在加载..."
                    : newState == RefreshState.ReleaseToLoad ? "释放立即加载" : "上拉加载更多");
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && content == null; i++) {
            if (getChildAt(i) != footer && getChildAt(i) != header.getView()) {
                content = getChildAt(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        header.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footer.measure(exactWidth, MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        header.getView().layout(0, -headerHeight, width, 0);
        footer.layout(0, height, width, height + footerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == RefreshState.None) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !content.canScrollVertically(-1)) {
                return true;
            }
            if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
                if (!enableAutoLoadMore) {
                    return true;
                }
                startLoadMore();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                float offset = (ev.getY() - downY) * dragRate;
                if (offset < 0 && !enableLoadMore) {
                    offset = 0;
                }
                if (offset >= 0) {
                    moveTo(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh, offset);
                } else {
                    moveTo(-offset >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad, offset);
                }
                return true;
            default:
                if (state == RefreshState.ReleaseToRefresh) {
                    moveTo(RefreshState.Refreshing, headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    } else {
                        finishRefresh();
                    }
                } else if (state == RefreshState.ReleaseToLoad) {
                    startLoadMore();
                } else {
                    moveTo(RefreshState.None, 0);
                }
                return true;
        }
    }

    private void startLoadMore() {
        moveTo(RefreshState.Loading, -footerHeight);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
    }
}
