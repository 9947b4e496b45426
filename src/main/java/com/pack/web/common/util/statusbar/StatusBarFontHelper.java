/*
 * Switches the colour of status bar icons and text between dark and light by way of
 * vendor-specific helpers. The two probing methods try the MIUI helper, then the Flyme helper,
 * then the Android M helper, and return a constant for the last one that reported success. Callers
 * can keep that value and pass it to setLightMode or setDarkMode, which then call only the
 * matching helper.
 */
package com.pack.web.common.util.statusbar;

import android.app.Activity;
import android.os.Build;

import com.pack.web.common.util.statusbar.impl.AndroidMHelper;
import com.pack.web.common.util.statusbar.impl.FlymeHelper;
import com.pack.web.common.util.statusbar.impl.MIUIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatusBarFontHelper {

    /**
     * Returned when no helper succeeded or the SDK is below KitKat; the type-specific setters
     * ignore it.
     */
    public static final int OTHER = -1;
    public static final int MIUI = 1;
    public static final int FLYME = 2;
    public static final int ANDROID_M = 3;

    /**
     * Source-only marker for int values taken from the constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemType {
    }

    @SystemType
    public static int setStatusBarMode(Activity activity, boolean isFontColorDark) {
        @SystemType
        int type = OTHER;
        // Below KitKat no helper is tried and OTHER is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (new MIUIHelper().setStatusBarLightMode(activity, isFontColorDark)) {
                type = MIUI;
            } else if (new FlymeHelper().setStatusBarLightMode(activity, isFontColorDark)) {
                type = FLYME;
            }
            // Runs whatever the vendor result was, so a success here overwrites MIUI or FLYME; a
            // device where both the MIUI and Android M calls succeed yields 3.
            if (new AndroidMHelper().setStatusBarLightMode(activity, isFontColorDark)) {
                type = ANDROID_M;
            }
        }
        return type;
    }

    @SystemType
    public static int setImmerseStatusBarMode(Activity activity, boolean isFontColorDark) {
        @SystemType
        int type = OTHER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (new MIUIHelper().setStatusBarLightMode(activity, isFontColorDark)) {
                type = MIUI;
            } else if (new FlymeHelper().setStatusBarLightMode(activity, isFontColorDark)) {
                type = FLYME;
            }
            // Same probing as setStatusBarMode, except that the Android M step uses the immersive
            // variant.
            if (new AndroidMHelper().setImmerseStatusBarLightMode(activity, isFontColorDark)) {
                type = ANDROID_M;
            }
        }
        return type;
    }

    /**
     * 将状态栏图标和字体置为暗色
     *
     * @param activity 需要设置的 activity
     * @param type     系统类型，如果不知道当前系统类型,使用setStatusBarMode()方法
     */
    public static void setLightMode(Activity activity, @SystemType int type) {
        // true means a dark font, matching the isFontColorDark flag of the probing methods.
        setStatusBarMode(activity, type, true);
    }

    /**
     * 将状态栏图标和字体置为亮色
     *
     * @param activity 需要设置的 activity
     * @param type     系统类型，如果不知道当前系统类型,使用setStatusBarMode()方法
     */
    public static void setDarkMode(Activity activity, @SystemType int type) {
        setStatusBarMode(activity, type, false);
    }

    /**
     * OTHER or any unlisted value changes nothing, and the helper's boolean result is discarded.
     */
    private static void setStatusBarMode(Activity activity, @SystemType int type, boolean isFontColorDark) {
        if (type == MIUI) {
            new MIUIHelper().setStatusBarLightMode(activity, isFontColorDark);
        } else if (type == FLYME) {
            new FlymeHelper().setStatusBarLightMode(activity, isFontColorDark);
        } else if (type == ANDROID_M) {
            new AndroidMHelper().setStatusBarLightMode(activity, isFontColorDark);
        }
    }

}
