/*
 * Colors the status bar icons through the Android M system UI flag; both methods return false
 * before API 23 and true once the flag is applied.
 */
package com.pack.web.common.util.statusbar.impl;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.pack.web.common.util.statusbar.IStatusBarFontHelper;

/**
 * Android M 及以上：设置或清除 decor view 的 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
 */
public class AndroidMHelper implements IStatusBarFontHelper {

    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean bDark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // Read-modify-write keeps every visibility flag already set and toggles only the
        // light-status-bar bit.
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(bDark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    @Override
    public boolean setImmerseStatusBarLightMode(Activity activity, boolean bDark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // The immersive variant replaces all visibility flags: content is laid out under the
        // status bar, and any flag set earlier is dropped.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(
                bDark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
        return true;
    }
}
