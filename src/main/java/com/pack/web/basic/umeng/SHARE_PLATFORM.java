/*
 * Targets named by the share and login callbacks here.
 */
package com.pack.web.basic.umeng;

/**
 * 分享平台
 */

public enum  SHARE_PLATFORM {
    SINA, QZONE,QQ,WEIXIN,WEIXIN_CIRCLE,DOUBAN,SAVE
}
