/*
 * Tests the splash countdown in simulated time. MainActivity counts down from 3, one step per
 * second, and at 0 finishes and starts WebActivity on the home page URL. A splash fragment from
 * the "splash" component shows a given duration, and a tap on its counter skips the rest.
 */
package com.pack.web.component.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.pack.web.component.R;
import com.pack.web.component.jsbridge.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The main looper's shadow lets tests run posted work and move the clock on, so the countdown
     * runs without real waiting.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /**
     * Takes the next started intent, so each test can check the home page was opened.
     */
    private void assertHomePageOpened() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost/index.html", next.getStringExtra("url"));
    }

    /**
     * Hosts the splash fragment in a plain FragmentActivity. The idle runs the first posted step,
     * so the counter already shows the duration.
     */
    private FragmentActivity showSplash(int duration) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment splash = CC.obtainBuilder("splash").setActionName("getSplashFragment")
                .addParam("duration", duration).build().call().getDataItemWithNoKey();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, splash).commitNow();
        looper.idle();
        return host;
    }

    @Test
    public void launchCountsDownThenOpensTheHomePageForGood() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView counter = (TextView) splash.findViewById(R.id.splash_time_textView);
        looper.idle();
        assertEquals("3", counter.getText().toString());
        // After 2 seconds the splash is still open. One more second brings the counter to "0" and
        // finishes it.
        looper.idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isFinishing());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("0", counter.getText().toString());
        assertTrue(splash.isFinishing());
        assertHomePageOpened();
    }

    @Test
    public void aGivenDurationIsShownAndATapOnTheCounterSkips() {
        FragmentActivity host = showSplash(5);
        TextView counter = (TextView) host.findViewById(R.id.splash_time_textView);
        assertEquals("5", counter.getText().toString());
        // The tap skips the remaining countdown: the host finishes and the home page opens right
        // away.
        counter.performClick();
        looper.idle();
        assertTrue(host.isFinishing());
        assertHomePageOpened();
    }
}
