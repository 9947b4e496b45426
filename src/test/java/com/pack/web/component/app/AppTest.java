package com.pack.web.component.app;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.json;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.billy.cc.core.component.CCResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installTwoApps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
        ComponentName main = new ComponentName("com.example.maps", "com.example.maps.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(service);
    }

    private CCResult app(String action, String params) {
        return call(app, "app", action, json(params))[0];
    }

    @Test
    public void appInstalledGivesOneOrZero() {
        assertEquals(1, (int) app("appInstalled", "{\"bundle\":\"com.example.maps\"}").getDataItem("result", -1));
        assertEquals(1, (int) app("appInstalled", "{\"bundle\":\"com.example.service\"}").getDataItem("result", -1));
        assertEquals(0, (int) app("appInstalled", "{\"bundle\":\"com.example.none\"}").getDataItem("result", -1));
    }

    @Test
    public void openAppStartsItsLaunchIntentElseFails() {
        assertTrue(app("openApp", "{\"bundle\":\"com.example.maps\"}").isSuccess());
        assertEquals("com.example.maps.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        for (String bundle : new String[]{"com.example.service", "com.example.none", ""}) {
            CCResult result = app("openApp", "{\"bundle\":\"" + bundle + "\"}");
            assertFalse(result.isSuccess());
            assertTrue(result.toString().contains("\"errorMessage\":\"failed\""));
        }
    }

    @Test
    public void exitClosesEveryOpenPage() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(app("exit", "{}").isSuccess());
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
