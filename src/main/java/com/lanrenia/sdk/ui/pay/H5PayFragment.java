/*
 * Shows a payment web page in a WebView and sends every page-started navigation through handleUrl.
 * The Alipay SDK gets the first chance to intercept it. The weixin: scheme opens another app and
 * later reveals a result panel, http(s) loads in place, and other schemes are launched by intent.
 * newInstance packs the arguments, onCreate reads them back, and initViews loads the URL with a
 * Referer header. Page script calls back through JsBridge. Either panel button calls
 * submitH5Order, which reports the payment to the server and finishes the activity.
 */
package com.lanrenia.sdk.ui.pay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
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
import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.db.OrderDao;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.PayH5OrderBean;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener itself so the two result-panel buttons share one onClick.
 */
public class H5PayFragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;

    private String payUrl;
    private String referrer;
    /**
     * Remembers the last URL that got past the intercept and weixin checks, so an immediate repeat
     * of the same URL can be detected in handleUrl.
     */
    private String lastUrl = "";

    private LinearLayout resultLayout;
    private TextView cancelButton;
    private TextView confirmButton;

    private OrderInfo orderInfo;
    private GameRoleInfo gameRoleInfo;
    /**
     * orderId and payAmount are sent unchanged to the server in submitH5Order. onCreate replaces
     * these empty defaults with the argument values.
     */
    private String orderId = "";
    private String payAmount = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read here must match the ones written in newInstance, or the fields stay null.
        if (getArguments() != null) {
            payUrl = getArguments().getString("KEY_PAY_URL");
            referrer = getArguments().getString("PAY_REFERRER");
            orderInfo = (OrderInfo)getArguments().getSerializable("PAY_ORDER_INFO");
            gameRoleInfo = (GameRoleInfo) getArguments().getSerializable("PAY_GAME_INFO");
            orderId = getArguments().getString("PAY_H5_ORDERID");
            payAmount = getArguments().getString("PAY_H5_AMOUNT");
        }
        //不能横屏显示
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected int getLayoutId() {
        // The layout, like the view ids below, is resolved by resource name through ResourceUtils
        // instead of a compiled R constant.
        return ResourceUtils.getLayoutResId("sdk7477_frag_wxpay");
    }

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    @Override
    protected void initViews() {
        // resultLayout is the confirm/cancel panel that showResultAfterDelay makes visible after
        // the external app is launched.
        webView = (WebView) findView(ResourceUtils.getIdResId("sdk7477_wxweb"));
        resultLayout = (LinearLayout) findView(ResourceUtils.getIdResId("result"));
        cancelButton = (TextView) findView(ResourceUtils.getIdResId("result_cancel"));
        confirmButton = (TextView) findView(ResourceUtils.getIdResId("result_confirm"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);//本地存储:开启
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setDisplayZoomControls(false); // 隐藏缩放控件 webView 有效
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        webSettings.setSavePassword(false);
        // Raises the minimum font by 8 over whatever the WebView reports as its current minimum.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);//最小字体在当前值上加8
        webView.setVerticalScrollbarOverlay(true);//滚动条有叠加样式
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // Calls to loadUrl made from code do not pass through shouldOverrideUrlLoading, so
        // handleUrl sees only navigations the page itself starts.
        webView.setWebViewClient(new WebViewUrlClient());
        webView.setWebChromeClient(new WebChromeLogClient());
        // Exposes JsBridge to page script as the global object Android, for example
        // Android.runOnAndroidJavaScript("pay_win_close").
        webView.addJavascriptInterface(new JsBridge(), "Android");

        // With a null or empty URL there is nothing to show, so the host activity is closed
        // instead of loading anything.
        if(TextUtils.isEmpty(payUrl)){
            activity.finish();
        }else{
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The extra headers apply to this one loadUrl request.
            extraHeaders.put("Referer", referrer);
            webView.loadUrl(payUrl, extraHeaders);
        }
    }


    /**
     * Arguments go into the Bundle so onCreate can read them back. The two bean arguments are
     * stored with putSerializable.
     */
    public static H5PayFragment newInstance(final String payUrl, final String referrer, final String amount, final String orderId, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {

        final Bundle args = new Bundle();
        final H5PayFragment payOrderFragment = new H5PayFragment();
        args.putString("KEY_PAY_URL", payUrl);
        args.putString("PAY_REFERRER", referrer);
        args.putString("PAY_H5_AMOUNT", amount);
        args.putString("PAY_H5_ORDERID", orderId);
        args.putSerializable("PAY_ORDER_INFO", orderInfo);
        args.putSerializable("PAY_GAME_INFO", gameRoleInfo);
        payOrderFragment.setArguments(args);
        return payOrderFragment;
    }


    /**
     * 处理H5 URL跳转的内容
     */
    private boolean handleUrl(final WebView webView, String url) {

        LogUtils.logInfo("OverrideUrl: " + url);

        /**
         * 交给支付宝SDK拦截支付链接(payInterceptorWithUrl)
         */
        final PayTask task = new PayTask(activity);
        // The SDK reports a return URL through the callback. That URL is loaded via runOnUiThread
        // because WebView methods must be called on the UI thread.
        boolean intercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel payResult) {
                // 返回的网页地址
                final String url = payResult.getReturnUrl();
                if (!TextUtils.isEmpty(url)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });

        /**
         * 判断是否成功拦截
         * 若成功拦截，则无需继续加载该URL；否则继续加载
         */
        if (intercepted) {
            return true;
        }
        /**
         * weixin:// 链接调起微信客户端，稍后显示支付结果确认按钮
         */
        if (url.startsWith("weixin://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
                showResultAfterDelay();
            } catch (ActivityNotFoundException e) {
                new SdkError(SdkError.ErrorType.WECHAT_NOT_INSTALL).printStackTrace();
                ToastUtils.showShortToast(activity, "未检测到微信客户端，请检测后重试");
                activity.finish();
            }
            return true;
        }

        if (lastUrl != null && url.equals(lastUrl)) {
            this.webView.goBack();
            return true;
        }
        lastUrl = url;

        /**
         * 判断是否是http(s)开头,如果是，继续加载
         * 否则为其他app的scheme,需要唤起其他app
         */
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // Returning false lets the WebView load ordinary web pages itself.
            return false;
        }

        /**
         * 处理自定义scheme-->start
         */
        try {
            Intent intent;
            // Any other scheme is handed to the system as a browsable VIEW intent. With the
            // component cleared, the target is resolved only by intent matching.
            intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            webView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 防止没有安装的情况
            e.printStackTrace();
            if(url.startsWith("alipays:")){
                new SdkError(SdkError.ErrorType.ALIPAY_NOT_INSTALL).printStackTrace();
                Toast.makeText(webView.getContext(), "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
            }else if(url.startsWith("weixin:")){
                new SdkError(SdkError.ErrorType.WECHAT_NOT_INSTALL).printStackTrace();
                Toast.makeText(webView.getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }else if(url.startsWith("qq:")){
                new SdkError(SdkError.ErrorType.QQ_NOT_INSTALL).printStackTrace();
                Toast.makeText(webView.getContext(), "请安装QQ客户端", Toast.LENGTH_SHORT).show();
            }
            // A custom-scheme URL that no installed app handles ends the payment screen.
            activity.finish();
        }

        /**
         * 处理自定义scheme-->end
         */
        return true;
    }

    /**
     * 延迟2秒后显示支付结果确认按钮
     */
    private void showResultAfterDelay() {
        // Waits 2000 ms on a background thread so the UI thread is not blocked. The visibility
        // change is then handed to post. An interrupt only cuts the wait short.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // 无论成功失败都显示二次确认按钮
                        resultLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * 自定义WebViewClient
     */
    private class WebViewUrlClient extends WebViewClient {
        /**
         * Only logs each finished page; it does not affect navigation.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.logDebug("onPageFinished-->" + url);
        }

        /**
         * 网页里的链接交给handleUrl处理
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Called on API 21 and later. The older String overload below covers earlier versions,
            // and both funnel into handleUrl.
            return handleUrl(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }
    }

    /**
     * 输出网页标题和控制台日志
     */
    private class WebChromeLogClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogUtils.logInfo("title-->" + title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
            LogUtils.logInfo(consoleMessage.message() + " From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return super.onConsoleMessage(consoleMessage);
        }
    }


    //JavaScript调用Android的类
    final class JsBridge {
        /**
         * Only the exact string "pay_win_close" has an effect; any other value is logged and
         * ignored.
         */
        @JavascriptInterface
        public void runOnAndroidJavaScript(final String jsStr) {
            LogUtils.logDebug("js调用Android --> runOnAndroidJavaScript()");
            if("pay_win_close".equals(jsStr)){//关闭支付界面
                activity.finish();
            }
        }

        @JavascriptInterface
        public void reportCPS(){
            LogUtils.logDebug("js调用Android --> reportCPS()");
            RoleInfoBean roleInfoBean = new RoleInfoBean();
            roleInfoBean.setCreateRoleTime(gameRoleInfo.getCreateRoleTime());
            roleInfoBean.setRoleAccumulatesRecharge(gameRoleInfo.getRoleAccumulatesRecharge());
            roleInfoBean.setRoleCumulativeLoginDays(gameRoleInfo.getRoleCumulativeLoginDays());
            roleInfoBean.setRoleId(gameRoleInfo.getGameRoleID());
            roleInfoBean.setRoleLastLoginTime(gameRoleInfo.getRoleLastLoginTime());
            roleInfoBean.setRoleLevel(gameRoleInfo.getGameRoleLevel() + "");
            roleInfoBean.setRoleName(gameRoleInfo.getGameRoleName());
            roleInfoBean.setRoleRechargeDay(gameRoleInfo.getRoleRechargeDay());
            roleInfoBean.setSid(gameRoleInfo.getServerID());
            roleInfoBean.setsName(gameRoleInfo.getServerName());
            roleInfoBean.setsStartTime(gameRoleInfo.getServerStartTime());
            roleInfoBean.setUid(SessionManager.getInstance().getUserInfo().getUid());
            roleInfoBean.setUsername(SessionManager.getInstance().getUserInfo().getUsername());
            roleInfoBean.setRolePower(gameRoleInfo.getGameRolePower()); // 战力统计
            AnalyAgent.onPayment(SessionManager.getInstance().getUserInfo().getUid(),
                    SessionManager.getInstance().getUserInfo().getUsername(),
                    orderInfo.getsPOrderID(),
                    orderInfo.getProductID(),
                    orderInfo.getAmount() + "",
                    orderInfo.getCurrencyCode(),
                    gameRoleInfo.getGameRoleID() == null ? "" : gameRoleInfo.getGameRoleID(),
                    gameRoleInfo.getServerID(), roleInfoBean);
        }

        @JavascriptInterface
        public void reportThirdSDK(){
            // Makes the same AnalysisHelper success report that submitH5Order makes after the
            // server accepts the order, but without any server call or closing the screen.
            LogUtils.logDebug("js调用Android --> reportThirdSDK()");
            AnalysisHelper.getInstance().onPaymentSuccess(activity,
                    SessionManager.getInstance().getUserInfo().getUid(),
                    SessionManager.getInstance().getUserInfo().getUsername(),
                    orderInfo,
                    gameRoleInfo,
                    true);
        }

    }


    /**
     * 提交H5订单到服务器
     */
    private void submitH5Order(){
        // storeOrder is both the source of the request values and, on error, the record handed to
        // OrderDao. Times starts at 1.
        final PayH5OrderBean storeOrder = new PayH5OrderBean();
        storeOrder.setTimes(1);
        storeOrder.setPayMoney(payAmount);
        storeOrder.setOrderId(orderId);
        storeOrder.setUsername(SessionManager.getInstance().getUserInfo().getUsername());
        storeOrder.setUid(SessionManager.getInstance().getUserInfo().getUid());
        // The four values are sent in the order uid, username, orderId, money. The result arrives
        // in one of the two listener methods below.
        ServerApi.getInstance().reportPayLog(activity, storeOrder.getUid(),//uid
                storeOrder.getUsername(),//username
                storeOrder.getOrderId(), //orderId
                storeOrder.getPayMoney(), //money
                new ResponseListener<String>() {

                    @Override
                    public void onSuccess(String data) {
                        LogUtils.logInfo("H5微信支付成功~");
                        // The success report and finish are handed to post so they run after the
                        // server reply has been received.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                AnalysisHelper.getInstance().onPaymentSuccess(activity, SessionManager.getInstance().getUserInfo().getUid(),
                                        SessionManager.getInstance().getUserInfo().getUsername(),
                                        orderInfo,
                                        gameRoleInfo,
                                        true);
                                activity.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.logInfo("H5微信支付失败，保存到数据库进行分时处理~");
                        // On error the order is saved through OrderDao and orderInfo is cached
                        // under "REPORT_THIRD" before the screen closes, so the payment is not
                        // lost.
                        OrderDao.peekInstance().saveOrder(storeOrder);
                        CacheHelper.put("REPORT_THIRD", orderInfo);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Ids are compared through name lookups rather than constants. Both buttons lead to
        // submitH5Order, so the server report is made whichever one the user taps.
        if(v.getId() == ResourceUtils.getIdResId("result_confirm")){//确认支付结果
            submitH5Order();
        }else if(v.getId() == ResourceUtils.getIdResId("result_cancel")){//取消支付
            submitH5Order();
        }
    }
}
