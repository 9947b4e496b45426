/*
 * Toggles dark status bar icons through a LayoutParams class and a Window method looked up by
 * reflection; when either lookup throws, the method returns false.
 */
package com.pack.web.common.util.statusbar.impl;

import android.app.Activity;
import android.view.Window;

import com.pack.web.common.util.statusbar.IStatusBarFontHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI：通过反射设置窗口的 EXTRA_FLAG_STATUS_BAR_DARK_MODE，非 MIUI 返回 false
 */
public class MIUIHelper implements IStatusBarFontHelper {

    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean bDark) {
        Window window = activity.getWindow();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the same flag in both cases; only the first changes: the flag
            // when dark, 0 otherwise.
            setExtraFlags.invoke(window, bDark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean setImmerseStatusBarLightMode(Activity activity, boolean bDark) {
        return setStatusBarLightMode(activity, bDark);
    }
}
