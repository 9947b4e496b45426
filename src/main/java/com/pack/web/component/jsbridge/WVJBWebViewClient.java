/*
 * Connects native handlers and page script with JSON messages. The constructor enables JavaScript
 * and exposes PageInterface, and BRIDGE_SCRIPT is evaluated after every page load or on an early
 * wvjbscheme: request. Page messages are posted to the main thread. There they either complete a
 * pending Java callback found by responseId, or run a registered handler whose reply goes back
 * tagged with the page's callbackId. Java-side calls store their callback under a generated id
 * until the page answers, and both directions pass the same origin check against home_url.
 */
package com.pack.web.component.jsbridge;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pack.web.component.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生与网页之间的桥：网页里的 window.WebViewJavascriptBridge 在每个页面加载完成时注入。
 * 消息都是 JSON：{handlerName, data, callbackId} 或 {responseId, responseData}。
 * 网页到原生经 JavascriptInterface（WVJBInterface.send），原生到网页经 evaluateJavascript。
 * 只有与首页（home_url）同源的页面才注入桥、才处理其消息。
 */
public class WVJBWebViewClient extends WebViewClient {
    /**
     * BRIDGE_SCRIPT builds its send function from this same constant, so the script and
     * addJavascriptInterface always agree on the name.
     */
    private static final String INTERFACE_NAME = "WVJBInterface";
    private static final String SCHEME = "wvjbscheme:";
    private static final String BRIDGE_LOADED = "__BRIDGE_LOADED__";
    /**
     * The leading existence check means a second injection (early request plus page finish) keeps
     * the first object and its handlers. Page callback ids look like cb_<counter>_<time>, apart
     * from the java_cb_ ids made here. A handler's reply is sent back only when the incoming
     * message had a callbackId.
     */
    static final String BRIDGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uniqueId=0;"
            + "function send(message){" + INTERFACE_NAME + ".send(JSON.stringify(message));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,handler){handlers[name]=handler;},"
            + "callHandler:function(name,data,responseCallback){"
            + "if(typeof data=='function'){responseCallback=data;data=null;}"
            + "var message={handlerName:name,data:data};"
            + "if(responseCallback){var id='cb_'+(++uniqueId)+'_'+Date.now();callbacks[id]=responseCallback;message.callbackId=id;}"
            + "send(message);},"
            + "_handleMessageFromNative:function(message){"
            + "if(message.responseId){var callback=callbacks[message.responseId];"
            + "if(callback){delete callbacks[message.responseId];callback(message.responseData);}return;}"
            + "var handler=handlers[message.handlerName];if(!handler)return;"
            + "handler(message.data,function(responseData){"
            + "if(message.callbackId)send({responseId:message.callbackId,responseData:responseData});});}};"
            + "var event=document.createEvent('Events');event.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(event);})();";

    public WebView webView;
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    /**
     * Pending callbacks from callHandler, keyed by java_cb_ id; each is removed when its response
     * arrives and stays if the page never answers.
     */
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Uri home;
    /**
     * Incremented before use, so the first call with a callback gets java_cb_1.
     */
    private long uniqueId = 0;

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVJBWebViewClient(WebView webView) {
        this.webView = webView;
        // Only the scheme and authority of home are compared later, so its path and query do not
        // matter.
        home = Uri.parse(webView.getContext().getString(R.string.home_url));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PageInterface(), INTERFACE_NAME);
    }

    /**
     * What the page script calls: each message, on a JavaBridge thread.
     */
    class PageInterface {
        @JavascriptInterface
        public void send(final String message) {
            // JavascriptInterface methods run on a background thread, while getUrl and
            // evaluateJavascript in processMessage belong on the main thread, so each message is
            // posted there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    processMessage(message);
                }
            });
        }
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (responseCallback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is dispatched even if a put failed, carrying whatever fields were set.
        dispatchMessage(message);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every wvjbscheme: URL is swallowed so the WebView never navigates to it; only one
        // containing __BRIDGE_LOADED__ injects.
        if (url.startsWith(SCHEME)) {
            // 网页可先请求注入桥，而不等页面加载完成
            if (url.contains(BRIDGE_LOADED)) {
                injectBridge();
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A newly loaded document has lost the earlier window object, so injection is repeated
        // after each page.
        injectBridge();
    }

    private void injectBridge() {
        if (isTrustedPage()) {
            webView.evaluateJavascript(BRIDGE_SCRIPT, null);
        }
    }

    private boolean isTrustedPage() {
        Uri page = Uri.parse(String.valueOf(webView.getUrl()));
        return TextUtils.equals(page.getScheme(), home.getScheme())
                && TextUtils.equals(page.getAuthority(), home.getAuthority());
    }

    /**
     * The JSON text is spliced in as a JS object literal; if the bridge is not on the page yet the
     * call does nothing and the message is lost.
     */
    private void dispatchMessage(JSONObject message) {
        webView.evaluateJavascript("window.WebViewJavascriptBridge&&"
                + "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
    }

    private void processMessage(String messageJson) {
        // Checked again per message because the page may have navigated away after the script was
        // injected; messages from another origin get no reply.
        if (!isTrustedPage()) {
            return;
        }
        try {
            JSONObject message = new JSONObject(messageJson);
            if (message.has("responseId")) {
                // remove makes each callback fire at most once; an unknown or repeated responseId
                // is ignored.
                WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
                if (callback != null) {
                    // JSON null becomes Java null; other values arrive as JSONObject, JSONArray,
                    // String, Number or Boolean.
                    callback.callback(message.isNull("responseData") ? null : message.get("responseData"));
                }
                return;
            }
            WVJBHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                return;
            }
            // An absent callbackId stays null, so the handler's reply callback returns without
            // sending anything.
            final String callbackId = message.optString("callbackId", null);
            handler.request(message.isNull("data") ? null : message.get("data"), new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dispatchMessage(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
