package com.pack.web.component.general;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.json;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.billy.cc.core.component.CCResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private CCResult general(String action, String params) {
        return call(app, "general", action, json(params))[0];
    }

    @Test
    public void setClipboardThenGetClipboard() {
        assertTrue(general("setClipboard", "{\"text\":\"订单 42\"}").isSuccess());
        assertEquals("订单 42", general("getClipboard", "{}").getDataItem("text", ""));
    }

    @Test
    public void getDeviceInfoDescribesTheDevice() throws Exception {
        JSONObject data = new JSONObject(general("getDeviceInfo", "{}").toString()).getJSONObject("data");
        assertTrue(data.getString("deviceId").length() > 0);
        assertEquals(android.os.Build.VERSION.RELEASE, data.getString("osVersion"));
        assertEquals("1.0", data.getString("appVersion"));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, data.getInt("deviceHeight"));
        assertTrue(data.getInt("deviceWidth") > 0 && data.getInt("dpr") > 0);
        assertEquals("android", data.getString("platform"));
    }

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
        long expected = 3 + 5 + sub.length();
        assertEquals(expected, (long) general("getCacheSize", "{}").getDataItem("length", -1L));
        assertEquals(expected, (long) general("clearCache", "{}").getDataItem("length", -1L));
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0L, (long) general("getCacheSize", "{}").getDataItem("length", -1L));
    }

    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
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
        assertFalse(general("getContactList", "{}").isSuccess());
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        JSONArray contacts = new JSONObject(general("getContactList", "{}").toString())
                .getJSONObject("data").getJSONArray("contacts");
        assertEquals(3, contacts.length());
        assertEquals("李四", contacts.getJSONObject(1).getString("name"));
        assertEquals("10010", contacts.getJSONObject(1).getString("phone"));
    }
}
