/*
 * Shows an order confirmation screen (server, role, amount, product) and lets the user pick a
 * payment channel, each enabled by a switch in the session config. A channel click asks the server
 * to create an order through ServerApi.beginPay. The returned order info then goes to the matching
 * PayManager method, and most channel results come back through payCallback. That callback reports
 * to the SDK pay notifier, broadcasts a coin change on success and finishes the activity.
 * PayManager is initialised in onCreate and again in onViewCreated, and its result receiver is
 * registered in onResume and unregistered in onDestroy. A payType of 1 switches to a different
 * request and reporting mode.
 */
package com.lanrenia.sdk.ui.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.MobileCoinBean;
import com.lanrenia.sdk.net.bean.PayBean;
import com.lanrenia.sdk.pay.PayManager;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

public class PayFragment extends BaseFragment implements View.OnClickListener {

    private TextView areaText;
    private TextView roleText;
    private TextView moneyText;
    private TextView productText;
    private TextView alipayView;
    private TextView wechatView;
    private TextView cardView;
    private TextView currencyView;

    /**
     * A value of 1 selects a separate mode: the request sends the ticket and product IDs, notifier
     * and analysis reporting are skipped, the coin button is hidden and the product is shown
     * without its count.
     */
    private int payType;
    /**
     * Holds the channel string chosen by the last click. It stays an empty string until a channel
     * button is clicked, and the payType 1 request and the 7477 result handler read it directly.
     */
    private String payChannel = "";
    private OrderInfo orderInfo;
    private GameRoleInfo gameRoleInfo;
    /**
     * Sent to the server only in the payType 1 request and the 7477 result request; the other
     * request sends an empty string in its place.
     */
    private String ticketId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to PayManager before the default fragment
        // handling runs.
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each branch acts only when CommonUtils.isClickAllowed returns true. For this button, the
        // channel string depends on the native switch: when it is on the request uses "weixinh5",
        // otherwise "nowpaywx".
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_pay_wechat")) {// 微信支付
            if (CommonUtils.isClickAllowed()) {
                if (SessionManager.getInstance().getConfig().getWechat_native_switch()) {
                    payChannel = "weixinh5";
                } else {
                    payChannel = "nowpaywx";
                }
                requestPayment(payChannel, 0);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_pay_alipay")) {// 支付宝支付
            if (CommonUtils.isClickAllowed()) {
                payChannel = "alipay";
                requestPayment(payChannel, 0);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_pay_card")) {// 银行卡支付
            if (CommonUtils.isClickAllowed()) {
                payChannel = "onekeypay";
                requestPayment(payChannel, 0);
            }
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_frag_pay_currency")) {// 手游币支付
            if (CommonUtils.isClickAllowed()) {
                payWithCoins();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match those written by newInstance. Without arguments, the order and role
        // fields stay null.
        if (getArguments() != null) {
            orderInfo = (OrderInfo) getArguments().getSerializable("ARG_ORDERINFO");
            gameRoleInfo = (GameRoleInfo) getArguments().getSerializable("ARG_GAMEROLEINFO");
            payType = getArguments().getInt("ARG_TYPE");
            ticketId = getArguments().getString("ARG_TICKETID");

        }
        LogUtils.logInfo("onCreate: mGameRoleInfo " + gameRoleInfo.toString());
        LogUtils.logInfo("onCreate: mOrderInfo " + orderInfo.toString());
        // Needs the hosting activity, so it runs after super.onCreate.
        PayManager.getInstance().init(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration done in onResume.
        PayManager.getInstance().unregisterResultReceiver(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        PayManager.getInstance().registerResultReceiver(activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PayManager.getInstance().init(activity);
    }

    /**
     * Shared by the alipay, onekeypay and fallback channels. The H5 call in the response handlers
     * is not given this callback, so its outcome does not pass through here.
     */
    private PayManager.PayCallback payCallback = new PayManager.PayCallback() {
        @Override
        public void onSuccess(String msg) {
            // In payType 1 mode only the broadcast and the finish run. Otherwise analysis and the
            // SDK notifier get the order, including the sPOrderID stored from the server response.
            if (payType != 1) {
                AnalysisHelper.getInstance().onPaymentSuccess(activity, SessionManager.getInstance().getUserInfo().getUid(), SessionManager.getInstance().getUserInfo().getUsername(), orderInfo, gameRoleInfo, false);
                SDK7477Notifier.getInstance().getPayNotifier().onSuccess(orderInfo.getcPOrderID(),
                        orderInfo.getExtrasParams(), orderInfo.getsPOrderID());
            }
            // 广播通知手游币发生变化
            notifyCoinChange();

            // The screen closes on every outcome: success, failure and cancel.
            activity.finish();
        }

        @Override
        public void onFailure(String msg) {
            if (payType != 1) {
                SDK7477Notifier.getInstance().getPayNotifier().onFailed(orderInfo.getcPOrderID(), msg, "");
            }
            activity.finish();
        }

        @Override
        public void onCancel(String msg) {
            if (payType != 1) {
                SDK7477Notifier.getInstance().getPayNotifier().onCancel(orderInfo.getcPOrderID());
            } else {
                ToastUtils.showShortToast(activity, msg);
            }
            activity.finish();
        }
    };

    private void notifyCoinChange() {
        // Any receiver registered for this action is told that the coin balance may have changed.
        Intent intent = new Intent("com.lanrenia.action.COIN_CHANGE");
        activity.sendBroadcast(intent);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initViews() {
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleView.setText(ResourceUtils.getStringResId("sdk7477_conform_order"));
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        areaText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_area"));
        roleText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_role"));
        moneyText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_money"));
        productText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_product"));
        areaText.setText(gameRoleInfo.getServerName());
        roleText.setText(gameRoleInfo.getGameRoleName());
        // The amount is shown with the "元" suffix appended to its string form.
        moneyText.setText(orderInfo.getAmount() + "元");
        // In payType 1 mode only the product name is shown. Otherwise the count is put directly in
        // front of the name with no separator, so a count of 60 and a name of "Gold" gives
        // "60Gold".
        if (payType == 1) {
            productText.setText(orderInfo.getProductName());
        } else {
            productText.setText(orderInfo.getCount() + orderInfo.getProductName());
        }

        alipayView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_alipay"));
        wechatView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_wechat"));
        cardView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_card"));
        currencyView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_pay_currency"));
        alipayView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        cardView.setOnClickListener(this);
        currencyView.setOnClickListener(this);
        // The layout is routed to onClick, but its id matches none of the branches there, so the
        // click does nothing.
        findView(ResourceUtils.getIdResId("sdk7477_pay_layout")).setOnClickListener(this);

        // 显示支付方式
        if (SessionManager.getInstance().getConfig().getAlipay_switch()) {
            alipayView.setVisibility(View.VISIBLE);
        } else {
            alipayView.setVisibility(View.GONE);
        }

        // The button shows if either switch is on. onClick then looks only at the native switch to
        // choose between "weixinh5" and "nowpaywx".
        if (SessionManager.getInstance().getConfig().getWechat_native_switch()
                || SessionManager.getInstance().getConfig().getWechat_switch()) {
            wechatView.setVisibility(View.VISIBLE);
        } else {
            wechatView.setVisibility(View.GONE);
        }

        if (SessionManager.getInstance().getConfig().getBankcard_switch()) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }

        // payType 1 always hides coin payment, whatever coin_status says.
        if (1 == payType) {
            currencyView.setVisibility(View.GONE);
        } else {
            if (SessionManager.getInstance().getConfig().getCoin_status()) {
                currencyView.setVisibility(View.VISIBLE);
            } else {
                currencyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Packs the inputs under the keys that onCreate reads back.
     */
    public static PayFragment newInstance(GameRoleInfo gameRoleInfo, OrderInfo orderInfo, int payType, String ticketId) {

        Bundle args = new Bundle();
        args.putSerializable("ARG_GAMEROLEINFO", gameRoleInfo);
        args.putSerializable("ARG_ORDERINFO", orderInfo);
        args.putString("ARG_TICKETID", ticketId);
        args.putInt("ARG_TYPE", payType);
        PayFragment fragment = new PayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both branches create the server order and then pick the PayManager call by channel. The
     * payType 1 branch sends "1" for the coin flag, uses the payChannel field and sends ticketId
     * and the product ID. The other branch sends the arguments as given and empty strings for the
     * back flag, ticket and product.
     */
    private void requestPayment(final String channel, int isCoinPay) {
        if (1 == payType) {
            Log.d("PayFragment", orderInfo.toString());
            // The amount goes through its string form into a float, so an amount of 6 becomes "6"
            // and then 6.0f.
            ServerApi.getInstance().beginPay(activity,
                    SessionManager.getInstance().getToken(),
                    PrefsUtils.getString(activity, "7477_appid"),
                    gameRoleInfo.getServerID(),
                    Float.parseFloat(String.valueOf(orderInfo.getAmount())),
                    payChannel, String.valueOf(1),
                    orderInfo.getcPOrderID(),
                    orderInfo.getProductName(),
                    orderInfo.getExtrasParams(),
                    "",
                    ticketId,
                    orderInfo.getProductID(),
                    new ResponseListener<PayBean>() {
                        @Override
                        public void onSuccess(final PayBean bean) {
                            // The response handling runs through post, as all UI work in this file
                            // does.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    // The server order id is stored so the success notifier can
                                    // report it as sPOrderID.
                                    orderInfo.setsPOrderID(bean.getOrder_id());
                                    if ("alipay".equals(payChannel)) {// 支付宝支付
                                        PayManager.getInstance().payWithAlipay(activity, bean.getOrderinfo(), payCallback);
                                    } else if ("onekeypay".equals(payChannel)) {// 一键支付
                                        PayManager.getInstance().startWebPay(activity, bean.getOrderinfo(), payCallback);
                                    } else {
                                        if (SessionManager.getInstance().getConfig().getWechat_native_switch()) {
                                            // 微信支付H5
                                            PayManager.getInstance().payWithWechatH5(activity, bean, orderInfo, gameRoleInfo);
                                        } else {
                                            PayManager.getInstance().payWithIpaynow(activity, bean.getOrderinfo(), payCallback);
                                        }
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(final String msg) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showLongToast(activity, msg);
                                    // The error is shown as a long toast before the failure
                                    // callback, which reports it (outside payType 1) and finishes
                                    // the activity.
                                    payCallback.onFailure(msg);
                                    dismissLoading();
                                }
                            });
                        }
                    });
        } else {
            // A loading indicator is shown before the request, and both response paths dismiss it.
            showLoading();
            ServerApi.getInstance().beginPay(activity,
                    SessionManager.getInstance().getToken(),
                    PrefsUtils.getString(activity, "7477_appid"),
                    gameRoleInfo.getServerID(),
                    Float.parseFloat(String.valueOf(orderInfo.getAmount())),
                    channel, // payChannel
                    String.valueOf(isCoinPay),
                    orderInfo.getcPOrderID(),
                    orderInfo.getProductName(),
                    orderInfo.getExtrasParams(),
                    "",
                    "",
                    "",
                    new ResponseListener<PayBean>() {
                        @Override
                        public void onSuccess(final PayBean bean) {
                            // Here the order id is stored before posting, on whatever thread
                            // delivers the response.
                            orderInfo.setsPOrderID(bean.getOrder_id());
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    if ("alipay".equals(channel)) {// 支付宝支付
                                        PayManager.getInstance().payWithAlipay(activity, bean.getOrderinfo(), payCallback);
                                    } else if ("onekeypay".equals(channel)) {// 一键支付
                                        PayManager.getInstance().startWebPay(activity, bean.getOrderinfo(), payCallback);
                                    } else {
                                        if (SessionManager.getInstance().getConfig().getWechat_native_switch()) {
                                            // 微信支付
                                            PayManager.getInstance().payWithWechatH5(activity, bean, orderInfo, gameRoleInfo);
                                        } else {
                                            PayManager.getInstance().payWithIpaynow(activity, bean.getOrderinfo(), payCallback);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final String msg) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // This branch shows no toast; the message reaches the client
                                    // only through the failure callback.
                                    payCallback.onFailure(msg);
                                    dismissLoading();
                                }
                            });
                        }
                    });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the Bundle-based result overload. The request code and the result code must both
        // be 7477, and data must be non-null for the FLAG_BACK read.
        if (requestCode == 7477 && resultCode == 7477) {
            String backFlag = data.getString("FLAG_BACK");
            showLoading();
            // The request repeats the payType 1 one, except that it sends backFlag where
            // requestPayment sends an empty string.
            ServerApi.getInstance().beginPay(activity,
                    SessionManager.getInstance().getToken(),
                    PrefsUtils.getString(activity, "7477_appid"),
                    gameRoleInfo.getServerID(),
                    Float.parseFloat(String.valueOf(orderInfo.getAmount())),
                    payChannel, String.valueOf(1),
                    orderInfo.getcPOrderID(),
                    orderInfo.getProductName(),
                    orderInfo.getExtrasParams(),
                    backFlag,
                    ticketId,
                    orderInfo.getProductID(),
                    new ResponseListener<PayBean>() {
                        @Override
                        public void onSuccess(final PayBean bean) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    orderInfo.setsPOrderID(bean.getOrder_id());
                                    // The dispatch reads payChannel, so it follows the channel
                                    // that was last clicked before the result arrived.
                                    if ("alipay".equals(payChannel)) {// 支付宝支付
                                        PayManager.getInstance().payWithAlipay(activity, bean.getOrderinfo(), payCallback);
                                    } else if ("onekeypay".equals(payChannel)) {// 一键支付
                                        PayManager.getInstance().startWebPay(activity, bean.getOrderinfo(), payCallback);
                                    } else {
                                        if (SessionManager.getInstance().getConfig().getWechat_native_switch()) {
                                            // 微信支付H5
                                            PayManager.getInstance().payWithWechatH5(activity, bean, orderInfo, gameRoleInfo);
                                        } else {
                                            PayManager.getInstance().payWithIpaynow(activity, bean.getOrderinfo(), payCallback);
                                        }
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError(final String msg) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure callback finishes the activity, so a rejected
                                    // resubmission closes the screen.
                                    payCallback.onFailure(msg);
                                    dismissLoading();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Fetches the current coin balance and compares coin_money with the order amount. Equality
     * passes, so a balance of 10 for an amount of 10 opens CurrencyPayFragment, while 9.5 shows
     * the shortage toast.
     */
    private void payWithCoins() {
        ServerApi.getInstance().getHandCoin(activity, new ResponseListener<MobileCoinBean>() {
            @Override
            public void onSuccess(final MobileCoinBean coinBean) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (coinBean.getCoin_money() >= orderInfo.getAmount()) {
                            showFragment(CurrencyPayFragment.newInstance(orderInfo, gameRoleInfo));
                        } else {
                            showToast("手游币不足");
                        }
                    }
                });

            }

            @Override
            public void onError(final String msg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A server error only shows its message; the screen stays open.
                        showToast(msg);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_pay");
    }
}
