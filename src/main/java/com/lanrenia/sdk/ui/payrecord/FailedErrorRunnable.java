/*
 * Posted when a failed-payments load-more request errors; it only calls onLoadComplete, leaving
 * page and records untouched.
 */
package com.lanrenia.sdk.ui.payrecord;

class FailedErrorRunnable implements Runnable {
  final FailedPageCallback callback;

  FailedErrorRunnable(FailedPageCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.fragment.listView.onLoadComplete();
  }
}
