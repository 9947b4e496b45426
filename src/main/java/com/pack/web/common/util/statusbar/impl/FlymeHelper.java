/*
 * Toggles dark status bar icons through two reflected fields of WindowManager.LayoutParams: the
 * flag's bit is read from a static field, set or cleared in the per-window field, and the
 * attributes are then pushed back to the window.
 */
package com.pack.web.common.util.statusbar.impl;

import android.app.Activity;
import android.view.WindowManager;

import com.pack.web.common.util.statusbar.IStatusBarFontHelper;

import java.lang.reflect.Field;

/**
 * Flyme：通过反射设置 WindowManager.LayoutParams 的 meizuFlags，非 Flyme 返回 false
 */
public class FlymeHelper implements IStatusBarFontHelper {

    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean bDark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) reads the static field; a missing field or any other exception lands in
            // the catch, which returns false.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, bDark ? value | bit : value & ~bit);
            // Changing lp alone does not reach the window; setAttributes applies the change.
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean setImmerseStatusBarLightMode(Activity activity, boolean bDark) {
        // The immersive case uses the same toggle.
        return setStatusBarLightMode(activity, bDark);
    }
}
