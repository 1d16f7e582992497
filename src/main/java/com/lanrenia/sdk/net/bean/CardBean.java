/*
 * Describes one gift card as the server sends it, with numbers and times kept as text; only status
 * is an int. It has no setters, so its fields are set only by deserialization.
 */
package com.lanrenia.sdk.net.bean;

/**
 * A gift card (/card/cardlist, /card/cardlistVip, /card/getCardLog) or a claimed one
 * (/card/getcard, /card/getCardVip). Times are unix seconds.
 */
public class CardBean {
    private String card_id;
    private String card_name;
    private String card_content;//HTML
    private String remain;//"0" = none left
    private String expired_time;
    private String get_time;
    private String price;
    private String vip;
    private String type;//"vip" or the game's
    private String card_num;//the code handed out
    private int status;//0 = claimable

    public String getCard_id() {
        return card_id;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_content() {
        return card_content;
    }

    /**
     * This is text, so compare it with "0" or parse it first; a null remain does not equal "0".
     */
    public String getRemain() {
        return remain;
    }

    public String getExpired_time() {
        return expired_time;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getPrice() {
        return price;
    }

    public String getVip() {
        return vip;
    }

    public String getType() {
        return type;
    }

    public String getCard_num() {
        return card_num;
    }

    /**
     * An int field starts at 0, so a card whose status was never set reads as claimable.
     */
    public int getStatus() {
        return status;
    }
}
