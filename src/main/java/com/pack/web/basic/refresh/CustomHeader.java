/*
 * Pull-to-refresh header that is itself a TextView: one centered line with 16dp of vertical
 * padding. getView returns this same object, so the refresh layout places the text view directly.
 */
package com.pack.web.basic.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 下拉刷新的头部：一行文字
 */
public class CustomHeader extends TextView implements RefreshHeader {

    public CustomHeader(Context context) {
        super(context);
        setText("正在刷新…");
        setGravity(Gravity.CENTER);
        // Converts 16dp to pixels: a density of 2.0 gives 32px above and below, and the int cast
        // truncates, so 1.5 gives 24.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    /**
     * SmartRefreshLayout 在这里总是平移内容，样式无需保存
     */
    public CustomHeader setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
