package com.pack.web.component.jsbridge;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.idle;
import static com.pack.web.Calls.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.pack.web.component.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The test plays the page: it sends what the page script sends and reads what the bridge evaluates. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private ActivityController<WebActivity> controller;
    private WebFragment fragment;
    private ShadowWebView web;
    private WVJBWebViewClient.PageInterface page;

    @Before
    public void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "http://localhost/a").putExtra("hasHeader", "1");
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        fragment = (WebFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        web = shadowOf(fragment.webView);
        page = (WVJBWebViewClient.PageInterface) web.getJavascriptInterface("WVJBInterface");
    }

    /** What the bridge last handed to the page's _handleMessageFromNative. */
    private JSONObject toPage() throws Exception {
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("));
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** Sends a page message calling handler with data, and returns the response data the page gets. */
    private JSONObject request(String handler, String data) throws Exception {
        page.send("{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"cb_1\"}");
        idle();
        JSONObject response = toPage();
        assertEquals("cb_1", response.getString("responseId"));
        return new JSONObject(response.getString("responseData"));
    }

    @Test
    public void pageScriptIsInjectedWhenAPageFinishesOrAsksForIt() {
        web.getWebViewClient().onPageFinished(fragment.webView, "http://localhost/a");
        String script = web.getLastEvaluatedJavascript();
        assertEquals(WVJBWebViewClient.BRIDGE_SCRIPT, script);
        assertTrue(script.contains("window.WebViewJavascriptBridge={registerHandler:function(name,handler)"));
        assertTrue(script.contains("WVJBInterface.send(JSON.stringify(message))"));
        fragment.webView.evaluateJavascript("1", null);
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "wvjbscheme://__BRIDGE_LOADED__"));
        assertEquals(script, web.getLastEvaluatedJavascript());
    }

    @Test
    public void callComponentReachesComponentsWithThePagesContext() throws Exception {
        JSONObject info = request("callComponent",
                "{\"componentName\":\"general\",\"actionName\":\"getDeviceInfo\"}");
        assertTrue(info.getBoolean("success"));
        assertEquals("android", info.getJSONObject("data").getString("platform"));
        assertEquals("1.0", info.getJSONObject("data").getString("appVersion"));

        request("callComponent", "{\"componentName\":\"ui\",\"actionName\":\"showLoading\",\"params\":{}}");
        JSONObject hidden = request("callComponent",
                "{\"componentName\":\"ui\",\"actionName\":\"hideLoading\",\"params\":{}}");
        assertTrue(hidden.getBoolean("success"));
    }

    @Test
    public void callComponentWithoutDataGivesAnError() throws Exception {
        JSONObject result = request("callComponent", "null");
        assertFalse(result.getBoolean("success"));
        assertEquals("call component error", result.getString("errorMessage"));
    }

    @Test
    public void needBarShowsAndHidesTheTitleBar() throws Exception {
        assertEquals("1", request("needBar", "{\"type\":\"0\"}").getString("status"));
        assertEquals(View.GONE, fragment.titleRL.getVisibility());
        request("needBar", "{\"type\":\"1\"}");
        assertEquals(View.VISIBLE, fragment.titleRL.getVisibility());
    }

    @Test
    public void setWebPageNativeTitleSetsTheTitle() throws Exception {
        assertEquals("1", request("setWebPageNativeTitle", "{\"title\":\"订单\"}").getString("status"));
        assertEquals("订单", fragment.titleCenterTV.getText().toString());
    }

    @Test
    public void backPageClosesThePage() throws Exception {
        assertEquals("1", request("backPage", "null").getString("status"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void getOsInfoDescribesTheDevice() throws Exception {
        JSONObject info = request("getOsInfo", "null");
        assertEquals("1", info.getString("status"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals("1.0", info.getString("appVersion"));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
                info.getInt("deviceWidth"));
        assertTrue(info.getInt("deviceHeight") > 0 && info.getInt("dpr") > 0);
        assertEquals(fragment.webView.getSettings().getUserAgentString(), info.getString("userAgent"));
        assertEquals("android", info.getString("platform"));
    }

    @Test
    public void onPageResumeIsCalledOnEveryResume() throws Exception {
        fragment.webView.evaluateJavascript("1", null);
        controller.pause().resume();
        assertEquals("onPageResume", toPage().getString("handlerName"));
    }

    @Test
    public void jsCallHandlerCallsAPageHandlerThroughTheActivityOrTheFragment() throws Exception {
        call(controller.get(), "web", "ACTION_JS_CALL_HANDLER", map("KEY_ACTION_NAME", "refresh", "KEY_ACTION_DATA", "{\"a\":1}"));
        JSONObject message = toPage();
        assertEquals("refresh", message.getString("handlerName"));
        assertEquals("{\"a\":1}", message.getString("data"));

        call(RuntimeEnvironment.getApplication(), "web", "ACTION_JS_CALL_HANDLER",
                map("KEY_ACTION_NAME", "pay", "fragment", fragment));
        assertEquals("pay", toPage().getString("handlerName"));
    }

    @Test
    public void aPageHandlersResponseReachesTheNativeCallback() throws Exception {
        final Object[] got = new Object[1];
        fragment.callHandler("ask", "q", data -> got[0] = data);
        idle();
        String callbackId = toPage().getString("callbackId");
        page.send("{\"responseId\":\"" + callbackId + "\",\"responseData\":\"yes\"}");
        idle();
        assertEquals("yes", got[0]);
    }
}
