/*
 * Receives one load-more response for the successful-payments tab and posts SuccessAppendRunnable
 * or SuccessErrorRunnable through the fragment, so the list changes inside the posted task.
 */
package com.lanrenia.sdk.ui.payrecord;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.net.bean.PayRecordDetailBean;

import java.util.List;

class SuccessPageCallback implements ResponseListener<List<PayRecordDetailBean>> {
  final PaySuccessFragment fragment;
  /**
   * The page this request asked for; it becomes fragment.page only once the response succeeds.
   */
  final int page;

  SuccessPageCallback(PaySuccessFragment fragment, int page) {
    this.fragment = fragment;
    this.page = page;
  }

  @Override
  public void onError(String msg) {
    fragment.post(new SuccessErrorRunnable(this));
  }

  @Override
  public void onSuccess(final List<PayRecordDetailBean> list) {
    fragment.post(new SuccessAppendRunnable(this, list));
  }
}
