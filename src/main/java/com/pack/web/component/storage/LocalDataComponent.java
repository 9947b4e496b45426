/*
 * Exposes key-value storage as the CC component "localData", dispatching each action to
 * SharedPreferencesStorage. Actions read their inputs from the call's params, where an optional
 * fileName picks the preferences file. The typed getters send what SharedPreferencesStorage
 * returns for a key and default under the result key "value". put writes the params, flattening a
 * nested "map", and getMap fills a caller-supplied map of defaults with stored values.
 * setDefaultFile assigns a static field, so its effect is process-wide rather than tied to one
 * call.
 */
package com.pack.web.component.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.util.Map;
import java.util.Set;

public class LocalDataComponent implements IComponent {

    @Override
    public String getName() {
        return "localData";
    }

    @Override
    public boolean onCall(CC cc) {
        boolean sync = false;
        String actionName = cc.getActionName();
        switch (actionName) {
            case "setDefaultFile":
                sync = setDefaultFile(cc);
                break;
            case "put":
                sync = put(cc);
                break;
            case "getMap":
                sync = getMap(cc);
                break;
            case "getLong":
                sync = getLong(cc);
                break;
            case "getInt":
                sync = getInt(cc);
                break;
            case "getString":
                sync = getString(cc);
                break;
            case "getBoolean":
                sync = getBoolean(cc);
                break;
            case "getFloat":
                sync = getFloat(cc);
                break;
            case "getStringSet":
                sync = getStringSet(cc);
                break;
            default:
                // Unknown actions get an error result with a fixed message.
                CC.sendCCResult(cc.getCallId(), CCResult.error("action not supported!"));
                break;
        }
        return sync;
    }

    private boolean setDefaultFile(CC cc) {
        String fileName = cc.getParamItem("fileName", null);
        CCResult ccResult;
        // A null or empty fileName gets an error result with an empty message and leaves the
        // static default unchanged.
        if (!TextUtils.isEmpty(fileName)) {
            SharedPreferencesStorage.DEFAULT_PREFERENCE_FILE = fileName;
            ccResult = CCResult.success();
        } else {
            ccResult = CCResult.error("");
        }
        CC.sendCCResult(cc.getCallId(), ccResult);
        return false;
    }

    private boolean put(CC cc) {
        final String fileName = cc.getParamItem("fileName", null);
        // When true, commit writes synchronously; otherwise apply queues the disk write, so
        // success is sent before the data reaches disk.
        final boolean commitMode = cc.getParamItem("commitMode", false);
        // All params are passed on, including fileName and commitMode, which putMapIntoEditor
        // skips.
        final Map<String, Object> params = cc.getParams();
        try {
            // Null params write nothing but still get a success result.
            if (params != null) {
                final SharedPreferences.Editor editor = SharedPreferencesStorage.getSharedPreferences(fileName).edit();
                putMapIntoEditor(editor, params);
                if (commitMode) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } catch (Exception e) {
            CC.sendCCResult(cc.getCallId(), CCResult.error(""));
        }
        return false;
    }

    /**
     * Flattens params into the editor: {fileName:"a", z:true, map:{x:1, y:"s"}} writes z, x and y
     * as top-level keys. fileName and commitMode are skipped at every nesting level, and a "map"
     * value that is not a Map is dropped.
     */
    private void putMapIntoEditor(SharedPreferences.Editor editor, Map<String, Object> params) {
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            if ("fileName".equals(key) || "commitMode".equals(key)) {
                continue;
            }
            Object value = entry.getValue();
            if (key != null && key.equals("map")) {
                if (value instanceof Map) {
                    Map<String, Object> submap = (Map<String, Object>) value;
                    putMapIntoEditor(editor, submap);
                }
            } else {
                SharedPreferencesStorage.putIntoEditor(editor, key, value);
            }
        }
    }


    private boolean getMap(CC cc) {
        final String fileName = cc.getParamItem("fileName", null);
        // The caller's map names the keys to read and holds their defaults as values; it is
        // updated in place and sent back.
        final Map<String, Object> map = (Map<String, Object>) cc.getParamItem("map");
        if (map != null) {
            // get shared preference
            SharedPreferences preferences = SharedPreferencesStorage.getSharedPreferences(fileName);

            // get all key-values data
            final Map<String, ?> data = preferences.getAll();

            Set<Map.Entry<String, Object>> entries = map.entrySet();

            for (Map.Entry<String, Object> entry : entries) {
                String key = entry.getKey();
                Object appData = data.get(key);
                // Keys with no stored value keep the caller's default: {"k":0, "m":1} with only
                // k=5 stored returns {"k":5, "m":1}.
                if (appData != null) {
                    map.put(key, appData);
                }
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success(map));
        }
        return false;
    }

    /**
     * The typed getters share one pattern: param key names the entry, param value is the default
     * and fileName picks the file.
     */
    private boolean getLong(CC cc) {
        String key = cc.getParamItem("key");
        String fileName = cc.getParamItem("fileName", null);
        long defaultValue = cc.getParamItem("value", 0L);
        long value = SharedPreferencesStorage.getLong(key, defaultValue, fileName);
        CC.sendCCResult(cc.getCallId(), CCResult.success("value", value));
        return false;
    }

    private boolean getInt(CC cc) {
        String key = cc.getParamItem("key");
        String fileName = cc.getParamItem("fileName", null);
        int defaultValue = cc.getParamItem("value", 0);
        int value = SharedPreferencesStorage.getInt(key, defaultValue, fileName);
        CC.sendCCResult(cc.getCallId(), CCResult.success("value", value));
        return false;
    }

    private boolean getString(CC cc) {
        String key = cc.getParamItem("key");
        String fileName = cc.getParamItem("fileName", null);
        // With no value param the default is null, as in getStringSet.
        String defaultValue = cc.getParamItem("value", null);
        String value = SharedPreferencesStorage.getString(key, defaultValue, fileName);
        CC.sendCCResult(cc.getCallId(), CCResult.success("value", value));
        return false;
    }

    private boolean getBoolean(CC cc) {
        String key = cc.getParamItem("key");
        String fileName = cc.getParamItem("fileName", null);
        boolean defaultValue = cc.getParamItem("value", false);
        boolean value = SharedPreferencesStorage.getBoolean(key, defaultValue, fileName);
        CC.sendCCResult(cc.getCallId(), CCResult.success("value", value));
        return false;
    }

    private boolean getFloat(CC cc) {
        String key = cc.getParamItem("key");
        String fileName = cc.getParamItem("fileName", null);
        float defaultValue = cc.getParamItem("value", 0f);
        float value = SharedPreferencesStorage.getFloat(key, defaultValue, fileName);
        CC.sendCCResult(cc.getCallId(), CCResult.success("value", value));
        return false;
    }

    private boolean getStringSet(CC cc) {
        String key = cc.getParamItem("key");
        String fileName = cc.getParamItem("fileName", null);
        Set<String> defaultValue = cc.getParamItem("value", null);
        Set<String> value = SharedPreferencesStorage.getStringSet(key, defaultValue, fileName);
        CC.sendCCResult(cc.getCallId(), CCResult.success("value", value));
        return false;
    }

}
