/*
 * Shows a paged list of coin records fetched with getHandCoinLog using type 2, each marked as not
 * purchased before it is added. initViews resets the list and the page, then requests page 1
 * through loadCurrencies, whose handlers update currencyList, the adapter and the empty view.
 * Later pages come through onLoadMore, which hands the response to UnpurchasedLoadCallback. Its
 * runnables reach back into this fragment's package-level fields and call markUnpurchased. page
 * moves forward only when a later page arrives, so a failed page is requested again on the next
 * load-more.
 */
package com.lanrenia.sdk.ui.currency;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.CurrencyBean;
import com.lanrenia.sdk.ui.adapter.CurrencyAdapter;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.widget.LoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 未购买
 */
public class UnpurchasedCurrencyFragment extends BaseFragment implements LoadListView.OnLoadMoreListener {
    /**
     * Package-private, like currencyList, page and adapter, because UnpurchasedLoadSuccess and
     * UnpurchasedLoadError read and update them directly.
     */
    LoadListView listView;
    private TextView emptyView;
    List<CurrencyBean> currencyList;
    /**
     * Number of the last page loaded successfully; the next load-more asks for page + 1.
     */
    int page = 1;
    CurrencyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_list2");
    }


    public static UnpurchasedCurrencyFragment newInstance() {
        Bundle args = new Bundle();
        UnpurchasedCurrencyFragment fragment = new UnpurchasedCurrencyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadMore() {
        // page itself is not changed here; UnpurchasedLoadSuccess sets it to newPage. For example,
        // page 3 requests page 4, and page becomes 4 only on success.
        int newPage = page + 1;
        ServerApi.getInstance().getHandCoinLog(activity, 2, newPage, new UnpurchasedLoadCallback(this, newPage));
    }

    @Override
    protected void initViews() {
        // A fresh list is created each time the views are built, and a kept adapter is repointed
        // at it. Paging starts again at page 1, which loadCurrencies then loads.
        currencyList = new ArrayList<>();
        page = 1;
        listView = (LoadListView) findView(ResourceUtils.getIdResId("sdk7477_list_view"));
        emptyView = (TextView) findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        listView.setOnLoadMoreListener(this);
        if (adapter == null) {
            adapter = new CurrencyAdapter(currencyList, activity);
        } else {
            adapter.setItems(currencyList);
        }
        listView.setAdapter(adapter);
        loadCurrencies(page);
    }

    /**
     * Clears the purchased flag on each bean in place and returns a new list that holds the same
     * beans; an empty input gives an empty list.
     */
    List<CurrencyBean> markUnpurchased(List<CurrencyBean> data) {
        List<CurrencyBean> list = new ArrayList<>();
        for (CurrencyBean bean : data) {
            bean.setIfPurchase(false);
            list.add(bean);
        }
        return list;
    }

    private void loadCurrencies(int newPage) {
        ServerApi.getInstance().getHandCoinLog(activity, 2, newPage, new ResponseListener<List<CurrencyBean>>() {
            @Override
            public void onSuccess(final List<CurrencyBean> responseEntity) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Appends instead of replacing, so this first page is added to the list
                        // initViews just created empty.
                        currencyList.addAll(markUnpurchased(responseEntity));
                        adapter.notifyDataSetChanged();
                        // The empty view is only hidden here, never shown, so an empty first page
                        // leaves it as it was.
                        if (!currencyList.isEmpty()) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // An error shows the empty view only when nothing has been loaded yet;
                        // rows already loaded stay visible.
                        if (currencyList.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }
}
