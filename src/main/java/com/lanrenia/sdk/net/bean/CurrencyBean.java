/*
 * One coin ledger entry as server text, plus the local ifPurchase flag that marks entries of the
 * bought list.
 */
package com.lanrenia.sdk.net.bean;

/**
 * One coin ledger entry (/userlog/handCoinLog). pay_time is unix seconds.
 */
public class CurrencyBean {
    private String pay_time;
    private String pay_really_money;
    private String pay_port;
    private String name;
    private String balance;
    private boolean ifPurchase;//local: entry of the bought list

    public String getPay_time() {
        // The value is text; parse it and multiply by 1000 to get Java milliseconds, so "60"
        // becomes 60000.
        return pay_time;
    }

    public String getPay_really_money() {
        return pay_really_money;
    }

    public String getPay_port() {
        return pay_port;
    }

    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }

    public boolean isIfPurchase() {
        return ifPurchase;
    }

    /**
     * Not one of the server fields; the client sets it, and it stays false otherwise.
     */
    public void setIfPurchase(boolean ifPurchase) {
        this.ifPurchase = ifPurchase;
    }
}
