/*
 * Test helpers that make CC component calls, build their params and drain Robolectric's main
 * looper. call starts an asynchronous call whose result is delivered on the main thread, then
 * idles the looper so a result produced during that idle is already stored when it returns.
 */
package com.pack.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.CCUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Component calls as the app makes them, for the tests. */
public final class Calls {

    /** [0] holds the result once it is sent. */
    public static CCResult[] call(Context context, String component, String action, Map<String, Object> params) {
        // The one-element array lets the lambda store the result; [0] stays null if the component
        // answers after idle returns.
        final CCResult[] result = new CCResult[1];
        CC.obtainBuilder(component).setActionName(action).setContext(context).setParams(params).build()
                .callAsyncCallbackOnMainThread((cc, r) -> result[0] = r);
        idle();
        return result;
    }

    /** Params as a page sends them. */
    public static Map<String, Object> json(String json) {
        try {
            return CCUtil.convertToMap(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value; keys must be Strings, and an odd count throws on the
        // last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public static void idle() {
        // Runs the tasks queued on the paused main looper, including posted component callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
