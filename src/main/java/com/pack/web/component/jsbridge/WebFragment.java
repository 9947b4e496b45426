/*
 * Hosts a WebView inside a pull-to-refresh container and connects it to a JavaScript bridge
 * client, a chrome client for progress, titles and file picking, and an optional title bar.
 * initData reads the arguments set by newInstance, applies settings, installs both clients and
 * then loads the URL; it uses titleRL and webView, so it must run after initView has created them.
 * Page start and error callbacks set loadingSuccess, and onPageFinished reads it to pick the
 * finished or failed state and to end a pending refresh. A file chooser request keeps the page's
 * callback in the chrome client until onActivityResult hands it the picked or captured file, or
 * null.
 */
package com.pack.web.component.jsbridge;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pack.web.basic.base.BaseFragment;
import com.pack.web.common.util.statusbar.StatusBarUtil;
import com.pack.web.component.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;

public class WebFragment extends BaseFragment {
    /**
     * Built in code in initView rather than inflated, and added as the refresh layout's content.
     */
    public WebView webView;
    protected RelativeLayout titleRL;
    protected ImageView backIV;
    protected ImageView finishIV;
    protected TextView titleCenterTV;
    protected ProgressBar progressBar;
    /**
     * Normalized in initData and reused by onRetryClick, so a retry loads the same address as the
     * first load.
     */
    private String url = null;
    private String title;
    /**
     * Set by the pull-to-refresh listener and cleared in onPageFinished, so finishRefresh runs
     * once for each refresh.
     */
    private boolean refreshing;
    /**
     * True from onPageStarted until an onReceivedError, read in onPageFinished to choose the
     * finished or failed state.
     */
    private boolean loadingSuccess;
    private WVJBWebViewClient wVJBWebViewClient;
    private MyWebChromeClient webChromeClient;
    private SmartRefreshLayout refreshLayout;
    private WebInterface webInterface;
    /**
     * Kept for the chrome client, which sends the media scan broadcast through it.
     */
    private Context mContext;

    public WebFragment() {
    }

    /**
     * Only a hasHeader of "1" shows the title bar; any other value, null included, hides it.
     */
    public static WebFragment newInstance(String url, String title, String hasHeader) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("hasHeader", hasHeader);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        if(webInterface != null) {
            webInterface.onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.cc_fragment_web;
    }

    @Override
    protected void initView() {
        // Finds the title views and starts the loading state before the WebView exists.
        mContext = getContext();
        progressBar = rootView.findViewById(R.id.progressBar);
        titleRL = rootView.findViewById(R.id.normal_title_root_rl);
        backIV = rootView.findViewById(R.id.normal_title_left_iv);
        titleCenterTV = rootView.findViewById(R.id.normal_title_tv);
        finishIV = rootView.findViewById(R.id.toolbar_iv_finish);
        showLoading();
        refreshLayout = rootView.findViewById(R.id.container_refresh_layout);
        // The WebView is created with the activity and placed in the refresh layout, so pulling
        // down on the page drives the refresh.
        webView = new WebView(getActivity());
        new LongClickSaveImage(rootView.getContext(), webView);
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only pull-down refresh is used; load more is disabled both here and in the boundary
        // decider.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (webView != null) {
                    // Flag set before reload so the next onPageFinished knows to stop the refresh
                    // animation.
                    refreshing = true;
                    webView.reload();
                }
            }
        });
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {//webview没有下拉到顶部的时候，不允许刷新
                // A pull starts a refresh only at the top of the page; with scrollY at 240 the
                // gesture scrolls the page instead.
                return webView.getScrollY() <= 0;
            }

            @Override
            public boolean canLoadmore(View content) {
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            String tempHeader = bundle.getString("hasHeader");
            setTitleShow(tempHeader);
        }

        if (!TextUtils.isEmpty(url)) {
            final int start = url.indexOf("www");
            if (start == 0) {
                url = "http://".concat(url);
            }
        }

        // Settings first, then the bridge client (which also builds webInterface), then the chrome
        // client, so the first load already runs through both clients.
        initSettings();
        setWebViewClient();
        setWebViewChromeClient();
        loadUrl(url);
    }

    /**
     * Does nothing when the WebView has not been created.
     */
    public void loadUrl(String url){
        if(webView != null){
            webView.loadUrl(url);
        }
    }

    @Override
    public void onRetryClick() {
        loadUrl(url);
    }

    @Override
    protected int[] getClickableIds() {
        return new int[]{R.id.normal_title_left_iv, R.id.toolbar_iv_finish};
    }

    @Override
    protected void onViewClick(int id) {
        if (R.id.normal_title_left_iv == id) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().finish();
            }
        } else if (R.id.toolbar_iv_finish == id) {
            getActivity().finish();
        }
    }

    public void initSettings() {
        WebSettings webSetting = webView.getSettings();
        // Wide viewport with overview mode lays the page out at its own width and then fits it to
        // the screen.
        webSetting.setUseWideViewPort(true);//调整图片至适合webView的大小
        webSetting.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSetting.setSupportZoom(false);//不支持缩放
        webSetting.setBuiltInZoomControls(true);//支持缩放
        webSetting.setJavaScriptEnabled(true);//支持js
        webSetting.setDomStorageEnabled(true);

        //允许 webview 使用 App Cache, 默认是 false
        webSetting.setAppCacheEnabled(true);

        //设置 webview App Cache 存储路径
        String cacheDir = webView.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webSetting.setAppCachePath(cacheDir);

        //硬件加速开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSetting.setLoadsImagesAutomatically(true); //支持自动加载图片
        }

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and above an HTTPS page may not load HTTP subresources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setVerticalScrollBarEnabled(false);
    }

    private void setWebViewClient() {
        wVJBWebViewClient = new WVJBWebViewClient(webView) {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding with it.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                } else if (url.startsWith("mailto:")) {
                    try {
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        view.getContext().startActivity(mailIntent);
                    } catch (ActivityNotFoundException anf) {
                        Log.e(TAG, anf.getMessage());
                    }
                } else if (url.startsWith("wvjbscheme:")) {//拦截web bridge 桥接调用。
                    // Bridge messages are handed to WVJBWebViewClient, which decides the return
                    // value.
                    result = super.shouldOverrideUrlLoading(view, url);
                } else if (URLUtil.isValidUrl(url)) {
                    // Below KitKat a valid URL is loaded here directly and true is returned; from
                    // KitKat on the superclass decides.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        view.loadUrl(url);
                    } else {
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    // Any other scheme goes to an external app through ACTION_VIEW; when no app
                    // handles it the error is printed and the page still stays where it is.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The finish icon is shown only once there is history to step back through.
                if (view.canGoBack()) {
                    finishIV.setVisibility(View.VISIBLE);
                } else {
                    finishIV.setVisibility(View.GONE);
                }
                // An error reported during this load leaves loadingSuccess false, so the failed
                // view is shown even though the page finished.
                if (loadingSuccess) {
                    showLoadFinished();
                } else {
                    showLoadFailed();
                }
                if (refreshing) {
                    refreshing = false;
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset at each start so an earlier failure does not carry over to the next page.
                loadingSuccess = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingSuccess = false;
            }
        };
        webView.setWebViewClient(wVJBWebViewClient);
        // Must follow the client's creation, since WebInterface registers its methods on this
        // client.
        setH5Interface(wVJBWebViewClient);
    }

    /**
     * 获取webviewClient;
     * @return
     */
    public WVJBWebViewClient getWebViewClient(){
        return wVJBWebViewClient;
    }


    /**
     * Reuses an existing chrome client; onDestroyView nulls it, so a recreated view gets a new
     * one.
     */
    private void setWebViewChromeClient() {
        if (webChromeClient == null) {
            webChromeClient = new MyWebChromeClient();
        }
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * 将文件选择的结果转交给webChromeClient处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from result handling are printed and not passed on to the host.
        try {
            if (webChromeClient != null) {
                webChromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置前端调用本地的接口
     */
    private void setH5Interface(WVJBWebViewClient jbWebViewClient) {
        webInterface = new WebInterface(jbWebViewClient);
        webInterface.registerMethod();
    }

    public void setTitleShow(String header) {
        // With the bar shown, the root gets top padding equal to the status bar height; with "0"
        // the bar is GONE and the padding is 0.
        boolean flag = "1".equals(header);
        titleRL.setVisibility(flag ? View.VISIBLE : View.GONE);
        Context context = getActivity();
        if (context != null) {
            int statusBarHeight = 0;
            if (flag) {
                statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
            }
            rootView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public void setTitleName(String title) {
        titleCenterTV.setText(title);
    }


    /**
     * Posts to the main looper so the bridge call runs on the UI thread whatever thread calls
     * this; wVJBWebViewClient is read when the runnable runs.
     */
    public void callHandler(final String actionName, final String data, final WVJBWebViewClient.WVJBResponseCallback responseCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wVJBWebViewClient.callHandler(actionName, data, responseCallback);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the WebView from its parent, clears and hides it, then destroys it; dropping
        // the chrome client releases any pending file callback it held.
        super.onDestroyView();
        ((ViewGroup)webView.getParent()).removeView(webView);
        webView.removeAllViews();
        webView.setVisibility(View.GONE);
        webView.destroy();

        webChromeClient = null;
    }

    /**
     * @return 是否需要拦截回退键，需要返回
     */
    public boolean goBack() {
        boolean result = false;
        if (webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * Holds at most one pending file request of each kind: uploadMessage for the openFileChooser
     * variants, uploadMessageAboveL for onShowFileChooser, and mCameraFilePath for where the
     * camera should write.
     */
    class MyWebChromeClient extends WebChromeClient {
        /**
         * Request code that onActivityResult matches to tell chooser results apart from others.
         */
        private static final int FILE_CHOOSER_RESULT_CODE = 10000;
        private ValueCallback<Uri> uploadMessage;
        private ValueCallback<Uri[]> uploadMessageAboveL;
        private String mCameraFilePath;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 0 is ignored; 100 hides the bar, other values update it.
            if (newProgress != 0) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String wtitle) {
            // The page title is used only when no title argument was given; once set from the
            // first page it stays, so a later page titled B keeps showing A.
            super.onReceivedTitle(view, title);
            if (TextUtils.isEmpty(title)) {
                title = wtitle;
            }
            if (!TextUtils.isEmpty(title)) {
                titleCenterTV.setText(title);
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        /**
         * Returning true means this class owns filePathCallback and must answer it, which
         * onActivityResult or clearUploadMessage does; fileChooserParams is not used.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }

        //设置缓存大小
        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice what the page asks for, so a 5 MB request gets a 10 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }

        private void openImageChooserActivity() {
            Intent i = createFileIntent();
            // The chooser intent from createFileIntent is wrapped once more by createChooser
            // before launch.
            startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_CHOOSER_RESULT_CODE);
        }

        private Intent createFileIntent() {
            // A denied camera permission only shows a toast; the intent is still built, camera
            // option included.
            int cameraPermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (cameraPermission == PermissionChecker.PERMISSION_DENIED_APP_OP || cameraPermission == PermissionChecker.PERMISSION_DENIED) {
                Toast.makeText(getContext(), "请前往应用的设置界面打开相机权限", Toast.LENGTH_LONG).show();
            }
            Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
            imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
            imageIntent.setType("*/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // A new path is made for each request from the external storage root and the current
            // milliseconds, so a time of 123 gives root/123.jpg.
            mCameraFilePath = storagePath + File.separator + System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri img = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileprovider", new File(mCameraFilePath));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, img);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
            }

            // Offers any openable file type, with the camera capture as an extra initial choice.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INTENT, imageIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});

            return chooserIntent;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    // Nothing is pending, so there is no callback to answer.
                    if (null == uploadMessage && null == uploadMessageAboveL) {
                        return;
                    }
                    if (uploadMessageAboveL != null) {
                        // A false return means no picked URIs, so control falls through to the
                        // camera file check below.
                        boolean ret = onActivityResultAboveL(requestCode, resultCode, data);
                        if (ret) {
                            return;
                        }
                    } else if (uploadMessage != null && data != null && resultCode == Activity.RESULT_OK) {
                        // The legacy path delivers the single picked URI only on RESULT_OK with
                        // data.
                        Uri result = data.getData();
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                        return;
                    }
                    /** 针对弹出Dialog中点相机拍照时的数据返回 **/
                    if (!TextUtils.isEmpty(mCameraFilePath) && new File(mCameraFilePath).isFile()) {
                        File mFile = new File(mCameraFilePath);
                        Uri uri = null;
                        if (mFile != null && mFile.exists() && mFile.isFile()) {
                            uri = Uri.fromFile(mFile); // 设置文件URI
                            // A media scan broadcast makes the new photo visible to other apps.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            mContext.sendBroadcast(intent);
                        }
                        // Which pending callback gets the camera file depends on the SDK version.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(new Uri[]{Uri.fromFile(mFile)});
                                uploadMessageAboveL = null;
                                return;
                            }
                        } else {
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(Uri.fromFile(mFile));
                                uploadMessage = null;
                                return;
                            }
                        }
                    }

                    // Anything not delivered above is answered with null so the page's pending
                    // request is closed.
                    clearUploadMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Answers and clears both callbacks with null, so neither is left waiting.
         */
        private void clearUploadMessage() {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private boolean onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
            boolean ret = false;
            try {
                if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
                    return ret;
                }

                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        // A multi-select result arrives as ClipData, one URI per item.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        // When a data string is also present it replaces the clip list, so three
                        // clip items plus a data string yield a single URI.
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                if (results != null && results.length > 0) {
                    uploadMessageAboveL.onReceiveValue(results);
                    uploadMessageAboveL = null;
                    ret = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Notify the host application that the current page would
         * like to show a custom View.
         *
         * @param view     is the View object to be shown.
         * @param callback is the callback to be invoked if and when the view
         *                 is dismissed.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        /**
         * Notify the host application that the current page would
         * like to hide its custom view.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

    }
}
