/*
 * Describes one voucher of the user as server text, plus the local isRead flag. It is
 * Serializable, so CacheHelper can keep a list of them on disk.
 */
package com.lanrenia.sdk.net.bean;

import java.io.Serializable;

/**
 * A voucher of the user (/User/couponList). money and minpaymoney are whole numbers as text,
 * get_time is unix seconds.
 */
public class CashBean implements Serializable {
    private String userticketid;
    private String name;
    private String money;
    private String minpaymoney;
    private String expiretitle;
    private String get_time;
    /** Local: the voucher has been seen (CASH_READED_IDS). */
    public boolean isRead;

    public String getUserticketid() {
        return userticketid;
    }

    public String getName() {
        return name;
    }

    /**
     * Parse with Integer.parseInt before doing arithmetic; "5" becomes 5, and non-numeric text
     * throws NumberFormatException.
     */
    public String getMoney() {
        return money;
    }

    public String getMinpaymoney() {
        return minpaymoney;
    }

    public String getExpiretitle() {
        return expiretitle;
    }

    public String getGet_time() {
        return get_time;
    }
}
