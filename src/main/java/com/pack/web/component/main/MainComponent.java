/*
 * CC component hiAppMain with one action, splashFinish: it opens the web component's page at the
 * home_url string, then finishes the newest live activity. Every action runs on the main thread,
 * and onCall sends the result for each action name before it returns false.
 */
package com.pack.web.component.main;

import android.app.Activity;
import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.pack.web.common.util.ActivityLifecycleHelper;
import com.pack.web.component.R;

/**
 * 组件 hiAppMain：splashFinish 打开首页（home_url），关闭启动页
 */
public class MainComponent implements IComponent, IMainThread {

    @Override
    public String getName() {
        return "hiAppMain";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("splashFinish".equals(cc.getActionName())) {
            Activity splash = ActivityLifecycleHelper.getLatestActivity();
            // Falls back to the call's own context when no activity is alive, so gotoWebPage still
            // gets a context.
            Context context = splash != null ? splash : cc.getContext();
            CC.obtainBuilder("web")
                    .setActionName("gotoWebPage")
                    .setContext(context)
                    .addParam("url", context.getString(R.string.home_url))
                    .build().call();
            if (splash != null) {
                splash.finish();
            }
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
        }
        // false means the result was already sent inside onCall rather than later.
        return false;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        return true;
    }
}
