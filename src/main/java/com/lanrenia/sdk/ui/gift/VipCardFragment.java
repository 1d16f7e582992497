/*
 * Lists VIP gift cards and lets the user claim one whose status is 0. initViews connects the
 * adapter's click listener and starts loadCards. claimVip shows a loading state and calls
 * ServerApi.getCardVip with the card id and "vip". On success it shows the returned code and tells
 * the parent GiftBagFragment, which reloads the claimed-cards tab. View updates from server
 * callbacks are wrapped in post.
 */
package com.lanrenia.sdk.ui.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.CardBean;
import com.lanrenia.sdk.ui.adapter.GiftAdapter;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

public class VipCardFragment extends BaseFragment {

    private ListView listView;
    private GiftAdapter adapter;
    private TextView emptyView;
    /**
     * Backing list for the adapter; loadCards only adds to it.
     */
    private List<CardBean> cards;

    @Override
    protected void initViews() {
        cards = new ArrayList<>();
        emptyView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        listView = (ListView) findView(ResourceUtils.getIdResId("sdk7477_list_view"));
        // 292: adapter type for VIP cards
        adapter = new GiftAdapter(cards, activity, 292);
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        adapter.setOnGiftClickListener(new GiftAdapter.GiftClickListener() {

            @Override
            public void onGiftGet(int position) {
                CardBean card = (CardBean) adapter.getItem(position);
                // Only a card with status 0 is sent to claimVip. Any other status shows a long
                // toast and makes no request.
                if (card.getStatus() == 0) {
                    claimVip(card);
                } else {
                    ToastUtils.showLongToast(activity, "已领取过");
                }
            }

        });
        loadCards(page);
    }

    public static VipCardFragment newInstance() {
        final Bundle args = new Bundle();
        final VipCardFragment f = new VipCardFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Initialized at construction, so initViews passes 1 to loadCards.
     */
    private int page = 1;

    private void claimVip(final CardBean card) {
        // Dismissed in both callbacks, so the loading state clears whichever callback runs.
        showLoading();
        ServerApi.getInstance().getCardVip(activity, SessionManager.getInstance().getToken(), card.getCard_id(), "vip", new ResponseListener<CardBean>() {
            @Override
            public void onSuccess(final CardBean cardBean) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                        DialogManager.getInstance().showGiftCode(activity, cardBean.getCard_num());
                        // The parent is cast to GiftBagFragment and receives the tapped card; when
                        // there is no parent, the reload step is skipped.
                        GiftBagFragment giftBag = (GiftBagFragment) getParentFragment();
                        if (giftBag != null) {
                            giftBag.onCardClaimed(card);
                        }
                    }

                });
            }

            @Override
            public void onError(final String msg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                        dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * Requests the VIP card list with the session token. The method is private, so within the code
     * shown only initViews triggers it.
     */
    private void loadCards(int pageNo) {
        ServerApi.getInstance().getCardVipList(activity, SessionManager.getInstance().getToken(), new ResponseListener<List<CardBean>>() {

            @Override
            public void onError(String msg) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        // On failure the empty view is shown only when the list is still empty.
                        if (cards.size() <= 0)
                            emptyView.setVisibility(View.VISIBLE);
                    }

                });
            }

            @Override
            public void onSuccess(final List<CardBean> loadedCards) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        // New cards are appended. A null result adds nothing, but the adapter is
                        // still notified and the empty view is set from the current size.
                        if (loadedCards != null)
                            cards.addAll(loadedCards);
                        adapter.notifyDataSetChanged();
                        if (cards.isEmpty())
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);
                    }

                });
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_list");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
