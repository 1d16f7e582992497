/*
 * Keeps order records in the T_ORDER table through one process-wide instance. getInstance must run
 * first with a Context: it builds the helper and opens a writable database that every method then
 * shares. saveOrder looks up the order id and either hands off to updateOrder or inserts a new
 * row. queryAllOrders reads every row back into beans, and deleteOrder removes rows by order id.
 * All four catch exceptions and only print the stack trace, so callers get no failure signal.
 */
package com.lanrenia.sdk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrenia.sdk.net.bean.PayH5OrderBean;
import com.lanrenia.sdk.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 数据库添加订单 删除订单 查询订单 更新订单
 * </pre>
 */
public class OrderDao {

    @SuppressLint("StaticFieldLeak")
    private static OrderDao instance;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    /**
     * Opening the writable database here runs on the caller's thread and, for a new file, triggers
     * the table creation in DatabaseHelper.
     */
    private OrderDao(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static OrderDao getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderDao.class) {
                if (instance == null) {
                    instance = new OrderDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once; this method never creates the instance.
     */
    public static OrderDao peekInstance() {
        return instance;
    }

    /**
     * 更新订单
     *
     * @param orderBean orderBean
     */
    public void updateOrder(PayH5OrderBean orderBean) {
        // Rewrites every column of all rows whose ORDERID matches. If no row matches, nothing is
        // inserted, and the count returned by update is discarded.
        try {
            ContentValues cv = new ContentValues();
            cv.put("UID", orderBean.getUid());
            cv.put("USERNAME", orderBean.getUsername());
            cv.put("ORDERID", orderBean.getOrderId());
            cv.put("PAYMONEY", orderBean.getPayMoney());
            cv.put("TIMES", orderBean.getTimes());
            String where = "ORDERID=?";
            String[] whereValue = {orderBean.getOrderId()};

            database.update("T_ORDER", cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加订单信息到数据库
     *
     * @param orderBean orderBean
     */
    public void saveOrder(PayH5OrderBean orderBean) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            stringBuffer.append("SELECT * from T_ORDER");
            stringBuffer.append(" WHERE ORDERID = ?");
            // The order id goes through String.valueOf, so a null id is looked up as the text
            // "null".
            Cursor cursor = database.rawQuery(stringBuffer.toString(),
                    new String[]{String.valueOf(orderBean.getOrderId())});
            // Any existing match, even several rows, sends the bean to updateOrder, which
            // overwrites them all. Only a miss inserts, which keeps one row per order id on this
            // path.
            if (cursor != null && cursor.getCount() > 0) {
//                    已经有数据需要将数据更新一下
                LogUtils.logDebug("update order --> "+orderBean.toString());
                updateOrder(orderBean);
            } else {
//               没有数据，添加到数据库
                ContentValues cv = new ContentValues();
                cv.put("UID", orderBean.getUid());
                cv.put("USERNAME", orderBean.getUsername());
                cv.put("ORDERID", orderBean.getOrderId());
                cv.put("PAYMONEY", orderBean.getPayMoney());
                cv.put("TIMES", orderBean.getTimes());

                database.insert("T_ORDER", null, cv);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有的订单
     *
     * @return List<PayH5OrderBean>
     */
    public List<PayH5OrderBean> queryAllOrders() {

        List<PayH5OrderBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects all columns with no filter and no ordering, so rows come back in whatever
            // order SQLite returns them.
            cursor = database.query("T_ORDER", null, null, null, null, null, null);
            if (cursor != null) {
                // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String uid = cursor.getString(cursor.getColumnIndex("UID"));
                    String username = cursor.getString(cursor.getColumnIndex("USERNAME"));
                    String orderid = cursor.getString(cursor.getColumnIndex("ORDERID"));
                    String payMoney = cursor.getString(cursor.getColumnIndex("PAYMONEY"));
                    int times = cursor.getInt(cursor.getColumnIndex("TIMES"));
                    PayH5OrderBean payBean = new PayH5OrderBean();
                    payBean.setUid(uid);
                    payBean.setUsername(username);
                    payBean.setOrderId(orderid);
                    payBean.setPayMoney(payMoney);
                    payBean.setTimes(times);
                    list.add(payBean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // An error in the middle of the read returns the rows collected so far instead of
            // throwing.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 删除订单
     *
     * @param payH5OrderBean payH5OrderBean
     */
    public void deleteOrder(PayH5OrderBean payH5OrderBean) {
        try {
            String where = "ORDERID" + "=?";
            String[] whereValue = { payH5OrderBean.getOrderId()};
            // Removes every row with that order id; if none match, the table is left unchanged.
            database.delete("T_ORDER", where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
