/*
 * Lists the cash tickets held by BulletinManager and handles a tap on one in one of two ways,
 * chosen by whether a CoinBean came in the arguments. With a CoinBean the screen works as a
 * picker. A ticket whose minimum payment the amount meets is returned through setResult and the
 * screen closes; any other ticket gets a toast. Without a CoinBean, a tap opens
 * CoinRechargeFragment for that ticket. In both cases the ticket's id is appended to a stored read
 * list and its isRead flag is set. refreshList fetches tickets when BulletinManager has none, then
 * keeps the empty view and adapter in step with that shared list.
 */
package com.lanrenia.sdk.ui.cash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.helper.BulletinManager;
import com.lanrenia.sdk.net.bean.CoinBean;
import com.lanrenia.sdk.ui.adapter.CashAdapter;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.pay.CoinRechargeFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

public class CashListFragment extends BaseFragment {
    private ListView listView;
    private CashAdapter adapter;
    /**
     * Shown when the ticket list is empty or fails to load, and hidden when it has tickets.
     */
    View emptyView;
    /**
     * The amount each ticket is checked against. It is null when the screen opens without one, and
     * then a tap takes the recharge path.
     */
    private CoinBean coinBean;

    /**
     * A fetch happens only when the cached list is null or empty; a non-empty cached list is shown
     * as it is, with no new request. Both branches then set the empty view from the list size and
     * call notifyDataSetChanged.
     */
    private void refreshList() {
        if (BulletinManager.getInstance().getCashTickets()==null||BulletinManager.getInstance().getCashTickets().isEmpty()){
            BulletinManager.getInstance().loadCashTickets(getContext(), new BulletinManager.LoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError() {
                    // A failed load shows the empty view and leaves the adapter untouched.
                    emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    // After a successful load the empty view follows the list: visible for zero
                    // tickets, hidden otherwise.
                    if (BulletinManager.getInstance().getCashTickets().isEmpty()){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }
        if (BulletinManager.getInstance().getCashTickets().isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            coinBean = (CoinBean) getArguments().getSerializable("FLAG_COIN");
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_cash");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each destruction sets result code 7477 with null data. The picker uses the same code
        // when a ticket is chosen.
        setResult(7477, null);
    }

    public static CashListFragment newInstance(CoinBean coinBean) {
        Bundle args = new Bundle();
        // Stored as a Serializable under FLAG_COIN and read back in onCreate; passing null leads
        // to the recharge-on-tap behaviour.
        args.putSerializable("FLAG_COIN", coinBean);
        CashListFragment fragment = new CashListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        findView(ResourceUtils.getIdResId("sdk_7477_head_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        TextView title = (TextView) findView(ResourceUtils.getIdResId("sdk_7477_head_title"));
        title.setText(ResourceUtils.getStringResId("sdk7477_cash"));
        emptyView = findView(ResourceUtils.getIdResId("sdk7477_tv_empty"));
        listView = (ListView) findView(ResourceUtils.getIdResId("sdk7477_frag_cash_list"));
        // Starts hidden; refreshList then sets its final state.
        emptyView.setVisibility(View.GONE);
        adapter = new CashAdapter(BulletinManager.getInstance().getCashTickets(), activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (coinBean != null) {
                    // minpaymoney is a string that is parsed as an integer, and the ticket is
                    // accepted when the amount is at least that value. For example, money 50 with
                    // minpaymoney "30" is accepted, while "100" gets the toast.
                    if (coinBean.getMoney() >= Integer.parseInt(BulletinManager.getInstance().getCashTickets().get(position).getMinpaymoney())) {
                        Bundle data = new Bundle();
                        data.putSerializable("FLAG_CASH", BulletinManager.getInstance().getCashTickets().get(position));
                        // The chosen ticket goes back under FLAG_CASH with code 7477, and then the
                        // screen is popped.
                        setResult(7477, data);
                        activity.onBackPressed();
                    } else {
                        showToast("当前代金卷不满足使用条件");
                    }
                } else {
                    showFragment(CoinRechargeFragment.newInstance(BulletinManager.getInstance().getCashTickets().get(position)));
                }
                // 记录已读的代金卷
                String readCashIds = PrefsUtils.getString(activity, "CASH_READED_IDS", "");
                // Read ids are kept in one preference string joined by &&&: an empty value becomes
                // "A", then "A&&&B". The id is appended on every tap, so a ticket tapped twice
                // appears twice.
                PrefsUtils.putString(activity, "CASH_READED_IDS", TextUtils.isEmpty(readCashIds) ? BulletinManager.getInstance().getCashTickets().get(position).getUserticketid() : (readCashIds + "&&&" + BulletinManager.getInstance().getCashTickets().get(position).getUserticketid()));
                // The in-memory flag is set directly on the shared ticket object, and no
                // notifyDataSetChanged follows here.
                BulletinManager.getInstance().getCashTickets().get(position).isRead = true;
            }
        });
        refreshList();
    }
}
