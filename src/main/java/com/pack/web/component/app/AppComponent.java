/*
 * Component named "app" that serves three actions: opening another app by package name, reporting
 * whether a package is installed, and finishing all tracked activities. Each action sends its
 * result before returning false, and shouldActionRunOnMainThread returns true for every action.
 */
package com.pack.web.component.app;

import android.text.TextUtils;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

public class AppComponent implements IComponent, IMainThread {
    public AppComponent() {
        // Registers the activity tracking that the exit action relies on.
        ActivityLifecycleUtil.init();
    }

    @Override
    public String getName() {
        return "app";
    }

    @Override
    public boolean onCall(CC cc) {
        boolean remain = false;

        switch (cc.getActionName()) {
            case "openApp":
                remain = launchApp(cc);
                break;
            case "appInstalled":
                remain = isAppInstall(cc);
                break;
            case "exit":
                remain = exit(cc);
                break;
            default:
                // Unknown action names get the library's unsupported-action error.
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }

        return remain;
    }

    private boolean exit(CC cc) {
        ActivityLifecycleUtil.exit();
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private boolean isAppInstall(CC cc) {
        String packageName = cc.getParamItem("bundle", "");
        boolean result = AppUtil.checkAppExists(packageName);
        // Reported as 1 or 0 under the key "result"; a missing "bundle" checks an empty package
        // name.
        int _result = result ? 1 : 0;
        CC.sendCCResult(cc.getCallId(), CCResult.success("result", _result));
        return false;
    }

    private boolean launchApp(CC cc) {
        String packageName = cc.getParamItem("bundle", null);
        boolean result = false;
        // A missing or empty "bundle" skips the open attempt and reports "failed".
        if (!TextUtils.isEmpty(packageName)) {
            result = AppUtil.openPackage(cc.getContext(), packageName);
        }
        if (result) {
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.error("failed"));
        }
        return false;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String s, CC cc) {
        return true;
    }
}
