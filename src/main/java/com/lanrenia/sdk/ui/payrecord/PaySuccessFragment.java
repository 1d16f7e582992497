/*
 * Shows the paged list of successful payments (record type 1). initViews builds a records list
 * shared by reference with the adapter and requests page 1 via loadPage. onLoadMore requests the
 * next page through SuccessPageCallback, whose posted runnables append to the same list and
 * advance page. markAsPaid flags each incoming record as paid.
 */
package com.lanrenia.sdk.ui.payrecord;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.PayRecordDetailBean;
import com.lanrenia.sdk.ui.adapter.PayRecordAdapter;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.widget.LoadListView;

import java.util.ArrayList;
import java.util.List;

public class PaySuccessFragment extends BaseFragment implements LoadListView.OnLoadMoreListener{

    PayRecordAdapter adapter;
    LoadListView listView;
    private TextView emptyView;

    List<PayRecordDetailBean> records;
    /**
     * The last page appended; SuccessAppendRunnable moves it forward, so page 2 here makes the
     * next scroll ask for 3.
     */
    int page = 1;

    @Override
    public void onLoadMore() {
        int nextPage = page + 1;
        // record type 1: successful payments
        ServerApi.getInstance().getPayLog(activity, 1, nextPage, new SuccessPageCallback(this,nextPage));
    }

    public static PaySuccessFragment newInstance() {
        Bundle args = new Bundle();
        PaySuccessFragment fragment = new PaySuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_list2");
    }

    @Override
    protected void initViews() {
        // Rebuilt on each view creation; an existing adapter is pointed at it so both hold the
        // same list object.
        records = new ArrayList<>();
        page = 1;
        listView = (LoadListView) this.findView(ResourceUtils.getIdResId("sdk7477_list_view"));
        emptyView = (TextView) this.findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        listView.setOnLoadMoreListener(this);

        if(adapter == null){
            adapter = new PayRecordAdapter(records,activity);
        }else {
            adapter.setItems(records);
        }
        listView.setAdapter(adapter);

        // page was just reset to 1, so this loads the first page; loadPage itself never updates
        // the page field.
        loadPage(page);
    }

    /**
     * Mutates each bean in place and returns them in a new list, keeping their order.
     */
    List<PayRecordDetailBean> markAsPaid(List<PayRecordDetailBean> list){
        List<PayRecordDetailBean> result=new ArrayList<>();
        for (PayRecordDetailBean b:list){
            b.setPaySuccess(true);
            result.add(b);
        }
        return result;
    }

    private void loadPage(final int page){
        ServerApi.getInstance().getPayLog(activity, 1, page, new ResponseListener<List<PayRecordDetailBean>>() {
            @Override
            public void onError(String msg) {
                PaySuccessFragment.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The empty view is shown only when no records were loaded before the
                        // error.
                        if (records.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            @Override
            public void onSuccess(final List<PayRecordDetailBean> list) {
                PaySuccessFragment.this.post(new Runnable() {
                    @Override
                    public void run() {
                        records.addAll(markAsPaid(list));
                        adapter.notifyDataSetChanged();
                        if (!records.isEmpty()) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }
}
