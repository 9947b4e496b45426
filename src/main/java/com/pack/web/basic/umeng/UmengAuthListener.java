/*
 * Callback for third-party login: onStart names the platform, then completion, error or cancel
 * report which action constant was running.
 */
package com.pack.web.basic.umeng;

import java.util.Map;

/**
 * Describe:第三方登录回调接口
 */
public interface UmengAuthListener {

    int ACTION_AUTHORIZE = 0;//授权
    int ACTION_DELETE = 1;//撤回授权
    int ACTION_GET_PROFILE = 2;//获取个人信息

    void onStart(SHARE_PLATFORM platform);

    void onComplete(SHARE_PLATFORM platform, int action, Map<String, String> map);

    void onError(SHARE_PLATFORM platform, int action, Throwable t);

    void onCancel(SHARE_PLATFORM platform, int action);
}
