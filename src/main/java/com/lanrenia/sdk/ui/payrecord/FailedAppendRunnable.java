/*
 * Posted by FailedPageCallback when a later page of failed payments arrives; it appends that page
 * to the fragment's shared records list and refreshes the list.
 */
package com.lanrenia.sdk.ui.payrecord;

import android.widget.ListView;

import com.lanrenia.sdk.net.bean.PayRecordDetailBean;

import java.util.List;

class FailedAppendRunnable implements Runnable {
  final FailedPageCallback callback;
  final List<PayRecordDetailBean> list;

  FailedAppendRunnable(FailedPageCallback callback, List<PayRecordDetailBean> list) {
    this.callback = callback;
    this.list = list;
  }

  @Override
  public void run() {
    // The page counter moves only here, so after an error the next scroll asks for the same page
    // again.
    callback.fragment.page = callback.page;
    callback.fragment.records.addAll(callback.fragment.markAsFailed(list));
    callback.fragment.adapter.notifyDataSetChanged();
    callback.fragment.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    callback.fragment.listView.setStackFromBottom(true);
    callback.fragment.listView.onLoadComplete();
  }
}
