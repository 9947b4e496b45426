/*
 * Serialises the parameters that CC passes between components to and from JSON using one shared
 * Gson instance. Any conversion error is printed and null is returned in its place.
 */
package com.pack.web.basic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.billy.cc.core.component.IParamJsonConverter;
import com.google.gson.Gson;

/**
 * 使用Gson作为跨业务组件JSON转换工具
 */
public class GsonParamConverter implements IParamJsonConverter {
    private Gson gson = new Gson();

    @Override
    public <T> T json2Object(String json, Class<T> claxx) {
        T t = null;
        try {
            // A parse error leaves t as null, so callers cannot tell bad JSON from a JSON null.
            t = gson.fromJson(json, claxx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    @Override
    public String object2Json(Object instance) {
        String ret = null;
        // Null, Views, support Fragments and Contexts are never serialised and always produce
        // null.
        if (instance != null && !(instance instanceof View) && !(instance instanceof Fragment) && !(instance instanceof Context)) {
            try {
                ret = gson.toJson(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
