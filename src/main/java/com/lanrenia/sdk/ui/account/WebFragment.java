/*
 * Hosts a WebView that opens the member page of the SDK web API with the session token in its
 * query string, and lets that page call back into the app. The constructor builds the URL.
 * initViews creates and configures the WebView inside the layout container. onViewCreated then
 * either restores saved history or loads the URL. PageClient records each page URL as it starts,
 * and JsInterface, exposed to scripts as Android, compares that record with the launch URL before
 * handing out the token. Lifecycle overrides pause, save and finally destroy the WebView, and
 * handleBack lets Back walk the page history first.
 */
package com.lanrenia.sdk.ui.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebFragment extends BaseFragment {

    private WebView webView;
    private FrameLayout container;
    private String url;
    /**
     * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread, hence
     * volatile. It stays empty until the first page starts.
     */
    private volatile String pageUrl = "";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        //支持js脚本
        settings.setJavaScriptEnabled(true);
        //设置支持文件读写
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(true);//保存表单数据
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//内置缩放功能
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDisplayZoomControls(false);//隐藏缩放按钮
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        settings.setSavePassword(false);
        // Raises whatever minimum the WebView reports by 8. For example, a reported minimum of 8
        // becomes 16.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);

        webView.setVerticalScrollbarOverlay(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setBackgroundColor(0xffffffff);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.requestFocus();
        // The WebView never fetches downloads itself: the URL goes to another app through
        // ACTION_VIEW. startActivity throws if no installed app handles it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        // Pages reach this object as window.Android. Only methods annotated with
        // @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new JsInterface(), "Android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the host app's debuggable flag, so a non-debuggable build
            // keeps it off.
            WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);//可调试的应用设置Debug模式
        }

    }

    @Override
    public boolean handleBack() {
        // Returns true while page history exists, so the Back press is consumed by the WebView.
        // Returning false lets the normal fragment back handling run.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initViews() {
        container = (FrameLayout) findView(ResourceUtils.getIdResId("sdk7477_account_web_container"));
        // Created in code rather than declared in the layout, so onDestroy can detach and destroy
        // it explicitly.
        webView = new WebView(activity);
        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initWebSettings();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // A blank page and a cleared history stop the current page before teardown. The view
            // is removed from its parent before destroy is called.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Filled on every pause and checked first in onViewCreated. A recreated view therefore resumes
     * the same page history instead of reloading the start URL.
     */
    protected Bundle savedState;

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
            savedState = new Bundle();
            webView.saveState(savedState);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore order: the in-memory state from the last pause, then the framework's saved
        // instance state, and only when neither exists, a fresh load of the start URL.
        if (savedState != null) {
            webView.restoreState(savedState);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The arguments stay empty because the target URL is built in the constructor.
     */
    public static WebFragment newInstance() {

        Bundle args = new Bundle();

        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true makes the WebView skip any link whose scheme is not http or https,
            // such as tel: or intent: links. http and https links load in place.
            return isNonHttpUrl(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return isNonHttpUrl(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.logDebug("onPageFinished-->" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded for getAndroidCurrentAuth, which compares this URL with the launch URL.
            pageUrl = url;
        }
    }

    /**
     * 过滤处理非http协议Url
     *
     * @param view
     * @param url
     * @return 返回true 表示 已经做了处理， 返回false表示 未作处理
     */
    private boolean isNonHttpUrl(WebView view, String url) {
        // Decides from the scheme prefix alone; host and path are not looked at.
        return !url.startsWith("http:") && !url.startsWith("https:");
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Page console output goes to the SDK log with its source and line number.
            LogUtils.logInfo(cm.message() + " From line " + cm.lineNumber() + " of " + cm.sourceId());

            return super.onConsoleMessage(cm);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.logInfo("title-->" + title);
            super.onReceivedTitle(view, title);
        }
    }

    public WebFragment() {
        try {
            // The token is URL-encoded so characters such as & or = in it cannot split the query
            // string. The URL is fixed here, so it carries the token that was current when the
            // fragment was constructed.
            url = "https://test.api.sdk.example/sdk/member?token=" + URLEncoder.encode(SessionManager.getInstance().getToken(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_account_web");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    final class JsInterface {

        /**
         * Called from page script, where msg is ignored. It closes through the activity's normal
         * Back handling.
         */
        @JavascriptInterface
        public void onBack(String msg) {
            LogUtils.logDebug("js调用Android --> runOnAndroidJavaScript()");
            activity.onBackPressed();
        }

        @JavascriptInterface
        public String getAndroidCurrentAuth() {
            LogUtils.logDebug("js调用Android --> getAndroidToken()");
            Uri launch = Uri.parse(url);
            Uri page = Uri.parse(pageUrl);
            // The token is returned only when the page now shown has the same scheme and host:port
            // as the launch URL. A page on another host gets null, and so does the empty pageUrl
            // before any page has started.
            if (!TextUtils.equals(launch.getScheme(), page.getScheme()) || !TextUtils.equals(launch.getAuthority(), page.getAuthority())) {
                return null;
            }
            return SessionManager.getInstance().getToken();
        }
    }
}
