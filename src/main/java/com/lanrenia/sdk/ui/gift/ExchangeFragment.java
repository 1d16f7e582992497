/*
 * Lists the cards the user has already claimed, fetched from ServerApi.getCardLog with the session
 * token, and shows a card's code in a dialog when its row is tapped. initViews builds the views
 * and the adapter over cards, then calls loadCards. The server callbacks update cards, the adapter
 * and the empty view inside post. GiftBagFragment calls loadCards(1) again after another tab
 * claims a card.
 */
package com.lanrenia.sdk.ui.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class ExchangeFragment extends BaseFragment {

    private ListView listView;
    private GiftAdapter adapter;
    private TextView emptyView;
    /**
     * Backing list shared by the adapter and the row click handler. loadCards changes it only
     * through clear and addAll, so it stays the same object.
     */
    private List<CardBean> cards;

    @Override
    protected void initViews() {
        cards = new ArrayList<>();
        emptyView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        listView = (ListView) findView(ResourceUtils.getIdResId("sdk7477_list_view"));
        // 291: adapter type for claimed cards
        adapter = new GiftAdapter(cards, activity, 291);
        listView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the card straight from cards by row position, so cards must match what the
                // list shows.
                DialogManager.getInstance().showGiftCode(activity, cards.get(position).getCard_num());
            }
        });
        loadCards(page);
    }

    public static ExchangeFragment newInstance() {
        final Bundle args = new Bundle();
        final ExchangeFragment f = new ExchangeFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Field initializers run at construction, so page is already 1 when initViews passes it to
     * loadCards, even though it is declared further down.
     */
    private int page = 1;

    public void loadCards(int pageNo) {
        ServerApi.getInstance().getCardLog(activity, SessionManager.getInstance().getToken(), pageNo, new ResponseListener<List<CardBean>>() {

            @Override
            public void onError(String msg) {
                post(new Runnable() {

                    @Override
                    public void run() {
                        // On failure the empty view appears only if nothing was loaded earlier, so
                        // rows from a previous successful load stay on screen.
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
                        // A null result leaves the list and the empty view as they were. Otherwise
                        // the list is replaced rather than appended to, so a reload of page 1
                        // shows only what the server returned.
                        if (loadedCards != null) {
                            cards.clear();
                            cards.addAll(loadedCards);
                            adapter.notifyDataSetChanged();
                            if (cards.isEmpty()) emptyView.setVisibility(View.VISIBLE);
                            else emptyView.setVisibility(View.GONE);
                        }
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
