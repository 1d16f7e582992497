/*
 * Shows a payment web page in a WebView and tells the rest of the SDK, by broadcast, how the
 * payment ended. newInstance packs the start URL, title, order and role data into arguments, and
 * onCreate reads them back. initViews builds the WebView in code and installs its clients, then
 * onViewCreated restores saved history or loads the URL, so initViews must run first. The
 * WebViewClient records the current page in currentUrl and pageUrl. handleUrl, handleBack and the
 * JavaScript bridge read those fields to route links, choose the back result and decide whether to
 * hand out the session token.
 */
package com.lanrenia.sdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lanrenia.sdk.SdkError;
import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.lanrenia.sdk.analy.api.data.RoleInfoBean;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

public class WebViewFragment extends BaseFragment {

    /**
     * Launch URL from the arguments; it is loaded on a fresh start and is also the reference host
     * for isLaunchHost, even after the page navigates elsewhere.
     */
    private String url;

    private WebView webView;
    /**
     * Last finished page or last intercepted URL; starts empty so handleBack's path checks fail
     * until something has loaded.
     */
    private String currentUrl = "";
    /**
     * Volatile because the WebViewClient writes it on the UI thread while JsBridge methods read it
     * on the WebView's JavaScript thread.
     */
    private volatile String pageUrl = "";
    private FrameLayout webContainer;
    /**
     * Refilled on every onPause; onViewCreated prefers it over the system bundle, so a view
     * recreated within the same fragment instance keeps its history instead of reloading url.
     */
    protected Bundle savedState;
    private String title = "";
    /**
     * Order and role data stay null if no arguments were supplied; the JsBridge report methods
     * read them and overwrite the order's SP order id with the page's bill number.
     */
    private OrderInfo orderInfo;
    private GameRoleInfo gameRoleInfo;

    /**
     * Needs webView to be created already; called only from initViews. Besides JavaScript, it
     * enables file access, DOM storage and multiple windows, and raises the minimum font size
     * relative to its current value, e.g. a current minimum of 8 becomes 16.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //允许js交互

        webSettings.setAllowFileAccess(true);

        webSettings.setSaveFormData(true);

        webSettings.setSupportZoom(true);

        webSettings.setBuiltInZoomControls(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小

        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        webSettings.setDefaultFontSize(16);

        webSettings.setDefaultFixedFontSize(13);

        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDisplayZoomControls(false);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setSavePassword(false);

        //Webview支持页面放大
        int currFontSize = webSettings.getMinimumFontSize();
        webSettings.setMinimumFontSize(currFontSize + 8);

        webView.setVerticalScrollbarOverlay(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setBackgroundColor(Color.WHITE);

        webView.setVerticalScrollBarEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);

        webView.requestFocus();

        // Downloads are not fetched by the WebView; the URL is handed to whatever app answers an
        // ACTION_VIEW intent for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        webView.setWebViewClient(new WebClient());
        // The clients and the bridge are installed before onViewCreated loads anything, so the
        // first navigation already passes through handleUrl and pages can reach the bridge as
        // window.Android.
        webView.setWebChromeClient(new ChromeClient());
        //向webview注入java代码
        webView.addJavascriptInterface(new JsBridge(), "Android");

        //仅可调试的应用开启debug功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote content debugging follows the app's debuggable manifest flag; the call exists
            // only from KitKat (API 19) on, hence the version guard.
            WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    @Override
    protected void initViews() {

        webContainer = (FrameLayout) findView(ResourceUtils.getIdResId("sdk7477_frag_web_container"));
        // The WebView is created with the activity context rather than inflated, which is why
        // onDestroy must remove it from webContainer itself.
        webView = new WebView(activity);
        ((TextView) findView(ResourceUtils.getIdResId("sdk7477_action_bar_title"))).setText(title);
        // The toolbar back button goes through the activity's own back handling, the same path as
        // the hardware back key.
        findView(ResourceUtils.getIdResId("sdk7477_action_bar_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        initWebSettings();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so url stays null when onViewCreated
        // loads it.
        if (getArguments() != null) {
            url = getArguments().getString("KEY_FRAGMENT_WEB_URL");
            title = getArguments().getString("KEY_FRAGMENT_WEB_TITLE");
            orderInfo = (OrderInfo) getArguments().getSerializable("PAY_ORDER_INFO");
            gameRoleInfo = (GameRoleInfo) getArguments().getSerializable("PAY_GAME_INFO");
        }
        // Forces the host activity into portrait; nothing in this class restores the previous
        // orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_web");
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Blanking the page first stops running scripts and media. The view is then detached
            // from its parent before destroy(), and nulling webView makes the later lifecycle null
            // checks skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();

            webView = null;

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // Pauses the WebView and snapshots its history into a new bundle each time, so
            // savedState always reflects the latest pause.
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

        // Restore order: this instance's own snapshot first, then the system's saved bundle, and
        // only otherwise a fresh load of url. Only the fresh branch sets visibility.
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
     * Broadcasts the outcome as an int extra. handleBack uses 0 for the success page, 1 for the
     * error page and 2 for leaving without reaching either.
     */
    private void sendPayResult(int result) {
        Intent intent = new Intent();
        intent.setAction("com.lanrenia.pay.action");
        intent.putExtra("WAP_PAY_RESULT", result);
        activity.sendBroadcast(intent);
    }

    @Override
    public boolean handleBack() {
        // Result pages are checked before history, so backing out of them always ends the flow.
        // Example: currentUrl "…/pay/pay_success?x=1" sends 0 and returns false even if history
        // exists. True means the WebView consumed the back press; false lets the host close the
        // fragment.
        if (currentUrl.contains("/pay/pay_success")) {
            sendPayResult(0);
            return false;
        } else if (currentUrl.contains("/pay/pay_error")) {
            sendPayResult(1);
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            sendPayResult(2);
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static WebViewFragment newInstance(String url, String title, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

        Bundle args = new Bundle();

        args.putString("KEY_FRAGMENT_WEB_URL", url);
        args.putString("KEY_FRAGMENT_WEB_TITLE", title);
        args.putSerializable("PAY_ORDER_INFO", orderInfo);
        args.putSerializable("PAY_GAME_INFO", gameRoleInfo);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isLaunchHost(String pageUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri launch = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        String host = launch.getHost();
        String scheme = page.getScheme();
        return host != null && host.equalsIgnoreCase(page.getHost())
                && scheme != null && (scheme.equalsIgnoreCase(launch.getScheme()) || "https".equalsIgnoreCase(scheme));
    }

    private boolean handleUrl(final WebView view, String url) {
        LogUtils.logInfo("OverrideUrl: " + url);
        url.startsWith("http://api.paysdk.example/pay/pay_success");

        //支付宝H5支付结果回调
        if (new PayTask(activity).payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel payResult) {
                // WebView calls must run on the UI thread, so the return URL is posted there; an
                // empty return URL leaves the current page unchanged.
                final String returnUrl = payResult.getReturnUrl();
                if (!TextUtils.isEmpty(returnUrl)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(returnUrl);
                        }
                    });
                }
            }
        })) {
            // The Alipay SDK's PayTask recognised the URL and takes over the payment, so the
            // WebView must not load it.
            return true;
        }
        //处理微信Wap支付跳转微信客户端
        if (url.startsWith("weixin://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new SdkError(SdkError.ErrorType.WECHAT_NOT_INSTALL).printStackTrace();
                ToastUtils.showShortToast(activity,
                        "未检测到微信客户端，请检测后重试");
            }
            return true;
        }


        if (currentUrl != null && (url.equals(currentUrl))) {
            webView.goBack();
            return true;
        }
        // Recorded before the scheme check, so the next call compares against this URL even if it
        // was handed to another app.
        currentUrl = url;
        // Every non-http(s) scheme goes to an external app and always returns true. Only the
        // alipays:, weixin: and qq: prefixes get an install hint when no app is found; other
        // failures are just printed.
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // 防止没有安装的情况
                if (url.startsWith("alipays:")) {
                    new SdkError(SdkError.ErrorType.ALIPAY_NOT_INSTALL).printStackTrace();
                    Toast.makeText(view.getContext(), "请安装支付宝客户端", Toast.LENGTH_SHORT)
                            .show();
                }

                if (url.startsWith("weixin:")) {
                    new SdkError(SdkError.ErrorType.WECHAT_NOT_INSTALL).printStackTrace();
                    Toast.makeText(view.getContext(), "请安装微信客户端", Toast.LENGTH_SHORT)
                            .show();
                }

                if (url.startsWith("qq:")) {
                    new SdkError(SdkError.ErrorType.QQ_NOT_INSTALL).printStackTrace();
                    Toast.makeText(view.getContext(), "请安装QQ客户端", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            return true;
        } else {
            // Plain http and https links load inside the WebView.
            return false;
        }
    }


    /**
     * Exposed to pages as window.Android. Its methods run on the WebView's JavaScript thread, not
     * the UI thread.
     */
    final class JsBridge {

        @JavascriptInterface
        public String getAndroidCurrentAuth() {
            LogUtils.logDebug("js调用Android --> getAndroidToken()");
            if (!isLaunchHost(pageUrl)) {
                return null;
            }
            return SessionManager.getInstance().getToken();
        }

        @JavascriptInterface
        public void reportCPS(String billno) {
            // Stores the page's bill number as the SP order id, copies the role data into a
            // RoleInfoBean, and passes both to AnalyAgent.onPayment. The role level is sent as a
            // string, and a null role id becomes "" in the direct argument but not in the bean.
            orderInfo.setsPOrderID(billno);
            LogUtils.logDebug("js调用Android --> reportCPS()");
            RoleInfoBean bean = new RoleInfoBean();
            bean.setCreateRoleTime(gameRoleInfo.getCreateRoleTime());
            bean.setRoleAccumulatesRecharge(gameRoleInfo.getRoleAccumulatesRecharge());
            bean.setRoleCumulativeLoginDays(gameRoleInfo.getRoleCumulativeLoginDays());
            bean.setRoleId(gameRoleInfo.getGameRoleID());
            bean.setRoleLastLoginTime(gameRoleInfo.getRoleLastLoginTime());
            bean.setRoleLevel(gameRoleInfo.getGameRoleLevel() + "");
            bean.setRoleName(gameRoleInfo.getGameRoleName());
            bean.setRoleRechargeDay(gameRoleInfo.getRoleRechargeDay());
            bean.setSid(gameRoleInfo.getServerID());
            bean.setsName(gameRoleInfo.getServerName());
            bean.setsStartTime(gameRoleInfo.getServerStartTime());
            bean.setUid(SessionManager.getInstance().getUserInfo().getUid());
            bean.setUsername(SessionManager.getInstance().getUserInfo().getUsername());
            bean.setRolePower(gameRoleInfo.getGameRolePower());
            AnalyAgent.onPayment(SessionManager.getInstance().getUserInfo().getUid(),
                    SessionManager.getInstance().getUserInfo().getUsername(),
                    orderInfo.getsPOrderID(),
                    orderInfo.getProductID(),
                    orderInfo.getAmount() + "",
                    orderInfo.getCurrencyCode(),
                    gameRoleInfo.getGameRoleID() == null ? "" : gameRoleInfo.getGameRoleID(),
                    gameRoleInfo.getServerID(),
                    bean);
        }

        @JavascriptInterface
        public void reportThirdSDK(String billno) {
            LogUtils.logDebug("js调用Android --> reportThirdSDK()");
            // Same bill-number update as reportCPS, but the payment is reported through
            // AnalysisHelper with the full order and role objects.
            orderInfo.setsPOrderID(billno);
            AnalysisHelper.getInstance()
                    .onPaymentSuccess(activity, SessionManager.getInstance().
                            getUserInfo().getUid(), SessionManager.getInstance().getUserInfo()
                            .getUsername(), orderInfo, gameRoleInfo, true);
        }

        @JavascriptInterface
        public void runOnAndroidJavaScript(String param) {
            LogUtils.logDebug("js调用Android --> runOnAndroidJavaScript()");
            // Only "pay_win_close" does anything: it triggers back handling, so handleBack picks
            // the result code from currentUrl. Other values are ignored.
            if ("pay_win_close".equals(param)) {
                activity.onBackPressed();
            }

        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.logDebug("onPageFinished-->" + url);
            currentUrl = url;
            pageUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only pageUrl changes on start, so the token check follows a page as soon as it
            // begins loading, while currentUrl waits for the page to finish.
            pageUrl = url;
        }

        /**
         * 使用WebViewClient作为客户端时，可以通过这种方式来设置加载哪些页面首先在webView中显示，哪些页面需要显示时使用系统自带的浏览器打开；
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 21+ overload unwraps the request's URL; both overloads share handleUrl, so
            // routing is the same on old and new platform versions.
            return handleUrl(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            return handleUrl(view, url);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Forwards page console output to the SDK log with its line number and source.
            LogUtils.logInfo(consoleMessage.message() + " From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The received page title is only logged; the toolbar keeps the title passed in the
            // arguments.
            LogUtils.logInfo("title-->" + title);
            super.onReceivedTitle(view, title);

        }
    }
}
