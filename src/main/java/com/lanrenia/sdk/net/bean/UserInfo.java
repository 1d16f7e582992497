/*
 * Carries one user's account data as a Serializable object, mostly as strings returned just as
 * stored. String fields start as empty strings, and phone_status, is_fcm, pwd_status and is_limit
 * start at -1, so before being set they read as neither 0 nor 1. Three methods derive booleans
 * instead of passing values through: getCoin_sec_pwd and ifSetPwd test an int for exactly 1, and
 * isRealName tests whether id_card is non-empty. Setters store values without checks, so these
 * readings change as soon as a field is overwritten.
 */
package com.lanrenia.sdk.net.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo implements Serializable{
    /**
     * Fixed version id for Java serialization; changing it makes instances written under the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * uid
     */
    private String uid = "";
    /**
     * 用户密码
     */
    private String password = "";
    /**
     * 用户的username
     */
    private String username = "";
    /**
     * 用户的昵称
     */
    private String nickname = "";
    /**
     * 用户的手机号码
     */
    private String phone = "";
    /**
     * 用户的手机认证状态码取值如下-1 未认证0 待认证1 已认证
     */
    private int phone_status = -1;
    /**
     * 生日
     */
    private String birthday = "";
    /**
     * 性别
     */
    private String gender = "";
    /**
     * 身份证
     */
    private String id_card = "";
    /**
     * 待用
     */
    private String ruid = "";
    /**
     * 用户真实姓名
     */
    private String realname = "";
    /**
     * 用户是否被防沉迷
     */
    private int is_fcm = -1;
    /**
     * 注册IP
     */
    private String register_ip = "";
    /**
     * 注册时间
     */
    private String register_time = "";
    /**
     * 显示名称
     */
    private String show_name = "";
    /**
     * Held as a String here, unlike the int field of the same name in StatusBean; it passes
     * through unchanged.
     */
    private String wangye_enable = "";
    /**
     * 权限码
     */
    private String auth = "";
    /**
     * 是否有密码
     */
    private int pwd_status = -1;
    /**
     * 用户币余额
     */
    private float coin_money = 0;

    /**
     * No initializer, so it starts at 0 and getCoin_sec_pwd reads false until it is set to 1.
     */
    private int coin_sec_pwd;
    /**
     * 用户是否达到VIP
     */
    private int is_reach_vip = 0;

    /**
     * Starts at -1 and is exposed only as a raw int; no getter maps it to a boolean.
     */
    private int is_limit = -1;
    /**
     * 在线时间
     */
    private String online_time = "";
    /**
     * Defaults to 0 and is the one instance field that toString leaves out.
     */
    private int level=0;

    public String getAuth() {
        return auth;
    }

    public String getBirthday() {
        return birthday;
    }

    public float getCoin_money() {
        return coin_money;
    }

    /**
     * Boolean view of an int: only 1 gives true, so 0, -1 or 2 all give false, while the setter
     * still takes the int.
     */
    public boolean getCoin_sec_pwd() {
        return coin_sec_pwd == 1;
    }

    public String getGender() {
        return gender;
    }

    public String getId_card() {
        return id_card;
    }

    /**
     * Returned as the raw int; until set it is -1.
     */
    public int getIs_fcm() {
        return is_fcm;
    }

    public int getIs_limit() {
        return is_limit;
    }

    public int getIs_reach_vip() {
        return is_reach_vip;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOnline_time() {
        return online_time;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public int getPhone_status() {
        return phone_status;
    }

    public int getPwd_status() {
        return pwd_status;
    }

    public String getRealname() {
        return realname;
    }

    public String getRegister_ip() {
        return register_ip;
    }

    public String getRegister_time() {
        return register_time;
    }

    public String getRuid() {
        return ruid;
    }

    public String getShow_name() {
        return show_name;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getWangye_enable() {
        return wangye_enable;
    }

    /**
     * Reads pwd_status: 1 gives true, and the default -1 or 0 gives false.
     */
    public boolean ifSetPwd(){
        return pwd_status == 1;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCoin_money(float coin_money) {
        this.coin_money = coin_money;
    }

    /**
     * Takes the raw int; store 1 for getCoin_sec_pwd to return true.
     */
    public void setCoin_sec_pwd(int coin_sec_pwd) {
        this.coin_sec_pwd = coin_sec_pwd;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public void setIs_fcm(int is_fcm) {
        this.is_fcm = is_fcm;
    }

    public void setIs_limit(int is_limit) {
        this.is_limit = is_limit;
    }

    public void setIs_reach_vip(int is_reach_vip) {
        this.is_reach_vip = is_reach_vip;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline_time(String online_time) {
        this.online_time = online_time;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_status(int phone_status) {
        this.phone_status = phone_status;
    }

    /**
     * Any int is stored; only 1 makes ifSetPwd true.
     */
    public void setPwd_status(int pwd_status) {
        this.pwd_status = pwd_status;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRegister_ip(String register_ip) {
        this.register_ip = register_ip;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWangye_enable(String wangye_enable) {
        this.wangye_enable = wangye_enable;
    }

    /**
     * Decides real-name status from id_card alone, ignoring realname. TextUtils.isEmpty treats
     * null and "" as empty, so both give false, while any other text, even a single space, gives
     * true.
     */
    public boolean isRealName(){
        return !TextUtils.isEmpty(id_card);
    }

    /**
     * Fields appear in declaration order except that coin_sec_pwd is printed before coin_money.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", password='" + password + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", phone='" + phone + '\'' +
                ", phone_status=" + phone_status +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", id_card='" + id_card + '\'' +
                ", ruid='" + ruid + '\'' +
                ", realname='" + realname + '\'' +
                ", is_fcm=" + is_fcm +
                ", register_ip='" + register_ip + '\'' +
                ", register_time='" + register_time + '\'' +
                ", show_name='" + show_name + '\'' +
                ", wangye_enable='" + wangye_enable + '\'' +
                ", auth='" + auth + '\'' +
                ", pwd_status=" + pwd_status +
                ", coin_sec_pwd=" + coin_sec_pwd +
                ", coin_money=" + coin_money +
                ", is_reach_vip=" + is_reach_vip +
                ", is_limit=" + is_limit +
                ", online_time='" + online_time + '\'' +
                '}';
    }
}
