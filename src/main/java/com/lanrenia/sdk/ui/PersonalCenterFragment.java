/*
 * Shows the personal center: account name, VIP level, coin balance, a grid menu whose entries
 * depend on config switches, and a strip showing unread bulletin titles. initViews wires the
 * views, registers a coin-change broadcast receiver, builds the menu, loads the balance and starts
 * a one-second loop that calls refreshData. refreshData updates the unread marks on the shared
 * notice and coupon menu items and rotates the strip title. It also runs when bulletins or cash
 * tickets finish loading. The loop stops in onDestroyView, and the receiver is unregistered in
 * onDestroy.
 */
package com.lanrenia.sdk.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.helper.BulletinManager;
import com.lanrenia.sdk.http.Md5Helper;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.net.bean.CashBean;
import com.lanrenia.sdk.net.bean.CoinBean;
import com.lanrenia.sdk.net.bean.MobileCoinBean;
import com.lanrenia.sdk.pay.CoinChangeReceiver;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.ui.base.BaseFragment;
import com.lanrenia.sdk.ui.pay.CoinRechargeFragment;
import com.lanrenia.sdk.ui.support.ItemState;
import com.lanrenia.sdk.ui.support.KefuFragment;
import com.lanrenia.sdk.ui.account.AccountFragment;
import com.lanrenia.sdk.ui.cash.CashListFragment;
import com.lanrenia.sdk.ui.currency.CurrencySwitchFragment;
import com.lanrenia.sdk.ui.gift.GiftBagFragment;
import com.lanrenia.sdk.ui.notice.NoticeFragment;
import com.lanrenia.sdk.ui.payrecord.PayRecordTabFragment;
import com.lanrenia.sdk.util2.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 *
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {
    private GridView gridView;
    private GridAdapter menuAdapter;
    /**
     * Entries keep the order of menuNames, skipping those whose config switch is off; the grid
     * adapter reads this same list.
     */
    private List<ItemState> menuItems = new ArrayList<>();
    // The notice and coupon entries, marked by refreshData wherever the switches place them.
    private ItemState noticeItem = new ItemState(), couponItem = new ItemState();
    /**
     * Names and icons are parallel arrays by index, and grid clicks are routed by comparing an
     * item's label with these names, so changing a name changes both its label and its routing.
     */
    private String[] menuNames = new String[]{
            "账号", "特权", "礼包", "公告", "客服", "代金券"
    };
    private int[] menuIconIds = new int[]{
            ResourceUtils.getDrawableResId("sdk7477_personal_account"),
            ResourceUtils.getDrawableResId("sdk7477_personal_website"),
            ResourceUtils.getDrawableResId("sdk7477_personal_gifts"),
            ResourceUtils.getDrawableResId("sdk7477_personal_notice"),
            ResourceUtils.getDrawableResId("sdk7477_personal_service"),
            ResourceUtils.getDrawableResId("sdk7477_cash_coupon")
    };
    private TextView accountText, vipText;
    private Handler handler;
    private CoinChangeReceiver coinReceiver;

    private void registerCoinReceiver() {
        coinReceiver = new CoinChangeReceiver(this);
        IntentFilter filter = new IntentFilter("com.lanrenia.action.COIN_CHANGE");
        activity.registerReceiver(coinReceiver, filter);
    }

    /**
     * Each enabled switch appends an entry; menuItems is appended to, never cleared, so every call
     * adds to the existing items.
     */
    private void buildMenu() {
        if (SessionManager.getInstance().getConfig().getNav_account()) {
            ItemState itemState = new ItemState();
            itemState.iconResId = menuIconIds[0];
            itemState.label = menuNames[0];
            menuItems.add(itemState);
        }
        if (SessionManager.getInstance().getConfig().getNav_homepage()) {
            ItemState itemState = new ItemState();
            itemState.iconResId = menuIconIds[1];
            itemState.label = menuNames[1];
            menuItems.add(itemState);
        }
        if (SessionManager.getInstance().getConfig().getNav_gift()) {
            ItemState itemState = new ItemState();
            itemState.iconResId = menuIconIds[2];
            itemState.label = menuNames[2];
            menuItems.add(itemState);
        }
        if (SessionManager.getInstance().getConfig().getNav_huodong()) {
            // The notice and coupon entries reuse the shared field objects instead of new ones, so
            // later unread marks reach the grid.
            ItemState itemState = noticeItem;
            itemState.iconResId = menuIconIds[3];
            itemState.label = menuNames[3];
            menuItems.add(itemState);
        }
        if (SessionManager.getInstance().getConfig().getNav_kefu()) {
            ItemState itemState = new ItemState();
            itemState.iconResId = menuIconIds[4];
            itemState.label = menuNames[4];
            menuItems.add(itemState);
        }
        if (SessionManager.getInstance().getConfig().getCoupon_switch()) {
            ItemState itemState = couponItem;
            itemState.iconResId = menuIconIds[5];
            itemState.label = menuNames[5];
            menuItems.add(itemState);
        }

        // With the coin switch off, both the balance text and the recharge button are hidden.
        if (!SessionManager.getInstance().getConfig().getCoin_status()){
            findView(ResourceUtils.getIdResId("sdk7477_personal_center_currency_num")).setVisibility(View.GONE);
            findView(ResourceUtils.getIdResId("sdk7477_personal_center_currency_recharge")).setVisibility(View.GONE);
        }
        // Each completed load calls refreshData at once instead of waiting for the timer; each
        // such call also advances tick, which shifts the title rotation.
        BulletinManager.getInstance().loadBulletins(getContext(), new BulletinManager.LoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError() {


            }

            @Override
            public void onSuccess() {

                refreshData();
            }
        });
        BulletinManager.getInstance().loadCashTickets(getContext(), new BulletinManager.LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                refreshData();
            }
        });
    }

    public static PersonalCenterFragment newInstance() {

        Bundle args = new Bundle();

        PersonalCenterFragment fragment = new PersonalCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        noticeLayout = ((LinearLayout) findView(ResourceUtils.getIdResId("sdk7477_pc_notic_layout")));
        // 菜单列表
        gridView = (GridView) findView(ResourceUtils.getIdResId("sdk7477_personal_center_grid"));

        // Three columns put all six possible menu entries into two rows.
        gridView.setNumColumns(3);
        accountText = ((TextView) findView(ResourceUtils.getIdResId("sdk7477_personal_center_account_num")));
        vipText = ((TextView) findView(ResourceUtils.getIdResId("vip_level")));
        noticeText = (TextView) findView(ResourceUtils.getIdResId("sdk7477_pc_notic_text"));

        findView(ResourceUtils.getIdResId("sdk7477_personal_center_pay_record")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_personal_center_currency_recharge")).setOnClickListener(this);
        findView(ResourceUtils.getIdResId("sdk7477_personal_center_currency_num")).setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        closeView = (ImageView) findView(ResourceUtils.getIdResId("sdk_7477_head_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();

            }
        });
        String account = SessionManager.getInstance().getAccount();
        accountText.setText("账号：" + account);
        String level = String.valueOf(SessionManager.getInstance().getUserInfo().getLevel());
        vipText.setText("VIP" + level);
        // 5 秒内连续点击 16 次打开日志的第一道开关
        accountText.setOnClickListener(new View.OnClickListener() {
            // The last 16 click times, oldest first; clicks[0] stays 0 until 16 clicks have
            // happened.
            long[] clicks = new long[16];

            @Override
            public void onClick(View view) {

                // Shifting left drops the oldest time before the newest is stored. Example: clicks
                // 200 ms apart from an uptime of 100000 make the 16th click land at 103000 with
                // clicks[0] at 100000, and 3000 ≤ 5000 sets the flag.
                System.arraycopy(clicks, 1, clicks, 0, clicks.length - 1);
                clicks[clicks.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clicks[0] <= 5000) {
                    Log.d("PersonalCenterFragment", "onClick: 日志开启第一关");
                    CacheHelper.put("IS_OPEN_LOG_1", "zsrun");
                }

            }
        });

        // The handler must exist before the refresh loop is posted, and buildMenu must fill
        // menuItems before the adapter is created from that list.
        registerCoinReceiver();
        handler = new Handler();
        buildMenu();
        menuAdapter = new GridAdapter(activity, menuItems);
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's label decides the target, so items match by text, not by
                // position.
                if (menuNames[0].equals(menuItems.get(position).label)) {
                    showFragment(AccountFragment.newInstance());
                } else if (menuNames[1].equals(menuItems.get(position).label)) {
                    Intent intent = new Intent(activity, SDKActivity.class);
                    intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
                    intent.putExtra("KEY_CANCELABLE", false);
                    intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");
                    Bundle bundle = new Bundle();
                    // The web page gets the home URL with the MD5 hash of the session token
                    // appended as a token query parameter, not the raw token.
                    bundle.putString("KEY_FRAGMENT_WEB_URL", SessionManager.getInstance().getAppInfo().getHome_url() + "?token=" + Md5Helper.md5(SessionManager.getInstance().getToken()));
                    bundle.putString("KEY_FRAGMENT_WEB_TITLE", "会员俱乐部");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (menuNames[2].equals(menuItems.get(position).label)) {
                    showFragment(GiftBagFragment.newInstance());
                } else if (menuNames[3].equals(menuItems.get(position).label)) {
                    showFragment(NoticeFragment.newInstance());
                } else if (menuNames[4].equals(menuItems.get(position).label)) {
                    showFragment(KefuFragment.newInstance());
                } else if (menuNames[5].equals(menuItems.get(position).label)) {
                    // The typed null selects the CoinBean parameter form of newInstance and passes
                    // no coin.
                    showFragment(CashListFragment.newInstance((CoinBean) null));
                }


            }
        });
        loadCoinBalance();
        // The first refresh runs after 1000 ms, and refreshTask then reschedules itself every 1000
        // ms until onDestroyView.
        handler.postDelayed(refreshTask, 1000);


    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshData();
            // The task re-posts itself after each run, so removing the pending callback is enough
            // to end the loop.
            handler.postDelayed(refreshTask, 1000);
        }
    };

    /**
     * tick counts refreshData calls from both the timer and the load callbacks; noticeIndex is the
     * rotation counter for the strip title.
     */
    long tick = 0;
    int noticeIndex = 0;
    ArrayList<String> noticeTitles = new ArrayList<>();

    public void refreshData() {
        tick++;
        if (SessionManager.getInstance().getConfig().getNav_huodong()) {
            // Titles are rebuilt on every call from the unread bulletins, and the strip is hidden
            // first and shown again only if at least one unread bulletin exists.
            noticeTitles.clear();
            if (noticeLayout != null)
                noticeLayout.setVisibility(View.GONE);

            noticeItem.showPoint = false;
            if (BulletinManager.getInstance().getBulletins() != null) {
                for (BulletinBean bulletinBean : BulletinManager.getInstance().getBulletins()) {
                    if (bulletinBean.isUnread()) {
                        noticeItem.showPoint = true;
                        if (noticeLayout != null) {
                            noticeLayout.setVisibility(View.VISIBLE);
                        }
                        noticeTitles.add(bulletinBean.getTitle());
                    }
                }
            }

            // 每 8 次刷新轮换一条公告标题
            if (!noticeTitles.isEmpty()) {
                // The first call shows the first title, and every 8th call moves to the next one.
                // Example with three titles: tick 8 shows index 1, 16 shows index 2 and 24 wraps
                // to index 0.
                if (tick == 1) {
                    noticeText.setText(noticeTitles.get(0));
                }
                if (tick % 8 == 0) {
                    noticeIndex += 1;
                    int index = noticeIndex % noticeTitles.size();
                    noticeText.setText(noticeTitles.get(index));
                }
            }
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        if (SessionManager.getInstance().getConfig().getCoupon_switch()) {
            couponItem.showNewTip = false;

            // 是否有优惠券没读
            if (BulletinManager.getInstance().getCashTickets() != null) {
                for (CashBean cashBean : BulletinManager.getInstance().getCashTickets()) {
                    // get_time is in seconds, and appending "000" turns it into milliseconds;
                    // Long.valueOf throws NumberFormatException if the value is not numeric.
                    long timeLong = Long.valueOf(cashBean.getGet_time() + "000");
                    // The window is 3 × 24 × 3600 × 1000 = 259,200,000 ms, which fits in an int,
                    // so only unread coupons obtained within the last three days set the new tip.
                    if (timeLong + 3 * 24 * 3600 * 1000 > System.currentTimeMillis()) {
                        if (!cashBean.isRead) {
                            couponItem.showNewTip = true;
                        }
                    }
                }
            }
        }
        // The grid redraws so the point and new-tip marks show.
        menuAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Header clicks are routed by view id: pay records, coin recharge, the bulletin strip and
        // the balance text, which opens currency switching.
        if (v.getId() == ResourceUtils.getIdResId("sdk7477_personal_center_pay_record")) {
            this.showFragment(PayRecordTabFragment.newInstance());
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_personal_center_currency_recharge")) {
            // The typed null selects the CashBean parameter form of newInstance and passes no
            // coupon.
            this.showFragment(CoinRechargeFragment.newInstance((CashBean) null));
        } else if (v.getId() == ResourceUtils.getIdResId("sdk7477_pc_notic_layout")) {
            showFragment(NoticeFragment.newInstance());
        }else if (v.getId()==ResourceUtils.getIdResId("sdk7477_personal_center_currency_num")){

            showFragment(CurrencySwitchFragment.newInstance());

        }
    }
    private TextView noticeText;
    private LinearLayout noticeLayout;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending refreshTask stops the loop, so refreshData no longer runs after the
        // views are gone.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerCoinReceiver, which initViews calls.
        activity.unregisterReceiver(coinReceiver);
    }


    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutResId("sdk7477_frag_personal_center");
    }

    /**
     * The balance view is looked up again when the reply is handled and filled through post; a
     * failure is shown as a toast with the server message.
     */
    public void loadCoinBalance() {
        ServerApi.getInstance().getHandCoin(activity, new ResponseListener<MobileCoinBean>() {
            @Override
            public void onSuccess(final MobileCoinBean mobileCoinBean) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findView(ResourceUtils.getIdResId("sdk7477_personal_center_currency_num"))).setText("手游币：" + mobileCoinBean.getCoin_money());
                    }
                });


            }

            @Override
            public void onError(final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(message);
                    }
                });

            }
        });
    }


}
