/*
 * Hosts two tab fragments, purchased and unpurchased coin records, under a radio group, and shows
 * the user's coin balance above them. When no PurchasedCurrencyFragment is attached yet,
 * onActivityCreated creates both tabs and adds them to the container. When one is already
 * attached, it takes both back from the fragment manager, so the existing instances are reused.
 * The radio group swaps the visible tab through switchFragment, and currentTab remembers which one
 * was shown last. The balance label is first set to its bare prefix and then filled in by
 * loadCoinBalance.
 */
package com.lanrenia.sdk.ui.currency;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.MobileCoinBean;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.base.fragment.tab.core.support.app.TabFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class CurrencySwitchFragment extends BaseFragment {
    private RadioGroup tabGroup;
    private TextView currencyNumText;
    /**
     * Index 0 is the purchased tab and index 1 the unpurchased one; the radio listener and
     * onActivityCreated both rely on this order.
     */
    private TabFragment[] tabs = new TabFragment[2];
    private TabFragment currentTab=tabs[1];

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An attached purchased tab means this fragment's children already exist, so no second
        // pair is created and added.
        TabFragment fragment = findFragment(PurchasedCurrencyFragment.class);
        if (fragment == null) {
            tabs[0] = PurchasedCurrencyFragment.newInstance();
            tabs[1] = UnpurchasedCurrencyFragment.newInstance();
            // Both tabs go to showFragments in one call, together with the container id and index
            // 0.
            showFragments(ResourceUtils.getIdResId("container"), 0, tabs[0], tabs[1]);
        } else {
            tabs[0] = fragment;
            tabs[1] = findFragment(UnpurchasedCurrencyFragment.class);
        }
    }

    public static CurrencySwitchFragment newInstance() {
        Bundle args = new Bundle();
        CurrencySwitchFragment fragment = new CurrencySwitchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_currency_list");
    }

    @Override
    protected void initViews() {
        findView(ResourceUtils.getIdResId("close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.close();
            }
        });
        tabGroup = (RadioGroup) findView(ResourceUtils.getIdResId("group"));
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the purchase button's id selects tabs[0]; any other checked id selects
                // tabs[1]. currentTab is updated after the call, so switchFragment receives the
                // tab being left.
                if (checkedId == ResourceUtils.getIdResId("purchase")) {
                    switchFragment(tabs[0], currentTab);
                    currentTab = tabs[0];
                } else {
                    switchFragment(tabs[1], currentTab);
                    currentTab = tabs[1];
                }
            }
        });
        currencyNumText = (TextView) findView(ResourceUtils.getIdResId("currency_num"));
        // The prefix is shown at once. If the balance request fails, the label stays without a
        // number, since onError does nothing.
        currencyNumText.setText("手游币:");
        loadCoinBalance();
    }

    private void loadCoinBalance() {
        ServerApi.getInstance().getHandCoin(activity, new ResponseListener<MobileCoinBean>() {
            @Override
            public void onSuccess(final MobileCoinBean coin) {
                post(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Replaces the whole label with the prefix followed by the returned coin
                        // amount.
                        currencyNumText.setText("手游币:" + coin.getCoin_money());
                    }
                });
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
