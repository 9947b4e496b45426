/*
 * Reads and writes SharedPreferences through the application that CC holds, picking the file by
 * name, where an empty or null name means DEFAULT_PREFERENCE_FILE. Each typed getter opens the
 * file and returns the stored value or the given default. putIntoEditor writes an untyped value
 * into an editor the caller owns, so the caller must still commit or apply it.
 */
package com.pack.web.component.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.billy.cc.core.component.CC;

import java.util.Set;

public class SharedPreferencesStorage {
    /**
     * 默认文件名，setDefaultFile 可修改
     */
    public static String DEFAULT_PREFERENCE_FILE = "default_preference";

    /**
     * @param fileName empty: the default file
     */
    public static SharedPreferences getSharedPreferences(String fileName) {
        // TextUtils.isEmpty treats null and an empty string alike, so both pick the default file.
        String name = TextUtils.isEmpty(fileName) ? DEFAULT_PREFERENCE_FILE : fileName;
        // MODE_PRIVATE keeps the file readable only by this app; Android caches one instance per
        // name, so repeated calls are cheap.
        return CC.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Puts the value by its type; a Double is kept as a float, other types are left out.
     */
    @SuppressWarnings("unchecked")
    public static void putIntoEditor(SharedPreferences.Editor editor, String key, Object value) {
        // Null, or any type not listed, such as a Map or a Short, matches no branch and writes
        // nothing, so any old value for the key is kept.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            // Precision is lost: 3.14159265358 is stored as the float 3.1415927 and must be read
            // back with getFloat.
            editor.putFloat(key, ((Double) value).floatValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        }
    }

    public static String getString(String key, String defaultValue, String fileName) {
        // SharedPreferences getters throw ClassCastException when the stored value has another
        // type, e.g. getInt on a key written with putString.
        return getSharedPreferences(fileName).getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue, String fileName) {
        return getSharedPreferences(fileName).getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue, String fileName) {
        return getSharedPreferences(fileName).getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue, String fileName) {
        return getSharedPreferences(fileName).getFloat(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, String fileName) {
        return getSharedPreferences(fileName).getBoolean(key, defaultValue);
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue, String fileName) {
        // By the SharedPreferences contract the returned set must not be modified.
        return getSharedPreferences(fileName).getStringSet(key, defaultValue);
    }
}
