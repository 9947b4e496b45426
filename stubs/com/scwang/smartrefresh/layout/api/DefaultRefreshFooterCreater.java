/*
 * Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which no registry serves here:
 * written from this project's calls.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
