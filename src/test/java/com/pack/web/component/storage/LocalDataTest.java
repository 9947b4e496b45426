package com.pack.web.component.storage;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.json;
import static com.pack.web.Calls.map;
import static org.junit.Assert.*;

import com.billy.cc.core.component.CCResult;
import com.pack.web.basic.global.Storage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private final String defaultFile = SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE;

    @After
    public void restoreDefaultFile() {
        SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE = defaultFile;
    }

    private CCResult localData(String action, Map<String, Object> params) {
        return call(RuntimeEnvironment.getApplication(), "localData", action, params)[0];
    }

    private Object get(String action, String params) {
        return localData(action, json(params)).getDataItem("value", null);
    }

    @Test
    public void setDefaultFileMovesTheDefaultAndRefusesEmpty() {
        assertTrue(localData("setDefaultFile", json("{\"fileName\":\"user\"}")).isSuccess());
        assertEquals("user", SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE);
        assertFalse(localData("setDefaultFile", json("{\"fileName\":\"\"}")).isSuccess());
        assertEquals("user", SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE);
    }

    @Test
    public void putThenGetEachType() {
        assertTrue(localData("put", json("{\"s\":\"a\",\"i\":7,\"b\":true,\"d\":2.5,\"map\":{\"l\":12345678901},"
                + "\"fileName\":\"f\",\"commitMode\":true}")).isSuccess());
        localData("put", map("set", new HashSet<>(Collections.singleton("x")), "fl", 1.5f, "fileName", "f"));
        assertEquals("a", get("getString", "{\"key\":\"s\",\"fileName\":\"f\"}"));
        assertEquals(7, get("getInt", "{\"key\":\"i\",\"fileName\":\"f\"}"));
        assertEquals(true, get("getBoolean", "{\"key\":\"b\",\"fileName\":\"f\"}"));
        assertEquals(2.5f, get("getFloat", "{\"key\":\"d\",\"fileName\":\"f\"}"));
        assertEquals(12345678901L, get("getLong", "{\"key\":\"l\",\"fileName\":\"f\"}"));
        assertEquals(Collections.singleton("x"), get("getStringSet", "{\"key\":\"set\",\"fileName\":\"f\"}"));
        assertEquals("dflt", get("getString", "{\"key\":\"s\",\"value\":\"dflt\"}"));
        assertEquals(3, get("getInt", "{\"key\":\"none\",\"value\":3,\"fileName\":\"f\"}"));
    }

    @Test
    public void getMapFillsTheGivenKeysFromTheFile() {
        localData("put", json("{\"a\":\"1\",\"b\":2,\"fileName\":\"m\"}"));
        CCResult result = localData("getMap", json("{\"map\":{\"a\":\"\",\"b\":0,\"c\":\"none\"},\"fileName\":\"m\"}"));
        assertEquals("1", result.getDataItem("a", ""));
        assertEquals(2, (int) result.getDataItem("b", 0));
        assertEquals("none", result.getDataItem("c", ""));
    }

    @Test
    public void unknownActionIsAnError() {
        assertFalse(localData("getDouble", json("{}")).isSuccess());
    }

    @Test
    public void storageRoundTripsEveryTypeInTheDefaultAndANamedFile() {
        Set<String> tags = new HashSet<>(Collections.singleton("t"));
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
        assertEquals(0.5f, Storage.getFloat("missing", 0.5f), 0f);
        assertTrue(Storage.setDefaultSharedPreferenceFile("other"));
        assertEquals("", Storage.getString("s", ""));
        Storage.put("s", "w");
        assertEquals("w", Storage.getString("s", "", "other"));
    }
}
