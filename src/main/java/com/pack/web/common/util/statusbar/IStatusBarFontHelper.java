package com.pack.web.common.util.statusbar;

import android.app.Activity;

/**
 * STATUS BAR 的亮暗字体模式，针对 MIUI、Flyme 等修改过的系统以及 Android M。
 */
public interface IStatusBarFontHelper {
    /**
     * 设置未沉浸状态栏字体模式
     */
    boolean setStatusBarLightMode(Activity activity, boolean bDark);

    /**
     * 设置沉浸状态栏字体模式
     */
    boolean setImmerseStatusBarLightMode(Activity activity, boolean bDark);
}
