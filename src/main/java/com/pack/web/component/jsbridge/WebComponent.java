/*
 * Serves web pages to other components over the CC component bus under the name "web". onCall
 * sends each action name to a private handler. The handler reads its inputs from the call's
 * parameters and reports back through CC.sendCCResult, keyed by the call id. The actions open
 * WebActivity, build a WebFragment, forward a JavaScript handler call, load a URL in a fragment,
 * or step back in that fragment's history. Only loadUrl and goBack ask to run on the main thread.
 */
package com.pack.web.component.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

public class WebComponent implements IComponent,IMainThread {
    @Override
    public String getName() {
        return "web";
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        if ("loadUrl".equals(actionName) || "goBack".equals(actionName)) {
            return true;
        }
        // Other actions return null rather than false, which leaves their thread choice to the
        // framework.
        return null;
    }

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();

        boolean result = false;
        // The chosen handler's boolean goes back to CC unchanged, and each handler has already
        // sent its result by then.
        switch (actionName) {
            case "gotoWebPage":
                result = toWebActivity(cc);
                break;
            case "getWebFragment":
                result = getWebFragment(cc);
                break;
            case "ACTION_JS_CALL_HANDLER":
                result = callHandler(cc);
                break;
            case "loadUrl":
                result = loadUrl(cc);
                break;
            case "goBack":
                result = goBack(cc);
                break;
            default:
                // Unknown action names get an unsupported-action error, and onCall returns false.
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }

        return result;
    }

    private boolean loadUrl(CC cc){
        Fragment fragment = (Fragment) cc.getParamItem("fragment");
        // A missing fragment, or one that is not a WebFragment, gets the "error fragment" result,
        // so the caller learns that no URL was loaded.
        if(fragment != null && fragment instanceof WebFragment){
            WebFragment webFragment = (WebFragment) fragment;
            String url = (String) cc.getParamItem("url");
            webFragment.loadUrl(url);
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        }else {
            CC.sendCCResult(cc.getCallId(), CCResult.error("error fragment"));
        }
        return false;
    }

    private boolean callHandler(final CC cc){
        String actionName = (String) cc.getParamItem("KEY_ACTION_NAME");
        String data = (String) cc.getParamItem("KEY_ACTION_DATA");
        // The calling context is used when it is a WebActivity, and the "fragment" parameter
        // otherwise; if neither matches, nothing is forwarded but success is still sent.
        if(cc.getContext() instanceof WebActivity){
            ((WebActivity)cc.getContext()).callHandler(actionName,data,null);
        }else {
            Fragment fragment = (Fragment) cc.getParamItem("fragment");
            if(fragment instanceof WebFragment){
                ((WebFragment)fragment).callHandler(actionName,data,null);
            }
        }

        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return true;
    }

    private boolean getWebFragment(CC cc){
        String url = (String) cc.getParamItem("url");
        String title = (String) cc.getParamItem("title");
        String hasHeader = (String) cc.getParamItem("hasHeader");

        // The new fragment is returned under the key "fragment", the same key that loadUrl, goBack
        // and callHandler read it from.
        CC.sendCCResult(cc.getCallId(), CCResult.success("fragment",WebFragment.newInstance(url,title,hasHeader)));
        return true;
    }

    private boolean goBack(CC cc) {
        Fragment fragment = (Fragment) cc.getParamItem("fragment");
        boolean canGoBack = false;
        if (fragment instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) fragment;
            canGoBack = webFragment.goBack();
        }
        // The result carries the boolean from webFragment.goBack(), which stays false when no
        // WebFragment was passed.
        CC.sendCCResult(cc.getCallId(), CCResult.successWithNoKey(canGoBack));
        return false;
    }

    private boolean toWebActivity(CC cc){
        String url = (String) cc.getParamItem("url");//目标地址
        String title = (String) cc.getParamItem("title");
        String hasHeader = (String) cc.getParamItem("hasHeader");

        Context context = cc.getContext();

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("hasHeader", hasHeader);

        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return true;
    }
}
