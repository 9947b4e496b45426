/*
 * Stand-in for the CC component library: process check and JSON-to-params conversion.
 */
package com.billy.cc.core.component;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CCUtil {

    public static boolean isMainProcess() {
        Context app = CC.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return app.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /**
     * Nested objects become Maps, arrays stay JSONArray, JSON null becomes null.
     */
    public static Map<String, Object> convertToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                value = convertToMap((JSONObject) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }
}
