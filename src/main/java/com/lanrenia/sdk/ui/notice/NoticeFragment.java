/*
 * Shows the bulletin list held by BulletinManager and opens a notice's detail when a row is
 * tapped. initViews builds the header and an adapter over BulletinManager's list, then loadNotices
 * fetches bulletins only when that list is null or empty. A tap requests the detail from ServerApi
 * and shows it in a dialog. It then marks the adapter item read and adds its msg_id to the read
 * ids kept in PrefsUtils.
 */
package com.lanrenia.sdk.ui.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.BulletinManager;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.ui.adapter.NoticeAdapter;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.ToastUtils;
import com.lanrenia.sdk.widget.dialog.DialogManager;

public class NoticeFragment extends BaseFragment {

    private ListView listView;
    private NoticeAdapter adapter;
    /**
     * Shown when loading fails or when the bulletin list is empty.
     */
    View emptyView;

    @Override
    protected void initViews() {
        titleView = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        emptyView = findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        titleView.setText(ResourceUtils.getStringResId("sdk7477_notice"));
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing goes through onBackPressed, so the activity's back handling decides what
                // happens.
                activity.onBackPressed();
            }

        });
        emptyView.setVisibility(View.GONE);
        listView = (ListView) findView(ResourceUtils.getIdResId("sdk7477_list_view"));

        // The adapter receives BulletinManager's list at creation, and loadNotices later refreshes
        // it only with notifyDataSetChanged.
        adapter = new NoticeAdapter(BulletinManager.getInstance().getBulletins(), activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The message id comes from BulletinManager's list, while the read flag below is
                // set through the adapter item at the same position.
                ServerApi.getInstance().getBulletinDetail(getContext(), SessionManager.getInstance().getToken(),
                        BulletinManager.getInstance().getBulletins().get(position).getMsg_id(), new ResponseListener<BulletinBean>() {

                            @Override
                            public void onSuccess(final BulletinBean bulletinBean) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs only after the detail request succeeds, so a failed
                                        // request leaves the row unread and stores nothing.
                                        DialogManager.getInstance().showNotice(activity, bulletinBean);
                                        ((BulletinBean) adapter.getItem(position)).setHas_read("1");
                                        // read notice ids are kept as one string joined by "&&&"
                                        String readNoticeIds = PrefsUtils.getString(activity, "NOTICE_READED_IDS", "");
                                        // The first id is stored alone and later ones follow the
                                        // separator, so ids 12 then 15 give "12&&&15". Tapping the
                                        // same notice again appends its id again.
                                        PrefsUtils.putString(activity, "NOTICE_READED_IDS",
                                                TextUtils.isEmpty(readNoticeIds) ? ((BulletinBean) adapter.getItem(position)).getMsg_id() : readNoticeIds + "&&&" +
                                                        ((BulletinBean) adapter.getItem(position)).getMsg_id());
                                        // Notified last so that the row redraws with the read flag
                                        // just set.
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onError(String msg) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // On failure only a short toast appears; the read flag and
                                        // stored ids are left unchanged.
                                        ToastUtils.showShortToast(getContext(), "公告获取失败");
                                    }
                                });
                            }

                        });
            }
        });

        loadNotices();
    }

    public static NoticeFragment newInstance() {
        final Bundle args = new Bundle();
        final NoticeFragment f = new NoticeFragment();
        f.setArguments(args);
        return f;
    }

    private void loadNotices() {
        // Bulletins are loaded only when the manager has none; otherwise the list already held is
        // shown without a request.
        if (BulletinManager.getInstance().getBulletins() == null || BulletinManager.getInstance().getBulletins().isEmpty()) {
            BulletinManager.getInstance().loadBulletins(getContext(), new BulletinManager.LoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError() {
                    // A failed load clears any loading state and shows the empty view.
                    dismissLoading();
                    emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    // The adapter is refreshed before the empty view is set from whether the
                    // loaded list is empty.
                    adapter.notifyDataSetChanged();
                    dismissLoading();
                    if (BulletinManager.getInstance().getBulletins() == null || BulletinManager.getInstance().getBulletins().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            });
        }else {
            // The list already holds bulletins here, so the empty view is hidden and the rows are
            // redrawn.
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_notice");
    }

}
