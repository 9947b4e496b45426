/*
 * Tests the app, general and localData components through Calls.call, plus the Storage facade,
 * against Robolectric's application. A launchable package is installed before each test. A test
 * ContentProvider at the contacts authority serves three rows, or throws SecurityException while
 * its static flag is set. The default preference file name is static and changed by some tests, so
 * it is captured and restored after each one. Each component helper reads [0] at once, relying on
 * the component answering during call's looper idle.
 */
package com.pack.web.component;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.json;
import static com.pack.web.Calls.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.billy.cc.core.component.CCResult;
import com.pack.web.basic.global.Storage;
import com.pack.web.component.storage.SharedPreferencesStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The app, general and localData components, and the Storage facade. */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installAnApp() {
        // An installed package with a MAIN/LAUNCHER activity lets the package manager resolve a
        // launch intent, which appInstalled and openApp depend on.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(maps);
        ComponentName main = new ComponentName("com.example.maps", "com.example.maps.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    private CCResult app(String action, String params) {
        return call(app, "app", action, json(params))[0];
    }

    @Test
    public void appInstalledGivesOneOrZero() {
        // result is 1 or 0; the -1 default would show a missing item.
        assertEquals(1, (int) app("appInstalled", "{\"bundle\":\"com.example.maps\"}").getDataItem("result", -1));
        assertEquals(0, (int) app("appInstalled", "{\"bundle\":\"com.example.none\"}").getDataItem("result", -1));
    }

    @Test
    public void openAppStartsItsLaunchIntentElseFails() {
        assertTrue(app("openApp", "{\"bundle\":\"com.example.maps\"}").isSuccess());
        assertEquals("com.example.maps.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An unknown package and an empty bundle both fail, with errorMessage failed seen in the
        // result's JSON text.
        for (String bundle : new String[]{"com.example.none", ""}) {
            CCResult result = app("openApp", "{\"bundle\":\"" + bundle + "\"}");
            assertFalse(result.isSuccess());
            assertTrue(result.toString().contains("\"errorMessage\":\"failed\""));
        }
    }

    @Test
    public void exitClosesEveryOpenPage() {
        // Two open activities, so exit is shown to finish each of them and not only the newest.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(app("exit", "{}").isSuccess());
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    private CCResult general(String action, String params) {
        return call(app, "general", action, json(params))[0];
    }

    @Test
    public void setClipboardThenGetClipboard() {
        // Non-ASCII text checks that the clipboard keeps the string intact.
        assertTrue(general("setClipboard", "{\"text\":\"订单 42\"}").isSuccess());
        assertEquals("订单 42", general("getClipboard", "{}").getDataItem("text", ""));
    }

    @Test
    public void getDeviceInfoDescribesTheDevice() throws Exception {
        // The result's toString is JSON with the payload under data; dpr must equal the display
        // density exactly.
        JSONObject data = new JSONObject(general("getDeviceInfo", "{}").toString()).getJSONObject("data");
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, data.getInt("deviceHeight"));
        assertEquals(app.getResources().getDisplayMetrics().density, data.getDouble("dpr"), 0);
    }

    /**
     * Parent folders are created first; the file holds the given number of zero bytes.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void cacheSizeCountsTheCacheFolderAndClearCacheFreesIt() throws Exception {
        File sub = new File(app.getCacheDir(), "img");
        write(new File(app.getCacheDir(), "a.tmp"), 3);
        write(new File(sub, "b.tmp"), 5);
        // The expected total also counts the subfolder's own length, e.g. 3 + 5 + sub.length();
        // clearCache reports the same amount and leaves the cache folder empty.
        long expected = 3 + 5 + sub.length();
        assertEquals(expected, (long) general("getCacheSize", "{}").getDataItem("length", -1L));
        assertEquals(expected, (long) general("clearCache", "{}").getDataItem("length", -1L));
        assertEquals(0, app.getCacheDir().list().length);
    }

    /**
     * Registered under com.android.contacts so the component's phone query reaches it; only query
     * does anything.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Static so a test can make query throw without a handle to the provider instance.
         */
        static boolean denied;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (denied) {
                throw new SecurityException();
            }
            // Rows come back in insertion order, which the index-1 checks rely on.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{"10086", "张三"});
            cursor.addRow(new Object[]{"10010", "李四"});
            cursor.addRow(new Object[]{"95588", "王五"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactListGivesNamesAndPhonesOrAnErrorWithoutProvider() throws Exception {
        // With no provider registered yet, the query cannot be resolved and the call fails.
        assertFalse(general("getContactList", "{}").isSuccess());
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        JSONArray contacts = new JSONObject(general("getContactList", "{}").toString())
                .getJSONObject("data").getJSONArray("contacts");
        assertEquals(3, contacts.length());
        // Index 1 is the second row, so name and phone are checked as a pair from the same row.
        assertEquals("李四", contacts.getJSONObject(1).getString("name"));
        assertEquals("10010", contacts.getJSONObject(1).getString("phone"));
        // A SecurityException, as from a denied contacts permission, also becomes a failed result.
        Contacts.denied = true;
        assertFalse(general("getContactList", "{}").isSuccess());
        Contacts.denied = false;
    }

    /**
     * Captured when the test instance is built, before any test changes the static value.
     */
    private final String defaultFile = SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE;

    @After
    public void restoreDefaultFile() {
        SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE = defaultFile;
    }

    private CCResult localData(String action, Map<String, Object> params) {
        return call(app, "localData", action, params)[0];
    }

    private Object get(String action, String params) {
        // A null default means a missing value item reads as null.
        return localData(action, json(params)).getDataItem("value", null);
    }

    @Test
    public void setDefaultFileMovesTheDefaultAndRefusesEmpty() {
        assertTrue(localData("setDefaultFile", json("{\"fileName\":\"user\"}")).isSuccess());
        assertEquals("user", SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE);
        // An empty name is refused and the previous default stays.
        assertFalse(localData("setDefaultFile", json("{\"fileName\":\"\"}")).isSuccess());
        assertEquals("user", SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE);
    }

    @Test
    public void putThenGetEachType() {
        // Values arrive as parsed from JSON: 7 Integer, 2.5 Double, 12345678901 Long. getFloat
        // later gives 2.5f, and l is read by its own key although it was sent inside map.
        assertTrue(localData("put", json("{\"s\":\"a\",\"i\":7,\"b\":true,\"d\":2.5,\"map\":{\"l\":12345678901},"
                + "\"fileName\":\"f\",\"commitMode\":true}")).isSuccess());
        // A Set cannot come from JSON, so these params are built directly.
        localData("put", map("set", new HashSet<>(Collections.singleton("x")), "fileName", "f"));
        assertEquals("a", get("getString", "{\"key\":\"s\",\"fileName\":\"f\"}"));
        assertEquals(7, get("getInt", "{\"key\":\"i\",\"fileName\":\"f\"}"));
        assertEquals(true, get("getBoolean", "{\"key\":\"b\",\"fileName\":\"f\"}"));
        assertEquals(2.5f, get("getFloat", "{\"key\":\"d\",\"fileName\":\"f\"}"));
        assertEquals(12345678901L, get("getLong", "{\"key\":\"l\",\"fileName\":\"f\"}"));
        assertEquals(Collections.singleton("x"), get("getStringSet", "{\"key\":\"set\",\"fileName\":\"f\"}"));
        // For a missing key the value param is returned as the default, here 3.
        assertEquals(3, get("getInt", "{\"key\":\"none\",\"value\":3,\"fileName\":\"f\"}"));
    }

    @Test
    public void getMapFillsTheGivenKeysFromTheFile() {
        localData("put", json("{\"a\":\"1\",\"b\":2,\"fileName\":\"m\"}"));
        // Each key in map is read from the file with its value as default: a and b come from the
        // file, c falls back to none.
        CCResult result = localData("getMap", json("{\"map\":{\"a\":\"\",\"b\":0,\"c\":\"none\"},\"fileName\":\"m\"}"));
        assertEquals("1", result.getDataItem("a", ""));
        assertEquals(2, (int) result.getDataItem("b", 0));
        assertEquals("none", result.getDataItem("c", ""));
    }

    @Test
    public void unknownActionIsAnError() {
        // An action outside the known set, such as getDouble, fails.
        assertFalse(localData("getDouble", json("{}")).isSuccess());
    }

    @Test
    public void storageRoundTripsEveryTypeInTheDefaultAndANamedFile() {
        Set<String> tags = new HashSet<>(Collections.singleton("t"));
        // null uses the default preference file and named a separate one; both must keep every
        // type.
        for (String file : new String[]{null, "named"}) {
            Storage.put("s", "v", file);
            Storage.put("i", 4, file);
            Storage.put("l", 5L, file);
            Storage.put("f", 1.25f, file);
            Storage.put("b", true, file);
            Storage.put("set", tags, file);
            assertEquals("v", Storage.getString("s", "", file));
            assertEquals(4, Storage.getInt("i", 0, file));
            assertEquals(5L, Storage.getLong("l", 0L, file));
            assertEquals(1.25f, Storage.getFloat("f", 0f, file), 0f);
            assertTrue(Storage.getBoolean("b", false, file));
            assertEquals(tags, Storage.getStringSet("set", null, file));
        }
        // After the default becomes other, s reads as empty since earlier writes went to the old
        // default, and a two-argument put now lands in other.
        assertTrue(Storage.setDefaultSharedPreferenceFile("other"));
        assertEquals("", Storage.getString("s", ""));
        Storage.put("s", "w");
        assertEquals("w", Storage.getString("s", "", "other"));
    }
}
