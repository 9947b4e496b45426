/*
 * Context helpers: finding the Activity behind a possibly wrapped context, and reading the app's
 * own version name.
 */
package com.pack.web.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * @return the Activity behind the context, unwrapping ContextWrappers; null when there is none
     */
    public static Activity getActivityFromContext(Context context) {
        // Follows getBaseContext links; an Activity is itself a ContextWrapper, so it is caught
        // before unwrapping, and an Application unwraps to a base context that is not a wrapper,
        // which ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * @return the app's versionName
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package gives an empty string rather than null.
            return "";
        }
    }
}
