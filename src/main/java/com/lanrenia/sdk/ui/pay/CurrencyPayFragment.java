/*
 * Confirms an order paid with platform currency: it shows the amount, the goods and the account's
 * coin balance, then asks for the pay password and submits the payment. onCreate reads the order
 * and role that newInstance stored in the arguments, and initViews reads orderInfo for its texts.
 * The pay button opens PayPwdInputFragment for a result; onActivityResult passes the returned
 * FLAG_BACK value to payPlatformGame, and either outcome is reported to the pay notifier before
 * the host activity finishes. Network callbacks reach the views through post.
 */
package com.lanrenia.sdk.ui.pay;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.AnalysisHelper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.CurrencySuccessBean;
import com.lanrenia.sdk.net.bean.MobileCoinBean;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class CurrencyPayFragment extends BaseFragment {

    private OrderInfo orderInfo;
    private GameRoleInfo roleInfo;

    private TextView balanceText;//余额
    private TextView amountText;//充值金额
    private TextView goodsText;//商品
    /**
     * Shows the order amount on its own, without the label format used for amountText.
     */
    private TextView checkText;

    @Override
    @SuppressLint("")
    protected void initViews() {
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleView.setText(ResourceUtils.getStringResId("sdk7477_pay_currency"));
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        balanceText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_currency_balance"));
        amountText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_currency_amount"));
        goodsText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_currency_goods"));
        checkText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_frag_currency_check"));

        // Only the amount line is highlighted; the goods line joins the count and the product name
        // with no separator.
        setCurrencyText(ResourceUtils.getStringResId("sdk7477_currency_amount"), orderInfo.getAmount() + "", amountText, true);
        setCurrencyText(ResourceUtils.getStringResId("sdk7477_currency_goods"), orderInfo.getCount() + orderInfo.getProductName(), goodsText, false);
        checkText.setText(orderInfo.getAmount() + "");

        findView(ResourceUtils.getIdResId("sdk7477_frag_currency_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 7477 is matched in onActivityResult together with result code 7477.
                startForResult(PayPwdInputFragment.newInstance(), 7477);
            }
        });

        // The balance request starts after the views are found, so balanceText is already set when
        // its posted update runs.
        loadBalance();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_currency_pay");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews reads orderInfo set here; without arguments both fields stay null.
        if (getArguments() != null) {
            orderInfo = (OrderInfo) getArguments().getSerializable("PAY_CURRENCY_ORDERINFO");
            roleInfo = (GameRoleInfo) getArguments().getSerializable("PAY_CURRENCY_GAMEROLEINFO");
        }
    }

    public static CurrencyPayFragment newInstance(OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PAY_CURRENCY_ORDERINFO", orderInfo);
        bundle.putSerializable("PAY_CURRENCY_GAMEROLEINFO", roleInfo);
        CurrencyPayFragment fragment = new CurrencyPayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //设置文案
    private void setCurrencyText(int id, String str, TextView view, boolean isHighLine) {
        // The resource string is a format pattern that receives str; with isHighLine the span
        // colors every character from index 4 to the end, e.g. a 9-character result gets
        // characters 4 to 8 colored while the first four keep the default color.
        String formattedText = String.format(getResources().getString(id), str);
        if (isHighLine) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(formattedText);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(ResourceUtils.getColorResId("sdk7477_bt_bg_color")));
            spannable.setSpan(span, 4, formattedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        } else {
            view.setText(formattedText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7477 && resultCode == 7477) {
            // The flag returned by the password screen goes to payPlatformGame after an empty
            // string argument.
            String flag = data.getString("FLAG_BACK");
            ServerApi.getInstance().payPlatformGame(activity, orderInfo, roleInfo, "", flag, new ResponseListener<CurrencySuccessBean>() {
                @Override
                public void onSuccess(CurrencySuccessBean t) {
                    // The server order ID is stored first because the notifier reads it back from
                    // orderInfo.
                    orderInfo.setsPOrderID(t.orderId);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // On success the payment is recorded for analytics, the pay notifier
                            // gets the CP order ID, the extras and the server order ID, and the
                            // activity closes.
                            AnalysisHelper.getInstance().onPaymentSuccess(activity, SessionManager.getInstance().getUserInfo().getUid(), SessionManager.getInstance().getUserInfo().getUsername(), orderInfo, roleInfo, false);
                            SDK7477Notifier.getInstance().getPayNotifier().onSuccess(orderInfo.getcPOrderID(), orderInfo.getExtrasParams(), orderInfo.getsPOrderID());
                            activity.finish();
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    post(new Runnable() {
                        @Override
                        public void run() {

                            // On failure the notifier gets the server message with an empty third
                            // argument, and the activity closes as well.
                            SDK7477Notifier.getInstance().getPayNotifier().onFailed(orderInfo.getcPOrderID(), msg,"");
                            activity.finish();
                        }
                    });
                }
            });
        }
    }

    //加载账户币余额
    private void loadBalance() {
        // On success coin_money is shown as plain text in balanceText; on error the message is
        // shown as a toast.
        ServerApi.getInstance().getHandCoin(activity, new ResponseListener<MobileCoinBean>() {
            @Override
            public void onSuccess(final MobileCoinBean t) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        balanceText.setText(String.valueOf(t.getCoin_money()));
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                    }
                });
            }
        });
    }

}
