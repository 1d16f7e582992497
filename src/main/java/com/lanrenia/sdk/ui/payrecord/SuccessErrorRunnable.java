/*
 * Posted when a successful-payments load-more request errors; it only calls onLoadComplete,
 * leaving page and records untouched.
 */
package com.lanrenia.sdk.ui.payrecord;

class SuccessErrorRunnable implements Runnable {
  final SuccessPageCallback callback;

  SuccessErrorRunnable(SuccessPageCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.fragment.listView.onLoadComplete();
  }
}
