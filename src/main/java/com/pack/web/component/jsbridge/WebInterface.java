/*
 * Exposes native features to JavaScript in a WebView through named bridge handlers on a
 * WVJBWebViewClient, and lets native code notify the page. The host creates one instance per
 * client, calls registerMethod once to install handlers, and calls onPageResume whenever the page
 * comes back to the foreground. Incoming handler data is parsed as JSON. Results go back through
 * the handler's response callback, either as a CC component result string or as a small status/msg
 * JSON built by jsCommonCallback. Every handler reads the WebView taken from the client, so its
 * Context decides which activity, fragment and resources are used.
 */
package com.pack.web.component.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.CCUtil;
import com.billy.cc.core.component.IComponentCallback;
import com.pack.web.common.util.Utils;
import com.pack.web.component.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInterface {

    private WVJBWebViewClient jbWebViewClient;
    private WebView webView;

    /**
     * The WebView is read from the client once here, so later handlers always use the view the
     * client held at construction time.
     */
    public WebInterface(@NonNull WVJBWebViewClient jbWebViewClient){
        this.jbWebViewClient = jbWebViewClient;
        this.webView = jbWebViewClient.webView;
    }

    /**
     * Invokes the page-side "onPageResume" handler with no data, so the page can refresh itself
     * after the native page resumes.
     */
    public void onPageResume(){
        jbWebViewClient.callHandler("onPageResume");
    }

    /**
     * Must run before the page calls any of these handler names; a name that is not registered
     * gets no native response.
     */
    public void registerMethod(){

        // Forwards a JS request to a CC component, e.g.
        // {"componentName":"scanCode","actionName":"gotoScanCode","params":{...}}, and replies
        // with the CC result as a string.
        jbWebViewClient.registerHandler("callComponent", new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(Object dataJsonStr, final WVJBWebViewClient.WVJBResponseCallback callback) {

                if(dataJsonStr != null){
                    try {
                        JSONObject dataObject = new JSONObject(dataJsonStr.toString());

                        String componentName = dataObject.optString("componentName");
                        String actionName = dataObject.optString("actionName");
                        JSONObject dataJson = dataObject.optJSONObject("params");

                        // A payload without a "params" object leaves the map null, so the
                        // component is called with no parameters.
                        Map<String, Object> map = null;
                        if(dataJson != null){
                            map = CCUtil.convertToMap(dataJson);
                        }

                        // The WebView's Context becomes the component's context, which components
                        // use to start activities or build views.
                        CC.obtainBuilder(componentName)
                                .setActionName(actionName)
                                .setParams(map)
                                .setContext(webView.getContext())
                                .build()
                                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                                    @Override
                                    public void onResult(CC cc, CCResult result) {
                                        callback.callback(result.toString());
                                    }
                                });
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else {
                    // A null payload is answered with a CC error result when a callback exists.
                    if(callback != null){
                        CCResult ccl = CCResult.error("call component error");
                        callback.callback(ccl.toString());
                    }
                }

            }
        });

        /**
         * 切换原生标题栏是否显示
         */
        jbWebViewClient.registerHandler("needBar", new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebViewClient.WVJBResponseCallback callback) {
                if(data == null){
                    jsCommonCallback(callback, "0", "失败");
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        if(jsonObject != null){
                            String type = jsonObject.optString("type");
                            // The change applies only when the WebView lives in a WebActivity
                            // whose R.id.container currently holds a WebFragment, and only for a
                            // non-empty type.
                            if(webView.getContext() instanceof WebActivity){
                                WebActivity webActivity = (WebActivity)webView.getContext();
                                Fragment topFragment = webActivity.getSupportFragmentManager().findFragmentById(R.id.container);

                                if(topFragment instanceof WebFragment){
                                    WebFragment webFragment = (WebFragment)topFragment;
                                    if(!TextUtils.isEmpty(type)){
                                        webFragment.setTitleShow(type);
                                    }
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Status "1" is sent whenever data was present, even if parsing failed or no
                    // WebFragment was found.
                    jsCommonCallback(callback, "1", "成功");
                }

            }
        });

        /**
         * 设置原生标题栏标题
         */
        jbWebViewClient.registerHandler("setWebPageNativeTitle", new WVJBWebViewClient.WVJBHandler() {
            // Expects {"title": ...}. The title is applied under the same WebActivity/WebFragment
            // conditions as needBar, and an empty title is ignored.
            @Override
            public void request(Object data, WVJBWebViewClient.WVJBResponseCallback callback) {
                if(data != null){
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        if(jsonObject != null){
                            String title = jsonObject.optString("title");
                            if(webView.getContext() instanceof WebActivity){
                                WebActivity webActivity = (WebActivity)webView.getContext();
                                Fragment topFragment = webActivity.getSupportFragmentManager().findFragmentById(R.id.container);

                                if(topFragment instanceof WebFragment){
                                    WebFragment webFragment = (WebFragment)topFragment;
                                    if(!TextUtils.isEmpty(title)){
                                        webFragment.setTitleName(title);
                                    }
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // A null payload gets no reply at all, unlike needBar.
                    jsCommonCallback(callback, "1", "成功");
                }
            }
        });

        jbWebViewClient.registerHandler("backPage", new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(Object paramJson, WVJBWebViewClient.WVJBResponseCallback callback) {
                // Resolves the hosting Activity from the WebView's Context.
                Activity act = Utils.getActivityFromContext(webView.getContext());
                if(act != null){
                    // Replies before finish() so the page gets its answer while the activity is
                    // still running.
                    jsCommonCallback(callback, "1", "成功");
                    act.finish();
                }else {
                    jsCommonCallback(callback, "0", "失败");
                }
            }
        });

        // Replies with status/msg plus device data, e.g. a 1080px-wide screen at density 3.0 gives
        // deviceWidth 1080 and dpr 3.0.
        jbWebViewClient.registerHandler("getOsInfo", new WVJBWebViewClient.WVJBHandler() {
            @Override
            public void request(Object paramJson, WVJBWebViewClient.WVJBResponseCallback callback) {
                JSONObject map = new JSONObject();
                try {
                    map.put("status", "1");
                    map.put("msg", "成功");
                    map.put("osVersion", Build.VERSION.RELEASE);

                    Context context = webView.getContext();
                    map.put("appVersion", Utils.getVersion(context));
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    map.put("deviceWidth", displayMetrics.widthPixels);
                    map.put("deviceHeight", displayMetrics.heightPixels);
                    // density is the ratio of physical pixels to density-independent pixels, which
                    // the page uses as devicePixelRatio.
                    map.put("dpr", displayMetrics.density);
                    map.put("userAgent", webView.getSettings().getUserAgentString());
                    map.put("platform", "android");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a put fails, the fields added before the failure are still sent.
                if (callback != null) callback.callback(map.toString());
            }
        });
    }

    /**
     * Sends {"status": status, "msg": msg} as a string; a null callback means the page asked for
     * no reply, so nothing is built.
     */
    private static void jsCommonCallback(WVJBWebViewClient.WVJBResponseCallback callback, String status, String msg){
        if(callback != null){
            JSONObject map = new JSONObject();
            try {
                map.put("status", status);
                map.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.callback(map.toString());
        }
    }
}
