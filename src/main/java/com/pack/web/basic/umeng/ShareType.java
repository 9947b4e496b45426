package com.pack.web.basic.umeng;

/**
 * 分享终类型：文字、图片、音乐、视频、网页链接
 */
public enum ShareType {
    TEXT,
    IMAGE,
    TEXTANDIMAGE,
    MUSIC,
    VIDEO,
    WEB,
    EMOJI,    //分享表情
    FILE,      //分享本地文件（微信目前只支持分享的本地文件的格式）

    MINAPP // 分享到 小程序
}
