/*
 * Keeps two in-memory lists, coupon tickets and bulletins, behind one lazily created instance, and
 * refills each list from the server through ServerApi. Each load empties its list at once and
 * posts onStart to the UI thread. On a successful reply it refills the list, marking as read the
 * items whose ids appear in a "&&&"-joined string kept in PrefsUtils. The getters hand out the
 * same list objects that the loads clear and refill, so callers see the contents change in place.
 */
package com.lanrenia.sdk.helper;

import android.content.Context;

import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.core.ThreadUtils;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.net.bean.CashBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BulletinManager {

    private static BulletinManager instance;
    /**
     * Created on first use by getCashTickets or loadCashTickets; after that the same list object
     * is reused and only cleared.
     */
    private List<CashBean> cashTickets;
    private List<BulletinBean> bulletins;

    /**
     * Creates the instance on the first call without locking; later calls return that same object.
     */
    public static BulletinManager getInstance() {
        if (instance == null) {
            instance = new BulletinManager();
        }

        return instance;
    }

    /**
     * Never returns null; the returned list is the live one that a later load clears and refills.
     */
    public List<CashBean> getCashTickets() {
        if (cashTickets == null) {
            cashTickets = new ArrayList<>();
        }

        return cashTickets;
    }

    public List<BulletinBean> getBulletins() {
        if (bulletins == null) {
            bulletins = new ArrayList<>();
        }

        return bulletins;
    }

    /**
     * Starts an asynchronous coupon fetch. The list is empty from this call until the reply
     * arrives, and it stays empty after an error.
     */
    public void loadCashTickets(final Context context, final LoadCallback callback) {

        if (cashTickets == null) {
            cashTickets = new ArrayList<>();
        } else {
            cashTickets.clear();
        }

        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }

        ServerApi.getInstance().getCouponList(context, new ResponseListener<List<CashBean>>() {

            @Override
            public void onSuccess(List<CashBean> cashBeanList) {
                if (cashBeanList != null) {
                    // Clearing again before adding keeps only this reply's items, even if another
                    // load's reply filled the list in the meantime.
                    cashTickets.clear();
                    // The stored value is split on "&&&", so "12&&&40" gives ["12","40"]. A ticket
                    // is flagged read only when its id equals one whole entry.
                    List<String> readed = Arrays.asList(PrefsUtils.getString(context, "CASH_READED_IDS", " ").split("&&&"));
                    for (CashBean cash : cashBeanList) {
                        if (readed.contains(cash.getUserticketid())) {
                            cash.isRead = true;
                        }
                        cashTickets.add(cash);
                    }
                }

                // Success is reported even when the reply list is null; in that case the list
                // stays empty.
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as loadCashTickets, but the request carries the session token and read
     * state comes from a separate stored id list.
     */
    public void loadBulletins(final Context context, final LoadCallback callback) {

        if (bulletins == null) {
            bulletins = new ArrayList<>();
        } else {
            bulletins.clear();
        }

        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }

        ServerApi.getInstance().getBulletinList(context, SessionManager.getInstance().getToken(), new ResponseListener<List<BulletinBean>>() {

            @Override
            public void onSuccess(List<BulletinBean> bulletinBeanList) {
                if(bulletinBeanList!=null){
                    bulletins.clear();
                    List<String> readed = Arrays.asList(PrefsUtils.getString(context, "NOTICE_READED_IDS", "").split("&&&"));
                    for(BulletinBean bulletin : bulletinBeanList){
                        // Read bulletins are marked by setting has_read to "1" through the setter,
                        // not through a boolean field.
                        if (readed.contains(bulletin.getMsg_id()))
                            bulletin.setHas_read("1");
                        bulletins.add(bulletin);
                    }
                }

                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Each method is called through ThreadUtils.runOnUiThread. For one load, onStart is posted
     * before the request is sent.
     */
    public interface LoadCallback {

        void onStart();

        void onError();

        void onSuccess();
    }
}
