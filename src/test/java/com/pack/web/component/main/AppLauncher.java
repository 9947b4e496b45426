/*
 * Runs the app's launcher activity under Robolectric, with no assertions. It prints the splash
 * counter after each simulated second until the splash finishes, then builds the activity the
 * splash started and prints its class and the URL last loaded by the WebView in its refresh
 * layout.
 */
package com.pack.web.component.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pack.web.component.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Starts the app: mvn -q test -Dtest=AppLauncher */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        TextView counter = (TextView) splash.findViewById(R.id.splash_time_textView);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idle runs the work already posted, then each round moves the main looper on one second.
        // The only exit is the splash finishing.
        for (looper.idle(); ; looper.idleFor(Duration.ofSeconds(1))) {
            System.out.println("splash: " + counter.getText());
            if (splash.isFinishing()) {
                break;
            }
        }
        Activity page = launch(shadowOf(app).getNextStartedActivity());
        ViewGroup refresh = (ViewGroup) page.findViewById(R.id.container_refresh_layout);
        System.out.println("on screen: " + page.getClass().getName() + " "
                + shadowOf((WebView) refresh.getChildAt(refresh.getChildCount() - 1)).getLastLoadedUrl());
    }

    /**
     * Builds whatever activity class the intent's component names, loaded by name, so the same
     * helper serves the launcher and the page it opens. setup runs it through resume.
     */
    private static Activity launch(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
