/*
 * Keeps weak references to every activity created after init registers its callbacks, so that exit
 * can finish them all at once. Creation appends an entry, destruction removes it along with
 * cleared references met on the way, and exit finishes each live activity and drops its entry.
 */
package com.pack.web.component.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.billy.cc.core.component.CC;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ActivityLifecycleUtil {
    /**
     * Weak references let activities be collected even if never removed; the copy-on-write list
     * lets loops remove entries, since each loop walks a snapshot.
     */
    private static final List<WeakReference<Activity>> ACTIVITIES = new CopyOnWriteArrayList<>();

    /**
     * Must run before exit can find anything; each further call registers another callback, so
     * every activity gets added once per call.
     */
    static void init() {
        CC.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(new WeakReference<>(activity));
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
                // Stops at the first entry holding this activity, pruning cleared references found
                // before it.
                for (WeakReference<Activity> o : ACTIVITIES) {
                    if (o == null || o.get() == null) {
                        ACTIVITIES.remove(o);
                        continue;
                    }

                    if (o.get() == activity) {
                        ACTIVITIES.remove(o);
                        break;
                    }
                }
            }
        });
    }

    static void exit() {
        for (WeakReference<Activity> o : ACTIVITIES) {
            if (o != null && o.get() != null) {
                o.get().finish();
                ACTIVITIES.remove(o);
            }
            ACTIVITIES.remove(o);
        }
    }
}
