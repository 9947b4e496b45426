/*
 * Callback for a share: onStart, then result, error or cancel, each naming the platform.
 */
package com.pack.web.basic.umeng;

/**
 * Describe:分享结果回调接口
 */
public interface UmengShareListener {

    void onStart(SHARE_PLATFORM share_media);

    void onResult(SHARE_PLATFORM share_media);

    void onError(SHARE_PLATFORM share_media, Throwable throwable);

    void onCancel(SHARE_PLATFORM share_media);
}
