/*
 * Holds feature switches as strings and turns each into a boolean by comparing it with the text
 * "on", so any other value, the empty string or null reads as off. Setters keep the raw text and
 * the comparison runs on every getter call, so the same object can be refilled and read again. Two
 * members skip the mapping: login_switch is returned as raw text and wangye_enable is an int
 * passed through unchanged. For a switch whose setter is never called, the field default decides
 * the answer: fields starting "on" report true, those starting "off" or empty report false.
 */
package com.lanrenia.sdk.net.bean;

public class StatusBean {
    /**
     * Reference text for every boolean getter below. String.equals is case-sensitive, so "On" or
     * "ON" counts as off. As an instance field rather than a constant, it is also printed by
     * toString.
     */
    private String ON = "on";//当值为on的时候代表功能打开 否则关闭

    /**
     * These six start as "off", so their getters return false until a setter stores exactly "on".
     */
    private String login_fcm = "off";//是否打开登录防沉迷
    private String pay_fcm = "off";//是否打开支付防沉迷
    private String regster_fcm = "off";//是否打开注册防沉迷
    private String active_fcm = "off";//是否打开激活防沉迷
    private String default_idcard_fcm = "off";//是否强制防沉迷
    private String pay_type = "off";//是否打开支付的分类
    /**
     * An empty default reads the same as "off": the getter returns false until the value becomes
     * "on".
     */
    private String get_card_way = "";//领卡开关 on时是领卡 off是成年人按钮
    private String nav_huodong = "";//活动入口是否打开
    /**
     * These default to "on", so if their setters are never called the float ball, auto register
     * and phone login getters and the five nav entry getters below return true.
     */
    private String float_ball = "on";//是否打开悬浮球
    private String reg_auto = "on";//自动注册开关是否打开
    private String login_phone = "on";//是否打开手机登录
    private String nav_account = "on";//账号入口是否打开
    private String nav_homepage = "on";//官网入口是否打开
    private String nav_gift = "on";//礼包入口是否打开
    private String nav_publish = "on";//公示入口是否打开
    private String nav_kefu = "on";//客服入口是否打开
    /**
     * The on/off switches from here start empty and read false until set to "on".
     */
    private String captcha_switch = "";//验证码开关是否打开，即登录界面验证码tips
    private String alipay_switch = "";//支付宝支付开关是否显示支付宝支付项目
    private String wechat_switch = "";//微信支付开关是否显示微信支付项目（h5）
    private String bankcard_switch = "";//银行卡支付开关是否显示银行卡支付项目
    private String coin_status = "";//游戏币是否有秒充，如果开则点击游戏币按钮后选择游戏币，关则直接去充值控制台
    private String coupon_switch = "";//是否显示代金券
    private String wechat_native_switch = "";//微信扫码支付开关是否显示微信扫码支付项目
    /**
     * Callers compare its values themselves; it starts empty.
     */
    private String login_switch = "";//版本审核，控制登录方式
    private String addiction_switch = "";//是否开启防沉迷
    /**
     * Default 0; no range is enforced when it is set.
     */
    private int wangye_enable = 0;

    /**
     * Worked case: active_fcm "on" gives true, while "off", "", null and "On" all give false. ON
     * is the receiver, so a null field yields false rather than throwing.
     */
    public boolean getActive_fcm() {
        return ON.equals(active_fcm);
    }

    public boolean getAddiction_switch() {
        return ON.equals(addiction_switch);
    }

    public boolean getAlipay_switch() {
        return ON.equals(alipay_switch);
    }

    public boolean getBankcard_switch() {
        return ON.equals(bankcard_switch);
    }

    public boolean getCaptcha_switch() {
        return ON.equals(captcha_switch);
    }

    public boolean getCoin_status() {
        return ON.equals(coin_status);
    }

    public boolean getCoupon_switch() {
        return ON.equals(coupon_switch);
    }

    public boolean getDefault_idcard_fcm() {
        return ON.equals(default_idcard_fcm);
    }

    public boolean getFloat_ball() {
        return ON.equals(float_ball);
    }

    public boolean getGet_card_way() {
        return ON.equals(get_card_way);
    }

    public boolean getLogin_fcm() {
        return ON.equals(login_fcm);
    }

    public boolean getLogin_phone() {
        return ON.equals(login_phone);
    }

    /**
     * An unset value returns the empty default, not null.
     */
    public String getLogin_switch() {
        return login_switch;
    }

    public boolean getNav_account() {
        return ON.equals(nav_account);
    }

    public boolean getNav_gift() {
        return ON.equals(nav_gift);
    }

    public boolean getNav_homepage() {
        return ON.equals(nav_homepage);
    }

    public boolean getNav_huodong() {
        return ON.equals(nav_huodong);
    }

    public boolean getNav_kefu() {
        return ON.equals(nav_kefu);
    }

    public boolean getNav_publish() {
        return ON.equals(nav_publish);
    }

    public boolean getPay_fcm() {
        return ON.equals(pay_fcm);
    }

    /**
     * pay_type is read as a switch here, so the getter returns a boolean rather than any type
     * value.
     */
    public boolean getPay_type() {
        return ON.equals(pay_type);
    }

    public boolean getReg_auto() {
        return ON.equals(reg_auto);
    }

    public boolean getRegster_fcm() {
        return ON.equals(regster_fcm);
    }

    public int getWangye_enable() {
        return wangye_enable;
    }

    public boolean getWechat_native_switch() {
        return ON.equals(wechat_native_switch);
    }

    public boolean getWechat_switch() {
        return ON.equals(wechat_switch);
    }

    /**
     * Setters store the text unchecked, including null or mixed case; the on/off reading is
     * applied only when a getter runs.
     */
    public void setActive_fcm(String active_fcm) {
        this.active_fcm = active_fcm;
    }

    public void setAddiction_switch(String addiction_switch) {
        this.addiction_switch = addiction_switch;
    }

    public void setAlipay_switch(String alipay_switch) {
        this.alipay_switch = alipay_switch;
    }

    public void setBankcard_switch(String bankcard_switch) {
        this.bankcard_switch = bankcard_switch;
    }

    public void setCaptcha_switch(String captcha_switch) {
        this.captcha_switch = captcha_switch;
    }

    public void setCoin_status(String coin_status) {
        this.coin_status = coin_status;
    }

    public void setCoupon_switch(String coupon_switch) {
        this.coupon_switch = coupon_switch;
    }

    public void setDefault_idcard_fcm(String default_idcard_fcm) {
        this.default_idcard_fcm = default_idcard_fcm;
    }

    public void setFloat_ball(String float_ball) {
        this.float_ball = float_ball;
    }

    public void setGet_card_way(String get_card_way) {
        this.get_card_way = get_card_way;
    }

    public void setLogin_fcm(String login_fcm) {
        this.login_fcm = login_fcm;
    }

    public void setLogin_phone(String login_phone) {
        this.login_phone = login_phone;
    }

    public void setLogin_switch(String login_switch) {
        this.login_switch = login_switch;
    }

    public void setNav_account(String nav_account) {
        this.nav_account = nav_account;
    }

    public void setNav_gift(String nav_gift) {
        this.nav_gift = nav_gift;
    }

    public void setNav_homepage(String nav_homepage) {
        this.nav_homepage = nav_homepage;
    }

    public void setNav_huodong(String nav_huodong) {
        this.nav_huodong = nav_huodong;
    }

    public void setNav_kefu(String nav_kefu) {
        this.nav_kefu = nav_kefu;
    }

    public void setNav_publish(String nav_publish) {
        this.nav_publish = nav_publish;
    }

    public void setPay_fcm(String pay_fcm) {
        this.pay_fcm = pay_fcm;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setReg_auto(String reg_auto) {
        this.reg_auto = reg_auto;
    }

    public void setRegster_fcm(String regster_fcm) {
        this.regster_fcm = regster_fcm;
    }

    public void setWangye_enable(int wangye_enable) {
        this.wangye_enable = wangye_enable;
    }

    public void setWechat_native_switch(String wechat_native_switch) {
        this.wechat_native_switch = wechat_native_switch;
    }

    public void setWechat_switch(String wechat_switch) {
        this.wechat_switch = wechat_switch;
    }

    /**
     * Prints the raw strings rather than the boolean readings, so "On" appears here even though
     * its getter returns false; the ON reference text is printed first.
     */
    @Override
    public String toString() {
        return "StatusBean{" +
                "ON='" + ON + '\'' +
                ", login_fcm='" + login_fcm + '\'' +
                ", pay_fcm='" + pay_fcm + '\'' +
                ", regster_fcm='" + regster_fcm + '\'' +
                ", active_fcm='" + active_fcm + '\'' +
                ", default_idcard_fcm='" + default_idcard_fcm + '\'' +
                ", pay_type='" + pay_type + '\'' +
                ", get_card_way='" + get_card_way + '\'' +
                ", nav_huodong='" + nav_huodong + '\'' +
                ", float_ball='" + float_ball + '\'' +
                ", reg_auto='" + reg_auto + '\'' +
                ", login_phone='" + login_phone + '\'' +
                ", nav_account='" + nav_account + '\'' +
                ", nav_homepage='" + nav_homepage + '\'' +
                ", nav_gift='" + nav_gift + '\'' +
                ", nav_publish='" + nav_publish + '\'' +
                ", nav_kefu='" + nav_kefu + '\'' +
                ", captcha_switch='" + captcha_switch + '\'' +
                ", alipay_switch='" + alipay_switch + '\'' +
                ", wechat_switch='" + wechat_switch + '\'' +
                ", bankcard_switch='" + bankcard_switch + '\'' +
                ", coin_status='" + coin_status + '\'' +
                ", coupon_switch='" + coupon_switch + '\'' +
                ", wechat_native_switch='" + wechat_native_switch + '\'' +
                ", login_switch='" + login_switch + '\'' +
                ", addiction_switch='" + addiction_switch + '\'' +
                ", wangye_enable=" + wangye_enable +
                '}';
    }
}
