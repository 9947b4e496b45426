/*
 * Tracks live activities in creation order once registered as the application's lifecycle
 * callbacks: each created activity is appended and each destroyed one is removed, so the last
 * element is the newest activity still alive. The list is static and shared by every instance that
 * build returns, and it is a copy-on-write list so it can be read from any thread while the
 * callbacks change it.
 */
package com.pack.web.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 记录存活的 Activity，按创建顺序
 */
public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static final List<Activity> ACTIVITIES = new CopyOnWriteArrayList<>();

    public static ActivityLifecycleHelper build() {
        return new ActivityLifecycleHelper();
    }

    /**
     * @return the newest live activity, or null
     */
    public static Activity getLatestActivity() {
        // The newest activity is last because onActivityCreated appends; if A then B are created
        // and B is destroyed, this returns A.
        return ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ACTIVITIES.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ACTIVITIES.remove(activity);
    }
}
