package com.pack.web.common.util.statusbar;

import android.content.Context;

public class StatusBarUtil {

    /**
     * @return the system's status bar height in pixels, 0 when it has none
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
