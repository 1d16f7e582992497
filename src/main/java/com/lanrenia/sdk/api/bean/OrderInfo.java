/*
 * Serializable order description that the game fills and passes to SDK7477.pay alongside a
 * GameRoleInfo. Fields start with usable defaults, accessors read and write them without checks,
 * and toString prints every field.
 */
package com.lanrenia.sdk.api.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    /**
     * The default pay channel (int) and item type (string) share the digits 7477 but differ in
     * type; a new order starts with both.
     */
    public static final int PAY_CHANNEL_7477 = 7477;
    public static final String PAY_ITEM_TYPE_7477 = "7477";

    // --- 游戏发起支付的订单号
    private String cPOrderID = "";
    // --- 商品ID
    private String productID = "";
    // --- 商品名称
    private String productName = "";
    // --- 商品描述
    private String productDesc = "";
    // --- 物品类型
    private String itemTypes = PAY_ITEM_TYPE_7477;
    // --- 商品价格
    private double price = 0;
    // --- 商品数量
    private int count = 0;
    // --- 订单金额
    private double amount = 0;
    // --- 渠道汇率
    private int exchangeRate = 1;
    // --- 币种代码
    private String currencyCode = "";
    // --- 币种名称
    private String currencyName = "";
    // --- 额外参数
    private String extrasParams = "";
    // --- SDK订单号
    private String sPOrderID = "";
    // --- 支付渠道
    private int payChannel = PAY_CHANNEL_7477;

    /**
     * amount is its own field, not derived from price and count: with price 6.0 and count 2 set,
     * getAmount still returns 0.0 until setAmount(12.0) is called.
     */
    public double getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    /**
     * Defaults to 1; being an int, it cannot hold a fractional rate.
     */
    public int getExchangeRate() {
        return exchangeRate;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public String getItemTypes() {
        return itemTypes;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public double getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * The lower-case prefixes of cPOrderID and sPOrderID carry into the accessor names, giving
     * getcPOrderID and getsPOrderID.
     */
    public String getcPOrderID() {
        return cPOrderID;
    }

    public String getsPOrderID() {
        return sPOrderID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Count is an int and may be set to zero or negative; nothing here checks it against price or
     * amount.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    /**
     * Replacing the item type leaves payChannel unchanged; the two defaults are independent
     * fields.
     */
    public void setItemTypes(String itemTypes) {
        this.itemTypes = itemTypes;
    }

    /**
     * Overwrites the 7477 default; any int is accepted.
     */
    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setcPOrderID(String cPOrderID) {
        this.cPOrderID = cPOrderID;
    }

    /**
     * Stored as given; it reads as "" until set.
     */
    public void setsPOrderID(String sPOrderID) {
        this.sPOrderID = sPOrderID;
    }

    @Override
    public String toString() {
        // Strings print in single quotes and numbers bare, so a fresh order shows
        // itemTypes='7477', price=0.0, count=0, exchangeRate=1 and payChannel=7477.
        return "OrderInfo{" +
                "cPOrderID='" + cPOrderID + '\'' +
                ", productID='" + productID + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", itemTypes='" + itemTypes + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", amount=" + amount +
                ", exchangeRate=" + exchangeRate +
                ", currencyCode='" + currencyCode + '\'' +
                ", currencyName='" + currencyName + '\'' +
                ", extrasParams='" + extrasParams + '\'' +
                ", sPOrderID='" + sPOrderID + '\'' +
                ", payChannel=" + payChannel +
                '}';
    }
}
