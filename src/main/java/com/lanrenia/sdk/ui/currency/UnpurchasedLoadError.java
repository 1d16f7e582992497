/*
 * Ends the list's load-more state after a failed page request for unpurchased records, leaving
 * page and currencyList unchanged.
 */
package com.lanrenia.sdk.ui.currency;

class UnpurchasedLoadError implements Runnable {
    final UnpurchasedLoadCallback callback;

    public void run() {
        this.callback.fragment.listView.onLoadComplete();
    }

    UnpurchasedLoadError(UnpurchasedLoadCallback callback) {
        this.callback = callback;
    }
}
