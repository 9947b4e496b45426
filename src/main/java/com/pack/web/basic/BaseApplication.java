/*
 * Abstract application base that fixes the startup order for every process. onCreate initialises
 * the CC component framework, records the singleton instance, runs onCreateBefore, then installs
 * the default pull-to-refresh header and footer. Only in the main process does it register the
 * activity lifecycle helper and run onCreateOnMainProcess. Every process then runs onCreateEnd.
 * Subclasses supply the three hooks.
 */
package com.pack.web.basic;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCUtil;
import com.pack.web.basic.refresh.CustomFooter;
import com.pack.web.basic.refresh.CustomHeader;
import com.pack.web.common.util.ActivityLifecycleHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public abstract class BaseApplication extends Application {

    /**
     * Stays null until onCreate runs, so get() returns null before then.
     */
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // CC is initialised before any hook runs, so the subclass hooks can already make component
        // calls.
        CC.init(this, true, true);

        // Set before the hooks so that code inside them can reach the application through get().
        instance = this;

        onCreateBefore();

        // Runs in every process, not only the main one.
        setRefreshLayoutHeaderAndFooter();

        // 主进程时间点触发
        if (CCUtil.isMainProcess()) {
            // The lifecycle helper is registered only in the main process, so other processes
            // never call it.
            registerActivityLifecycleCallbacks(ActivityLifecycleHelper.build());
            onCreateOnMainProcess();
        }

        onCreateEnd();
    }

    /**
     * Installs global creators on SmartRefreshLayout that build a CustomHeader and a CustomFooter
     * with the Translate spinner style; a subclass can override this to change or skip those
     * defaults.
     */
    protected void setRefreshLayoutHeaderAndFooter() {
        //设置 Header 为 CustomHeader
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new CustomHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
        //设置 Footer 为 CustomFooter
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new CustomFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    /**
     * 获取{@link BaseApplication}
     */
    public static BaseApplication get() {
        return instance;
    }

    /**
     * 主进程和非主进程都会执行
     * </br></br>
     * 必须实现
     */
    protected abstract void onCreateBefore();

    /**
     * 仅主进程执行
     * </br></br>
     * 必须实现
     */
    protected abstract void onCreateOnMainProcess();

    /**
     * 主进程和非主进程都会执行
     * </br></br>
     * 必须实现
     */
    protected abstract void onCreateEnd();
}
