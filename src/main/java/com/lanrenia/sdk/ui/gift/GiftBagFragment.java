/*
 * Hosts the gift-bag screen: a header with a title and a close button, a RadioGroup of three tabs,
 * and three child fragments for ordinary, VIP and claimed cards held in gifts. onActivityCreated
 * creates or finds the children, and the radio listener swaps the visible one through
 * switchFragment. onCardClaimed lets a child that has just claimed a card make the claimed-cards
 * tab reload.
 */
package com.lanrenia.sdk.ui.gift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenia.sdk.net.bean.CardBean;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.base.fragment.tab.core.support.app.TabFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class GiftBagFragment extends BaseFragment {

    private RadioGroup giftGroup;
    /**
     * Index 0 holds GiftCardFragment, 1 holds VipCardFragment and 2 holds ExchangeFragment. Both
     * the radio listener and onActivityCreated rely on this order.
     */
    private TabFragment[] gifts = new TabFragment[3];

    @Override
    protected void initViews() {
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        titleView.setText(ResourceUtils.getStringResId("sdk7477_gift_bag"));
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.close();
            }

        });
        giftGroup = (RadioGroup) findView(ResourceUtils.getIdResId("sdk7477_gift_group"));
        giftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any checked id other than the two named buttons selects the claimed-cards tab.
                // switchFragment receives the old selectedTab before it is overwritten, so each
                // assignment must follow its call.
                if (checkedId == ResourceUtils.getIdResId("sdk7477_gift_gift")) {
                    switchFragment(gifts[0], selectedTab);
                    selectedTab = gifts[0];
                } else if (checkedId == ResourceUtils.getIdResId("sdk7477_gift_gift_vip")) {
                    switchFragment(gifts[1], selectedTab);
                    selectedTab = gifts[1];
                } else {
                    switchFragment(gifts[2], selectedTab);
                    selectedTab = gifts[2];
                }
            }

        });
    }

    private TabFragment selectedTab = gifts[1];

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If a GiftCardFragment is already found, all three children are looked up instead of
        // being created and shown a second time.
        TabFragment old = findFragment(GiftCardFragment.class);
        if (old == null) {
            gifts[0] = GiftCardFragment.newInstance();
            gifts[1] = VipCardFragment.newInstance();
            gifts[2] = ExchangeFragment.newInstance();
            int containerId = ResourceUtils.getIdResId("sdk7477_gift_container");
            showFragments(containerId, 0, gifts[0], gifts[1], gifts[2]);
        } else {
            gifts[0] = old;
            gifts[1] = findFragment(VipCardFragment.class);
            gifts[2] = findFragment(ExchangeFragment.class);
        }
    }

    public static GiftBagFragment newInstance() {
        final Bundle args = new Bundle();
        final GiftBagFragment f = new GiftBagFragment();
        f.setArguments(args);
        return f;
    }

    public void onCardClaimed(CardBean card) {
        // Reloads the claimed-cards tab from page 1. ExchangeFragment replaces its list on
        // success, so the reload shows the server's current claimed cards.
        findFragment(ExchangeFragment.class).loadCards(1);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_gift_bag");
    }

}
