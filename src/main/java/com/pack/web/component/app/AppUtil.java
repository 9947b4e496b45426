/*
 * Package helpers: one checks whether another app is installed, using the application held by CC,
 * and the other launches an app through its launcher intent.
 */
package com.pack.web.component.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.billy.cc.core.component.CC;

public class AppUtil {

    /**
     * @return whether that package is installed
     */
    public static boolean checkAppExists(String packageName) {
        try {
            // Flags 0 asks for no extra package info; only NameNotFoundException maps to false.
            CC.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launch intent.
     *
     * @return false when it has none
     */
    public static boolean openPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
