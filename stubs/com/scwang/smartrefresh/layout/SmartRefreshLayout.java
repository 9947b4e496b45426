/*
 * Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which no registry serves here:
 * written from this project's calls.
 * Its last child is the content. A pull down on the content, when the ScrollBoundaryDecider allows it,
 * past a threshold, shows the header made by the default header creator above the content and calls
 * the OnRefreshListener; finishRefresh() hides the header. It never loads more, so the footer stays off.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static final int REFRESH_THRESHOLD_DP = 64;
    private static DefaultRefreshHeaderCreater headerCreater;
    private RefreshHeader header;
    private OnRefreshListener refreshListener;
    private ScrollBoundaryDecider boundaryDecider;
    private boolean refreshing;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    /**
     * Kept for the app's start: this stand-in never loads more, so no footer is made.
     */
    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        boundaryDecider = decider;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) {
            header.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && canPull(event)
                && event.getY() - downY > REFRESH_THRESHOLD_DP * getResources().getDisplayMetrics().density) {
            startRefresh();
        }
        return true;
    }

    private boolean canPull(MotionEvent event) {
        View content = getChildAt(getChildCount() - 1);
        return !refreshing && content != null
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && (boundaryDecider == null || boundaryDecider.canRefresh(content));
    }

    private void startRefresh() {
        refreshing = true;
        if (header == null && headerCreater != null) {
            header = headerCreater.createRefreshHeader(getContext(), this);
            addView(header.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }
}
