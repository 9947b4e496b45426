/*
 * Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which no registry serves here:
 * written from this project's calls. The view of loading more; this stand-in never loads more.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();
}
