/*
 * Ends the list's load-more state after a failed page request, leaving page and currencyList
 * unchanged.
 */
package com.lanrenia.sdk.ui.currency;

class PurchasedLoadError implements Runnable {
    final PurchasedLoadCallback callback;

    public void run() {
        this.callback.fragment.listView.onLoadComplete();
    }

    PurchasedLoadError(PurchasedLoadCallback callback) {
        this.callback = callback;
    }
}
