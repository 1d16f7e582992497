/*
 * Lets the user pick a platform-coin recharge tier from a three-column grid, optionally apply a
 * coupon, and hand the resulting order to PayFragment. onCreate starts loadCoins, which fetches
 * the coin tiers and, only after that request succeeds, the coupon list. The tiers are appended to
 * the list the grid adapter was given, and view updates are queued with post. The selected tier
 * index, the number of coupons usable at that tier and the coupon picked from the list live in
 * fields that the grid, the coupon-list result and the pay button all read. A coupon passed in
 * through newInstance raises the minimum tier chosen by default and is preselected once both lists
 * have arrived.
 */
package com.lanrenia.sdk.ui.pay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.CashBean;
import com.lanrenia.sdk.net.bean.CoinBean;
import com.lanrenia.sdk.ui.adapter.CoinAdapter;
import com.lanrenia.sdk.ui.cash.CashListFragment;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值币
 */
public class CoinRechargeFragment extends BaseFragment {

    private GridView coinGrid;
    private TextView moneyText;
    private CheckBox checkBox;
    private TextView cashText;

    private List<CoinBean> coinList = new ArrayList<>(); // the load started in onCreate may answer before initViews
    /**
     * Coupons from the server; stays null until the coupon request succeeds, and the loops that
     * walk it outside loadCoins sit in try blocks that also absorb a NumberFormatException from
     * minpaymoney.
     */
    private List<CashBean> cashList;

    private CoinAdapter coinAdapter;

    private CashBean initialCash;//外部传递过来的代金卷

    private CashBean selectedCash;//选中的代金卷
    private int selectedIndex;//选中的充值币的位置
    private int cashCount;//可用代金卷个数
    /**
     * Counted in the coupon callback against the tier at defaultIndex and then copied into
     * cashCount; it is only ever incremented.
     */
    int affordableCount = 0;//可用代金卷个数
    /**
     * Index of the first tier whose money is at least the minimum passed to loadCoins, e.g. tiers
     * 6, 30, 68 with minimum 25 give 1; stays 0 when no tier reaches the minimum.
     */
    int defaultIndex = 0;//默认选项的位置

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The coin request starts here, before the views exist; the minimum tier is 10 unless a
        // coupon argument supplies its minpaymoney, which Integer.parseInt must read as a whole
        // number or it throws.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialCash = (CashBean) getArguments().getSerializable("M_CASH_BEAN");
            if (initialCash != null) {
                loadCoins(Integer.parseInt(initialCash.getMinpaymoney()));
            }else{
                loadCoins(10);
            }
        }else{
            loadCoins(10);
        }
    }

    public static CoinRechargeFragment newInstance(CashBean cashBean) {
        // Stores the coupon, which may be null, under the key onCreate reads; a null coupon makes
        // onCreate fall back to the minimum of 10.
        Bundle bundle = new Bundle();
        bundle.putSerializable("M_CASH_BEAN", cashBean);
        CoinRechargeFragment fragment = new CoinRechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_currency_recharge");
    }

    @Override
    protected void initViews() {

        findView(ResourceUtils.getIdResId("sdk_7477_head_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        ((TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"))).setText(ResourceUtils.getStringResId("sdk7477_currency_recharge"));

        coinGrid = (GridView) findView(ResourceUtils.getIdResId("sdk7477_currency_recharge_grid"));
        coinGrid.setNumColumns(3);
        moneyText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_currency_recharge_money"));
        checkBox = (CheckBox) findView(ResourceUtils.getIdResId("sdk7477_currency_recharge_checkbox"));
        cashText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_currency_recharge_cash"));

        // The adapter is given coinList, the same list loadCoins appends to; the coupon callback
        // calls notifyDataSetChanged after filling it.
        coinAdapter = new CoinAdapter(activity, coinList);
        coinGrid.setAdapter(coinAdapter);
        coinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a tier restores its full price, unchecks the box and recounts the
                // coupons whose minimum payment is at or below this tier's money, e.g. minimums
                // 10, 30, 50 against a 30 tier give 2.
                selectedIndex = position;
                coinAdapter.setSelectedPosition(position);
                moneyText.setText(coinList.get(position).getMoney() + "");

                checkBox.setChecked(false);
                int num = 0;
                // While cashList is still null the catch leaves num at 0; a minpaymoney that is
                // not an integer stops the count where it fails.
                try {
                    for (CashBean cash : cashList) {
                        if (Integer.parseInt(cash.getMinpaymoney()) <= coinList.get(position).getMoney()) {
                            num++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String str = "(" + num + "";
                // cashCount decides whether the coupon text and the checkbox open the coupon list.
                cashCount = num;
                SpannableStringBuilder spannable = new SpannableStringBuilder(str);
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(activity,ResourceUtils.getColorResId("sdk7477_bt_bg_color")));
                spannable.setSpan(span, 1, str.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                cashText.setText(spannable);
            }
        });

        // The coupon text and the checkbox both open CashListFragment for the selected tier with
        // request code 7477, which onActivityResult answers.
        cashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A passed-in coupon allows opening the list even when no coupon fits the current
                // tier.
                if (cashCount > 0 || initialCash != null) {
                    startForResult(CashListFragment.newInstance(coinList.get(selectedIndex)), 7477);
                } else {
                    ToastUtils.showShortToast(activity, "暂无可以使用的代金卷");
                    checkBox.setChecked(false);
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cashCount > 0 || initialCash != null) {
                    startForResult(CashListFragment.newInstance(coinList.get(selectedIndex)), 7477);
                } else {
                    ToastUtils.showShortToast(activity, "暂无可以使用的代金卷");
                    // The click has already toggled the checkbox, so it is unchecked again when
                    // there is nothing to pick.
                    checkBox.setChecked(false);
                }
            }
        });

        findView(ResourceUtils.getIdResId("sdk7477_currency_recharge")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未设置支付密码时先去设置
                if (!SessionManager.getInstance().getUserInfo().getCoin_sec_pwd()) {
                    showFragment(SetPayCodeFragment.newInstance());
                } else {
                    // The role carries server ID "0", an empty server name and the account
                    // username as role name; the order's CP order ID is left empty.
                    GameRoleInfo gameRoleInfo = new GameRoleInfo();
                    gameRoleInfo.setServerID("0");
                    gameRoleInfo.setServerName("");
                    gameRoleInfo.setGameRoleName(SessionManager.getInstance().getUserInfo().getUsername());
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setcPOrderID("");
                    orderInfo.setProductID(coinList.get(selectedIndex).getProduct_id());
                    orderInfo.setProductName(coinList.get(selectedIndex).getName());

                    // The amount is parsed from the displayed price, so it already includes any
                    // coupon deduction, e.g. a 30 tier with a coupon worth 5 shows 25 and orders
                    // 25.0.
                    orderInfo.setAmount(Double.parseDouble(moneyText.getText().toString().trim()));

                    activity.popFragment();
                    // The coupon ticket ID prefers the one picked from the list, then the one
                    // passed in, and is "0" when neither exists.
                    if (selectedCash != null) {
                        showFragment(PayFragment.newInstance(gameRoleInfo, orderInfo, 1, selectedCash.getUserticketid()));
                    } else if (initialCash != null) {
                        showFragment(PayFragment.newInstance(gameRoleInfo, orderInfo, 1, initialCash.getUserticketid()));
                    } else {
                        showFragment(PayFragment.newInstance(gameRoleInfo, orderInfo, 1, "0"));
                    }
                }
            }
        });
    }

    @SuppressLint("")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With result code 7477 the picked coupon is read from FLAG_CASH, its money is subtracted
        // from the tier price, e.g. 30 - 5 shows 25, and the box is checked.
        if (requestCode == 7477 && resultCode == 7477) {
            selectedCash = (CashBean) data.getSerializable("FLAG_CASH");

            if (selectedCash != null) {
                // The span from index 1 to length - 1 colors the coupon name but not the
                // parentheses around it.
                String str = "(" + selectedCash.getName() + ")";
                SpannableStringBuilder spannable = new SpannableStringBuilder(str);
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(activity,ResourceUtils.getColorResId("sdk7477_bt_bg_color")));
                spannable.setSpan(span, 1, str.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                cashText.setText(spannable);

                moneyText.setText(coinList.get(selectedIndex).getMoney() - Integer.parseInt(selectedCash.getMoney()) + "");
                checkBox.setChecked(true);
            }
        }
        //选择不使用代金卷
        if (requestCode == 7477 && data == null) {
            // The coupon count is rebuilt for the current tier, the box is unchecked and the full
            // tier price is shown again.
            int num = 0;
            try {
                for (CashBean cash : cashList) {
                    if (Integer.parseInt(cash.getMinpaymoney()) <= coinList.get(selectedIndex).getMoney()) {
                        num++;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            String str = "(" + num + "";
            cashCount = num;
            SpannableStringBuilder spannable = new SpannableStringBuilder(str);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(activity,ResourceUtils.getColorResId("sdk7477_bt_bg_color")));
            spannable.setSpan(span, 1, str.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            cashText.setText(spannable);

            checkBox.setChecked(false);
            moneyText.setText(coinList.get(selectedIndex).getMoney() + "");
        }
    }

    /**
     * money is the minimum tier value used to choose defaultIndex. The coupon request runs only
     * inside the coin success callback, so a failed coin request leaves the grid empty and
     * cashList null, and nothing is shown for that error.
     */
    private void loadCoins(final int money) {
        ServerApi.getInstance().getCoinList(activity, new ResponseListener<List<CoinBean>>() {
            @Override
            public void onSuccess(List<CoinBean> t) {
                // Tiers are appended here directly, while the adapter refresh waits for the posted
                // runnable after the coupons arrive.
                coinList.addAll(t);
                //刷新默认选项
                for (int i = 0; i < t.size(); i++) {
                    if (t.get(i).getMoney() >= money) {
                        defaultIndex = i;
                        break;
                    }
                }
                ServerApi.getInstance().getCouponList(activity, new ResponseListener<List<CashBean>>() {
                    @Override
                    public void onSuccess(List<CashBean> t) {
                        cashList = t;
                        // With no tiers defaultIndex would be out of range, so no coupon is
                        // counted.
                        if (coinList.size() > 0) {
                            for (CashBean cash : cashList) {
                                if (Integer.parseInt(cash.getMinpaymoney()) <= coinList.get(defaultIndex).getMoney()) {
                                    affordableCount++;
                                }
                            }
                        }
                        // View changes are queued with post after both lists are stored, rather
                        // than made in the callback itself.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                String str = "(" + affordableCount + "";
                                cashCount = affordableCount;
                                SpannableStringBuilder spannable = new SpannableStringBuilder(str);
                                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(activity,ResourceUtils.getColorResId("sdk7477_bt_bg_color")));
                                spannable.setSpan(span, 1, str.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                cashText.setText(spannable);
                                // The default tier becomes the selection so the pay button and the
                                // coupon list use it before any grid click.
                                selectedIndex = defaultIndex;
                                coinAdapter.setSelectedPosition(selectedIndex);
                                moneyText.setText(coinList.get(defaultIndex).getMoney() + "");
                                coinAdapter.notifyDataSetChanged();

                                // A passed-in coupon then replaces the count with its name and
                                // deducts its money from the default tier, e.g. tier 30 and coupon
                                // money 10 show 20, with the box checked; selectedCash stays null,
                                // so the pay button uses this coupon's ticket ID.
                                if (initialCash != null) {
                                    String initialCashText = "(" + initialCash.getName() + ")";
                                    SpannableStringBuilder initialCashSpannable = new SpannableStringBuilder(initialCashText);
                                    ForegroundColorSpan initialCashSpan = new ForegroundColorSpan(ContextCompat.getColor(activity,ResourceUtils.getColorResId("sdk7477_bt_bg_color")));
                                    initialCashSpannable.setSpan(initialCashSpan, 1, initialCashText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    cashText.setText(initialCashSpannable);

                                    moneyText.setText(coinList.get(selectedIndex).getMoney() - Integer.parseInt(initialCash.getMoney()) + "");
                                    checkBox.setChecked(true);

                                    coinAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final String msg) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // With cashCount at 0 only a passed-in coupon lets the coupon list
                                // open.
                                cashCount = 0;
                                SpannableStringBuilder spannable = new SpannableStringBuilder("");
                                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(activity,ResourceUtils.getColorResId("sdk7477_bt_bg_color")));
                                spannable.setSpan(span, 1,5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                cashText.setText(spannable);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
}
