/*
 * Stand-in for the CC component library: turns the values of a result that are not JSON types into JSON.
 */
package com.billy.cc.core.component;

public interface IParamJsonConverter {
    <T> T json2Object(String json, Class<T> clazz);

    String object2Json(Object instance);
}
