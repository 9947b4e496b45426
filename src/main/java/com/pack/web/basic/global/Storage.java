/*
 * Static helpers that store and read key-value settings by sending named actions to the
 * "localData" component through CC calls and waiting for the result. Each call passes a fileName
 * param; the shorter overloads pass null and leave the file choice to the component, whose default
 * file setDefaultSharedPreferenceFile can set. Typed getters share one generic get that sends the
 * key and default and returns the result's "value" item.
 */
package com.pack.web.basic.global;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.Map;
import java.util.Set;

public class Storage {

    public static boolean setDefaultSharedPreferenceFile(String fileName){
        CCResult ccResult = CC.obtainBuilder("localData")
                .setActionName("setDefaultFile")
                .addParam( "fileName", fileName )
                .build()
                .call();
        // Only reports whether the component call succeeded; no data is read from the result.
        return ccResult.isSuccess();
    }
    /**
     * Every map entry is sent as its own param beside "fileName"; unlike the single-key put, no
     * key is checked for null.
     */
    public static void put(Map<String, Object> map, String fileName){
        CC.obtainBuilder("localData")
                .setActionName("put")
                .addParams( map )
                .addParam( "fileName", fileName )
                .build()
                .call();
    }
    public static void put(String key, Object value){
        put( key, value, null );
    }

    public static void put(String key, Object value, String fileName) {
        // A null key is dropped without a call or an error.
        if ( key != null ){
            CC.obtainBuilder("localData")
                    .setActionName("put")
                    .addParam( key, value )
                    .addParam( "fileName", fileName )
                    .build()
                    .call();
        }
    }

    /**
     * The default value is sent along and also fixes T, so each typed getter boxes its primitive
     * default and unboxes the returned item.
     */
    private static <T> T get(String key, T defaultValue, String fileName, String actionName){
        CCResult ccResult = CC.obtainBuilder("localData")
                .setActionName(actionName)
                .addParam( "fileName", fileName )
                .addParam( "key", key )
                .addParam( "value", defaultValue )
                .build()
                .call();
        // If the result has no "value" item, the given default is returned, so getInt("count", 5)
        // gives 5 when the component sends no value back.
        return ccResult.getDataItem( "value", defaultValue );
    }
    public static String getString(String key,
                                   String defaultValue) {
        return getString( key, defaultValue, null );
    }
    public static String getString(String key,
                                   String defaultValue, String fileName) {
        // The action name matches the typed getter, letting the component pick the matching read.
        return get( key, defaultValue, fileName, "getString" );
    }

    public static Set<String> getStringSet(String key,
                                         Set<String> defaultValue) {
        return getStringSet( key, defaultValue, null );
    }
    public static Set<String> getStringSet(String key,
                                         Set<String> defaultValue, String fileName) {
        return get( key, defaultValue, fileName, "getStringSet" );
    }

    public static float getFloat(String key,
                               float defaultValue) {
        return getFloat( key, defaultValue, null );
    }
    public static float getFloat(String key, float defaultValue, String fileName) {
        return get( key, defaultValue, fileName, "getFloat" );
    }

    public static int getInt(String key, int defaultValue) {
        return getInt( key, defaultValue, null );
    }
    public static int getInt(String key, int defaultValue, String fileName) {
        return get( key, defaultValue, fileName, "getInt" );
    }

    public static long getLong(String key, long defaultValue) {
        return getLong( key, defaultValue, null );
    }
    public static long getLong(String key, long defaultValue, String fileName) {
        return get( key, defaultValue, fileName, "getLong" );
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean( key, defaultValue, null );
    }
    public static boolean getBoolean(String key, boolean defaultValue, String fileName) {
        return get( key, defaultValue, fileName, "getBoolean" );
    }
}
