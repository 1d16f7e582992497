/*
 * Applies a later page that loaded successfully to the unpurchased fragment. It records the page
 * number, appends the beans after marking them not purchased, refreshes the adapter and ends the
 * list's load-more state.
 */
package com.lanrenia.sdk.ui.currency;

import android.widget.ListView;

import java.util.List;

class UnpurchasedLoadSuccess implements Runnable {
    final UnpurchasedLoadCallback callback;
    final List list;

    public void run() {
        this.callback.fragment.page = this.callback.nextPage;
        this.callback.fragment.currencyList.addAll(this.callback.fragment.markUnpurchased(this.list));
        this.callback.fragment.adapter.notifyDataSetChanged();
        // With always-scroll transcript mode and stacking from the bottom, ListView keeps the view
        // at the end of the list as rows are added.
        this.callback.fragment.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        this.callback.fragment.listView.setStackFromBottom(true);
        this.callback.fragment.listView.onLoadComplete();
    }

    UnpurchasedLoadSuccess(UnpurchasedLoadCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }
}
