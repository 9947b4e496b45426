/*
 * Stand-in for the CC component library: the result of a call, and its JSON form for web pages.
 */
package com.billy.cc.core.component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

public class CCResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_BUSINESS = 1;
    public static final int CODE_ERROR_UNSUPPORTED_ACTION_NAME = -2;
    public static final int CODE_ERROR_NO_COMPONENT_FOUND = -5;
    public static final int CODE_ERROR_CALLBACK_NOT_INVOKED = -10;
    public static final int CODE_ERROR_TIMEOUT = -9;
    private static final String KEY_NO_KEY = "<no key>";

    private final boolean success;
    private final int code;
    private final String errorMessage;
    private final Map<String, Object> data;

    private CCResult(boolean success, int code, String errorMessage, Map<String, Object> data) {
        this.success = success;
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static CCResult success() {
        return success(new HashMap<String, Object>());
    }

    public static CCResult success(String key, Object value) {
        return success().addData(key, value);
    }

    public static CCResult success(Map<String, Object> data) {
        return new CCResult(true, CODE_SUCCESS, null, data);
    }

    public static CCResult successWithNoKey(Object value) {
        return success(KEY_NO_KEY, value);
    }

    public static CCResult error(String message) {
        return error(CODE_ERROR_BUSINESS, message);
    }

    public static CCResult errorUnsupportedActionName() {
        return error(CODE_ERROR_UNSUPPORTED_ACTION_NAME, "unsupported action name");
    }

    static CCResult error(int code, String message) {
        return new CCResult(false, code, message, new HashMap<String, Object>());
    }

    public CCResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    /**
     * @return the value, or the default when it is absent or not of the default's type
     */
    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key, T defaultValue) {
        Object value = data.get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    public <T> T getDataItemWithNoKey() {
        return getDataItem(KEY_NO_KEY, null);
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The JSON that a web page gets back: success flag, code, error message and data.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success);
            json.put("code", code);
            json.put("errorMessage", errorMessage);
            JSONObject dataJson = new JSONObject();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                dataJson.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
            json.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return JSONObject.wrap(value);
        }
        String json = CC.paramJsonConverter == null ? null : CC.paramJsonConverter.object2Json(value);
        return json == null ? JSONObject.NULL : new JSONTokener(json).nextValue();
    }
}
