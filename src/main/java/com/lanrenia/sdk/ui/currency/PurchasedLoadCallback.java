/*
 * Receives the result of one load-more request for the purchased list and posts the matching
 * runnable through the fragment. It keeps the requested page number so the success runnable can
 * record it.
 */
package com.lanrenia.sdk.ui.currency;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.net.bean.CurrencyBean;

import java.util.List;

class PurchasedLoadCallback implements ResponseListener<List<CurrencyBean>> {
    final PurchasedCurrencyFragment fragment;
    /**
     * The page this request asked for; it becomes the fragment's page only on success.
     */
    final int nextPage;

    @Override
    public void onSuccess(final List<CurrencyBean> list) {
        this.fragment.post(new PurchasedLoadSuccess(this, list));
    }

    @Override
    public void onError(String error) {
        this.fragment.post(new PurchasedLoadError(this));
    }

    PurchasedLoadCallback(PurchasedCurrencyFragment fragment, int newPage) {
        this.fragment = fragment;
        this.nextPage = newPage;
    }
}
