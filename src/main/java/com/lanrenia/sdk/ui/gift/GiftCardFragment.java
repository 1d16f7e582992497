/*
 * Lists the gift cards the user can claim and lets a row's claim action fetch a code from the
 * server. initViews connects the adapter's GiftClickListener to claimCard and starts loadCards.
 * claimCard shows a loading state and calls ServerApi.getCard. On success it shows the returned
 * code and tells the parent GiftBagFragment, which reloads its claimed-cards tab. Server callbacks
 * touch views only inside post.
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
import com.lanrenia.sdk.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

public class GiftCardFragment extends BaseFragment {

    private ListView listView;
    private GiftAdapter adapter;
    private TextView emptyView;
    /**
     * Backing list for the adapter. loadCards only adds to it and never clears it.
     */
    private List<CardBean> cards;

    public static GiftCardFragment newInstance() {
        final Bundle args = new Bundle();
        final GiftCardFragment f = new GiftCardFragment();
        f.setArguments(args);
        return f;
    }

    private int page = 1;

    @Override
    protected void initViews() {
        cards = new ArrayList<>();
        listView = (ListView) findView(ResourceUtils.getIdResId("sdk7477_list_view"));
        emptyView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        // 290: adapter type for ordinary gift cards
        adapter = new GiftAdapter(cards, activity, 290);
        listView.setAdapter(adapter);
        adapter.setOnGiftClickListener(new GiftAdapter.GiftClickListener() {

            @Override
            public void onGiftGet(int position) {
                // The adapter item at the tapped position is cast to CardBean before being
                // claimed.
                claimCard((CardBean) adapter.getItem(position));
            }

        });
        emptyView.setVisibility(View.GONE);
        loadCards(page);

    }

    private void claimCard(final CardBean card) {
        // The loading state shown here is dismissed in both callbacks: on success before the code
        // dialog, and on error after the toast.
        showLoading();
        // An empty string goes where VipCardFragment passes "vip".
        ServerApi.getInstance().getCard(activity, SessionManager.getInstance().getToken(), card.getCard_id(), "", new ResponseListener<CardBean>() {
            @Override
            public void onSuccess(final CardBean cardBean) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                        // The code shown comes from the card the server returned, while the parent
                        // receives the card that was tapped.
                        DialogManager.getInstance().showGiftCode(activity, cardBean.getCard_num());
                        // The parent is cast to GiftBagFragment; when there is no parent, the
                        // reload step is skipped.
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

    public void loadCards(int pageNo) {
        ServerApi.getInstance().getCardList(activity, SessionManager.getInstance().getToken(), new ResponseListener<List<CardBean>>() {

            @Override
            public void onError(String msg) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        // A failed load shows the empty view only when no cards were loaded
                        // before.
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
                        // Results are appended to the cards already held. The adapter is notified
                        // and the empty view is recomputed even when the result is null.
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

}
