/*
 * Shows the paged list of failed payments (record type 2). initViews builds a records list shared
 * by reference with the adapter and loads page 1. Later pages come through onLoadMore and
 * FailedPageCallback, which append to that list and advance page. A row's feedback action opens
 * the customer-service web page.
 */
package com.lanrenia.sdk.ui.payrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.net.bean.PayRecordDetailBean;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.adapter.PayRecordAdapter;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.widget.LoadListView;

import java.util.ArrayList;
import java.util.List;

public class PayFailedFragment extends BaseFragment implements LoadListView.OnLoadMoreListener{

    /**
     * Kept across view rebuilds; initViews points it at the new records list instead of creating
     * another.
     */
    PayRecordAdapter adapter;
    LoadListView listView;
    private TextView emptyView;

    List<PayRecordDetailBean> records;
    /**
     * The last page appended; 1 after the first load. For example, page 3 makes the next scroll
     * request page 4.
     */
    int page = 1;

    public static PayFailedFragment newInstance() {
        Bundle args = new Bundle();
        PayFailedFragment fragment = new PayFailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadMore() {
        // Page is not advanced here; FailedAppendRunnable sets it only after this page arrives.
        int nextPage = page + 1;
        // record type 2: failed payments
        ServerApi.getInstance().getPayLog(activity, 2,nextPage, new FailedPageCallback(this,nextPage));
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_list2");
    }

    @Override
    protected void initViews() {
        // A new list on each view build, so earlier rows are dropped and page restarts at 1.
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
        adapter.setOnFeedbackListener(new PayRecordAdapter.FeedbackListener() {
            @Override
            public void onFeedback(int position) {
                // Feedback on any row opens SDKActivity hosting the web fragment at the app's
                // kf_url, full screen and not cancelable.
                Intent intent = new Intent(activity,SDKActivity.class);
                intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                intent.putExtra("KEY_CANCELABLE",false);
                intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");

                Bundle bundle = new Bundle();
                bundle.putString("KEY_FRAGMENT_WEB_URL", SessionManager.getInstance().getAppInfo().getKf_url());
                bundle.putString("KEY_FRAGMENT_WEB_TITLE","客服中心");

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        loadFirstPage();
    }

    /**
     * Sets paySuccess false on each bean in place and returns them in a new list in the same
     * order; a null list throws NullPointerException in the loop.
     */
    List<PayRecordDetailBean> markAsFailed(List<PayRecordDetailBean> list){
        List<PayRecordDetailBean> result=new ArrayList<>();
        for (PayRecordDetailBean b:list){
            b.setPaySuccess(false);
            result.add(b);
        }
        return result;
    }

    private void loadFirstPage() {
        ServerApi.getInstance().getPayLog(activity, 2, 1, new ResponseListener<List<PayRecordDetailBean>>() {
            @Override
            public void onError(String msg) {
                PayFailedFragment.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The empty view appears only if nothing has loaded yet; the error message
                        // is not shown.
                        if (records.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            @Override
            public void onSuccess(final List<PayRecordDetailBean> list) {
                PayFailedFragment.this.post(new Runnable() {
                    @Override
                    public void run() {
                        records.addAll(markAsFailed(list));
                        adapter.notifyDataSetChanged();
                        // An empty first page leaves the empty view at whatever visibility the
                        // layout gave it.
                        if (!records.isEmpty()) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

}
