/*
 * Keys for reading user fields from a third-party login result map.
 */
package com.pack.web.basic.umeng;

/**
 * Describe:第三方登录用到的一些字段key
 */
public class Constant {
    //第三方登录相关的key
    public static final String KEY_UID = "uid";

    public static final String KEY_NAME = "name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_ICONURL = "iconurl";

}
