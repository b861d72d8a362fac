/*
 * Adds load requests to a ListView: reaching the last row asks OnLoadListener for the next page,
 * and a downward drag begun and ended at the top asks for a refresh. The loading flag set by
 * load() and cleared by finishLoad keeps repeated scroll callbacks from starting a second load.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.liveplayer.utils.DensityUtil;

/**
 * The history list: scrolling to the last row asks for the next page, pulling down at the top asks
 * for a refresh. One load runs at a time; finishLoad ends it and says whether pages are left.
 */
public class SimpleListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean noMore;
    /**
     * Y of an ACTION_DOWN that started at the top, or -1 when there is none.
     */
    private float downY = -1;

    public interface OnLoadListener {
        void onLoad(boolean isRefresh);
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /** Ends the running load; noMorePages stops the next-page loads until a refresh. */
    public void finishLoad(boolean noMorePages) {
        loading = false;
        noMore = noMorePages;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When all rows fit on screen this already holds, so any scroll callback asks for a page.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // The finger must move more than 60 dp down; at density 2 that is 120 px, so a
                // press at y 100 released at y 250 refreshes.
                if (downY >= 0 && atTop() && event.getY() - downY > DensityUtil.dp2px(getContext(), 60f)) {
                    load(true);
                }
                downY = -1;
                break;
        }
        // The event still goes to ListView so the list scrolls as usual.
        return super.onTouchEvent(event);
    }

    private boolean atTop() {
        // The first child's top must not be scrolled above the list's edge.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private void load(boolean refresh) {
        // A refresh ignores noMore, but not a load already running.
        if (onLoadListener == null || loading || (!refresh && noMore)) {
            return;
        }
        loading = true;
        onLoadListener.onLoad(refresh);
    }
}
