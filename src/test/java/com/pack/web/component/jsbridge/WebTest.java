/*
 * Robolectric tests for the web component. Each test opens WebActivity, takes its WebFragment, the
 * fragment's WebView, the WebView's shadow and the installed WebViewClient, then fires client and
 * chrome callbacks by hand and checks the fragment's views and the loads the shadow recorded.
 * Component actions are reached through call, with either the application or the activity as
 * context. The bridge tests take the page's side: send pushes a JSON message into the
 * "WVJBInterface" JavaScript interface, and toPage parses the last evaluated script back into the
 * message the bridge delivered to the page.
 */
package com.pack.web.component.jsbridge;

import static com.pack.web.Calls.call;
import static com.pack.web.Calls.idle;
import static com.pack.web.Calls.map;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.billy.cc.core.component.CCResult;
import com.pack.web.common.util.statusbar.StatusBarUtil;
import com.pack.web.component.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * The application context builds intents, and its shadow records the activities started from
     * the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * open sets all of these together, so after a test calls open again every field points at the
     * new activity and fragment.
     */
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private WebFragment fragment;
    private ShadowWebView web;
    private WebViewClient client;
    private WebView view;
    /**
     * Every opened page loads this URL, and the tests use it as the page URL in client callbacks;
     * the origin test compares another host against it.
     */
    private static final String A = "http://localhost/a";

    /**
     * Starts WebActivity with url, title and hasHeader extras, finds the WebFragment in
     * R.id.container, and caches its WebView, that view's shadow and the client set on it. It must
     * run before a test reads any of these fields.
     */
    private void open(String title, String hasHeader) {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", A)
                .putExtra("title", title).putExtra("hasHeader", hasHeader);
        // setup() runs create, start and resume, so the fragment's view and WebView exist before
        // they are read below.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        view = fragment.webView;
        web = shadowOf(view);
        // The client comes from the shadow, so tests can call its callbacks directly, the way the
        // WebView would.
        client = web.getWebViewClient();
    }

    @Before
    public void openPage() {
        open(null, "1");
    }

    /**
     * The fragment's root shows its status overlay as its last child. If that child is a TextView
     * its text is returned, else null, which the tests read as no overlay. After a failed load it
     * returns the failure text; after a clean reload it returns null.
     */
    private CharSequence statusText() {
        ViewGroup wrapper = (ViewGroup) fragment.getView();
        View top = wrapper.getChildAt(wrapper.getChildCount() - 1);
        return top instanceof TextView ? ((TextView) top).getText() : null;
    }

    /**
     * Each call takes one intent off the application shadow's queue of started activities, so null
     * means nothing more was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gotoWebPageOpensWebActivityWithItsExtras() {
        // The call uses the application context rather than an activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        assertTrue(call(app, "web", "gotoWebPage", map("url", A, "title", "A", "hasHeader", "1"))[0].isSuccess());
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(A, intent.getStringExtra("url"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void getWebFragmentGivesAFragmentThatLoadsWwwUrlsOverHttp() {
        CCResult result = call(app, "web", "getWebFragment", map("url", "www.example.test/p", "hasHeader", "0"))[0];
        Fragment webFragment = result.getDataItem("fragment", null);
        // A plain FragmentActivity hosts the fragment, which shows it works outside WebActivity.
        // commitNow attaches it at once, so the load has happened before the assertion.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, webFragment).commitNow();
        assertEquals("http://www.example.test/p", shadowOf(((WebFragment) webFragment).webView).getLastLoadedUrl());
    }

    @Test
    public void loadUrlAndGoBackActOnTheFragmentParam() {
        assertTrue(call(app, "web", "loadUrl", map("fragment", fragment, "url", "http://localhost/b"))[0].isSuccess());
        assertEquals("http://localhost/b", web.getLastLoadedUrl());
        // A Fragment that is not a WebFragment makes loadUrl fail.
        assertFalse(call(app, "web", "loadUrl", map("fragment", new Fragment(), "url", "x"))[0].isSuccess());

        // goBack's unkeyed data tells whether it went back. It is false with no history, and true
        // once the shadow reports canGoBack; only then is goBack called on the WebView, so the
        // count is 1.
        assertFalse(call(app, "web", "goBack", map("fragment", fragment))[0].<Boolean>getDataItemWithNoKey());
        web.setCanGoBack(true);
        assertTrue(call(app, "web", "goBack", map("fragment", fragment))[0].<Boolean>getDataItemWithNoKey());
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void headerShowsOnlyForOneAndPadsForTheStatusBar() {
        assertEquals(View.VISIBLE, fragment.titleRL.getVisibility());
        // hasHeader "1" from openPage shows the title bar and pads the root by the status bar
        // height.
        assertEquals(StatusBarUtil.getStatusBarHeight(activity), fragment.getView().getPaddingTop());
    }

    @Test
    public void titleIsTheGivenOneElseThePages() {
        // When a title is given, the page's own title must not replace it. When the title is null,
        // the page's title is shown.
        open("Given", "1");
        web.getWebChromeClient().onReceivedTitle(view, "Page");
        assertEquals("Given", fragment.titleCenterTV.getText().toString());
        open(null, "1");
        web.getWebChromeClient().onReceivedTitle(view, "Page");
        assertEquals("Page", fragment.titleCenterTV.getText().toString());
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        // With history, the back icon and the system back key each go back, so there are 2 calls
        // and the activity stays open. Without history, the back icon finishes the activity.
        web.setCanGoBack(true);
        fragment.backIV.performClick();
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        fragment.backIV.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeShowsOnlyWithHistoryAndCloses() {
        web.setCanGoBack(true);
        // Each onPageFinished sets the close icon's visibility from canGoBack: visible with
        // history, gone without it.
        client.onPageFinished(view, A);
        assertEquals(View.VISIBLE, fragment.finishIV.getVisibility());
        web.setCanGoBack(false);
        client.onPageFinished(view, A);
        assertEquals(View.GONE, fragment.finishIV.getVisibility());
        fragment.finishIV.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsTheFailedViewWhoseTapReloads() {
        // Before any client callback, the overlay already shows the loading text.
        assertEquals("加载中…", statusText());
        client.onPageStarted(view, A, null);
        // An error reported between start and finish leaves the failure text showing once the page
        // finishes.
        client.onReceivedError(view, -2, "offline", A);
        client.onPageFinished(view, A);
        assertEquals("加载失败，点击重试", statusText());
        // Loading about:blank changes the last loaded URL. The retry tap on child 1 (the overlay)
        // must then load A, so it retries the failed page and not the current URL.
        fragment.loadUrl("about:blank");
        ((ViewGroup) fragment.getView()).getChildAt(1).performClick();
        assertEquals(A, web.getLastLoadedUrl());
        // A clean start and finish removes the overlay, so statusText returns null.
        client.onPageStarted(view, A, null);
        client.onPageFinished(view, A);
        assertNull(statusText());
    }

    /**
     * One drag, down then move then up, at x 10 from fromY to toY with event times 0, 10 and 20
     * ms. It is sent to the layout so the layout's own touch handling decides whether to refresh.
     */
    private void pull(View layout, float fromY, float toY) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullDownAtTheTopReloadsAndTheHeaderGoesWhenLoaded() {
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.container_refresh_layout);
        // A reload keeps the last loaded URL as about:blank, so it can be told apart from a fresh
        // load of A.
        fragment.loadUrl("about:blank");
        // Scrolled 50 px down, the pull is ignored and there are 0 reloads. The same pull at
        // scrollY 0 reloads once.
        view.setScrollY(50);
        pull(layout, 10, 500);
        view.setScrollY(0);
        assertEquals(0, web.getReloadInvocations());
        pull(layout, 10, 500);
        assertEquals(1, web.getReloadInvocations());
        assertEquals("about:blank", web.getLastLoadedUrl());
        // Child 0 of the refresh layout is its pull header. It stays visible after the pull until
        // the next onPageFinished hides it.
        View header = layout.getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        client.onPageFinished(view, A);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void nonWebSchemesStartTheirIntentsAndSslErrorsCancel() {
        // Non-web schemes are taken over (true) and turned into started intents: tel dials, mailto
        // sends, and any other scheme is passed as the intent's data. http returns false, so the
        // WebView loads it and nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        client.shouldOverrideUrlLoading(view, "mailto:a@example.test");
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        client.shouldOverrideUrlLoading(view, "weixin://pay?id=1");
        assertEquals("weixin://pay?id=1", nextStarted().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost/b"));
        assertNull(nextStarted());

        // A one-element array lets the anonymous handler record that cancel was called. Even with
        // a null SslError, the client must cancel.
        final boolean[] cancelled = {false};
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // The fragment's settings never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
    }

    @Test
    public void fileChooserGivesTheCameraFileTheChosenFileOrNull() throws Exception {
        // chosen keeps the last value given to the callback, and is overwritten on each answer.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        WebChromeClient chrome = web.getWebChromeClient();
        chrome.onShowFileChooser(view, callback, null);
        // The chooser is started for result. Its EXTRA_INTENT is the inner intent, whose first
        // initial intent is the camera capture, and that carries the output Uri in
        // MediaStore.EXTRA_OUTPUT.
        Intent inner = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri output = ((Intent) inner.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0])
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test creates, under external storage, the file the camera would have written, named
        // after the last path segment of the output Uri.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        assertTrue(photo.createNewFile());
        // With RESULT_OK and no data, the answer is the camera file's Uri. With data it is the
        // chosen Uri, and a cancel answers null.
        fragment.onActivityResult(10000, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, chosen[0]);

        chrome.onShowFileChooser(view, callback, null);
        fragment.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://f/1")}, chosen[0]);

        chrome.onShowFileChooser(view, callback, null);
        fragment.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    /** The toast once the long-pressed image is saved; null if none is offered. */
    private String longPress(int type, String url) throws Exception {
        // The reset means the wait loop below sees only a toast from this press.
        ShadowToast.reset();
        web.setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // The hit test result decides whether the long-click listener offers a menu. If it returns
        // false, no dialog is shown and null is returned.
        if (!shadowOf(view).getOnLongClickListener().onLongClick(view)) {
            return null;
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The save finishes asynchronously, so the loop waits for a toast for up to 100 rounds of
        // 20 ms, about 2 s, calling idle each round.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void longPressOnAnImageSavesItElsewhereDoesNothing() throws Exception {
        assertNull(longPress(WebView.HitTestResult.UNKNOWN_TYPE, null));
        String toast = longPress(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AAECAw==");
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(new byte[]{0, 1, 2, 3}, com.google.zxing.Utils.readFile(saved[0].getPath()));
        assertEquals("图片已保存到 " + saved[0].getPath(), toast);
        assertEquals("图片保存失败", longPress(WebView.HitTestResult.IMAGE_TYPE, "file://" + saved[0].getPath()));
    }

    // The bridge: the test plays the page, sending what its script sends, reading what the bridge evaluates.

    private void send(String message) {
        ((WVJBWebViewClient.PageInterface) web.getJavascriptInterface("WVJBInterface")).send(message);
        // The idle after each message lets handlers that post work finish before a test reads what
        // the bridge evaluated.
        idle();
    }

    /** What the bridge last handed to the page's _handleMessageFromNative. */
    private JSONObject toPage() throws Exception {
        // The bridge must call _handleMessageFromNative guarded by a check on
        // window.WebViewJavascriptBridge. The text between the first '(' and the last ')' is
        // parsed as the JSON message; the assert shows the script itself if it fails.
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("));
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** Sends a page message calling handler with data, and returns the response data the page gets. */
    private JSONObject request(String handler, String data) throws Exception {
        // data is put in as raw JSON, so "null" is allowed. The callbackId is always cb_1, the
        // response must echo it as responseId, and responseData is a JSON string that is parsed
        // again.
        send("{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"cb_1\"}");
        JSONObject response = toPage();
        assertEquals("cb_1", response.getString("responseId"));
        return new JSONObject(response.getString("responseData"));
    }

    @Test
    public void pageScriptIsInjectedWhenAPageFinishesOrAsksForIt() {
        // A finished page gets BRIDGE_SCRIPT injected. Evaluating "1" then marks the last script,
        // which shows that the __BRIDGE_LOADED__ URL is consumed (true) and makes the bridge
        // inject the same script again.
        client.onPageFinished(view, A);
        String script = web.getLastEvaluatedJavascript();
        assertEquals(WVJBWebViewClient.BRIDGE_SCRIPT, script);
        view.evaluateJavascript("1", null);
        assertTrue(client.shouldOverrideUrlLoading(view, "wvjbscheme://__BRIDGE_LOADED__"));
        assertEquals(script, web.getLastEvaluatedJavascript());
    }

    @Test
    public void callComponentReachesComponentsWithThePagesContext() throws Exception {
        // The componentName and actionName are forwarded to that component, and its result comes
        // back as success and data.
        JSONObject info = request("callComponent",
                "{\"componentName\":\"general\",\"actionName\":\"getDeviceInfo\"}");
        assertTrue(info.getBoolean("success"));
        assertEquals("1.0", info.getJSONObject("data").getString("appVersion"));

        // UiTest shows showLoading fails with no activity, so success here shows the call carried
        // the page's activity as its context.
        assertTrue(request("callComponent", "{\"componentName\":\"ui\",\"actionName\":\"showLoading\"}").getBoolean("success"));
    }

    @Test
    public void callComponentWithoutDataGivesAnError() throws Exception {
        // With null data, callComponent answers success false and an error message.
        JSONObject result = request("callComponent", "null");
        assertFalse(result.getBoolean("success"));
        assertEquals("call component error", result.getString("errorMessage"));
    }

    @Test
    public void needBarHidesTheTitleBar() throws Exception {
        // needBar type "0" answers status "1", hides the title bar and removes the status bar
        // padding.
        assertEquals("1", request("needBar", "{\"type\":\"0\"}").getString("status"));
        assertEquals(View.GONE, fragment.titleRL.getVisibility());
        assertEquals(0, fragment.getView().getPaddingTop());
    }

    @Test
    public void setWebPageNativeTitleSetsTheTitle() throws Exception {
        assertEquals("1", request("setWebPageNativeTitle", "{\"title\":\"订单\"}").getString("status"));
        assertEquals("订单", fragment.titleCenterTV.getText().toString());
    }

    @Test
    public void backPageClosesThePage() throws Exception {
        assertEquals("1", request("backPage", "null").getString("status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getOsInfoDescribesTheDevice() throws Exception {
        JSONObject info = request("getOsInfo", "null");
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
        // The delta 0 means dpr must equal the display density exactly.
        assertEquals(activity.getResources().getDisplayMetrics().density, info.getDouble("dpr"), 0);
        assertEquals(view.getSettings().getUserAgentString(), info.getString("userAgent"));
    }

    @Test
    public void aPageFromAnotherOriginGetsNoBridge() {
        // "1" is evaluated as a marker. After moving to another host, a finished page gets no
        // script and a sent backPage reaches no handler, so the marker stays and the activity
        // stays open.
        view.evaluateJavascript("1", null);
        view.loadUrl("http://other.test/a");
        client.onPageFinished(view, "http://other.test/a");
        send("{\"handlerName\":\"backPage\"}");
        assertEquals("1", web.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onPageResumeIsCalledOnEveryResume() throws Exception {
        // After the marker, the pause and resume must make the bridge push an onPageResume message
        // to the page.
        view.evaluateJavascript("1", null);
        controller.pause().resume();
        assertEquals("onPageResume", toPage().getString("handlerName"));
    }

    @Test
    public void jsCallHandlerCallsAPageHandlerThroughTheActivityOrTheFragment() throws Exception {
        // With the activity as context, the page is found through the activity. KEY_ACTION_DATA is
        // passed as a string and arrives unchanged as the data field.
        call(activity, "web", "ACTION_JS_CALL_HANDLER", map("KEY_ACTION_NAME", "refresh", "KEY_ACTION_DATA", "{\"a\":1}"));
        JSONObject message = toPage();
        assertEquals("refresh", message.getString("handlerName"));
        assertEquals("{\"a\":1}", message.getString("data"));

        // With the application as context, the page is found through the fragment param instead.
        call(app, "web", "ACTION_JS_CALL_HANDLER",
                map("KEY_ACTION_NAME", "pay", "fragment", fragment));
        assertEquals("pay", toPage().getString("handlerName"));
    }

    @Test
    public void aPageHandlersResponseReachesTheNativeCallback() throws Exception {
        final Object[] got = new Object[1];
        // callHandler sends the page a message with a callbackId. A reply whose responseId is that
        // id delivers its responseData to the native callback.
        fragment.callHandler("ask", "q", data -> got[0] = data);
        idle();
        String callbackId = toPage().getString("callbackId");
        send("{\"responseId\":\"" + callbackId + "\",\"responseData\":\"yes\"}");
        assertEquals("yes", got[0]);
    }
}
