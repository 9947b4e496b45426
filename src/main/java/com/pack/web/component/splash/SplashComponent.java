/*
 * Exposes the splash screen as the CC component "splash": the getSplashFragment action builds a
 * SplashFragment, copies the optional duration and non-empty imgUrl params into its arguments and
 * sends the fragment back in a success result, while any other action gets an unsupported-action
 * error.
 */
package com.pack.web.component.splash;

import android.os.Bundle;
import android.text.TextUtils;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class SplashComponent implements IComponent {
    @Override
    public String getName() {
        return "splash";
    }

    @Override
    public boolean onCall(CC cc) {
        boolean async = false;
        String actionName = cc.getActionName();
        switch (actionName) {
            case "getSplashFragment":
                async = getSplashFragment(cc);
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }
        return async;
    }

    private boolean getSplashFragment(CC cc) {
        SplashFragment splashFragment = new SplashFragment();
        Bundle args = new Bundle();
        // Without a duration param the key stays out of the arguments, so the fragment counts down
        // from its default of 3.
        Integer duration = cc.getParamItem("duration",null);
        if (duration != null) {
            args.putInt("duration",duration);
        }
        String splashUrl = cc.getParamItem("imgUrl","");
        if (!TextUtils.isEmpty(splashUrl)) {
            args.putString("imgUrl",splashUrl);
        }
        splashFragment.setArguments(args);
        CC.sendCCResult(cc.getCallId(), CCResult.successWithNoKey(splashFragment));
        // The result has already been sent above, so false is returned.
        return false;
    }

}
