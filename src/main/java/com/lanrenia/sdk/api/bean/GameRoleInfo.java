/*
 * Serializable snapshot of a game role that the game fills through setters and passes to
 * SDK7477.pay and SDK7477.reportRoleData. Accessors only read and write fields, and toString
 * renders every field in declaration order.
 */
package com.lanrenia.sdk.api.bean;

import java.io.Serializable;

/**
 * Defaults differ by field: the four login and recharge strings start as "", the other strings
 * start as null, and the int fields start at 0.
 */
public class GameRoleInfo implements Serializable {

    /**
     * CREATE and UPGRADE are the two values documented for currentFlag; nothing here enforces
     * them.
     */
    public static final int CREATE = 1;
    public static final int UPGRADE = 2;
    // --- 当前类型 1.角色创建时调用的函数；2.升级时调用的函数
    private int currentFlag;
    // --- 区服ID
    private String serverID;
    // --- 区服名称
    private String serverName;
    // --- 开服时间
    private String serverStartTime;
    // --- 角色名称
    private String gameRoleName;
    // --- 角色ID
    private String gameRoleID;
    // --- 角色创建时间
    private String createRoleTime;
    // --- 角色战力
    private String gameRolePower;
    // --- 累计登陆天数
    private String roleCumulativeLoginDays = "";
    // --- 历史登陆
    private String roleLastLoginTime = "";
    // --- 累计充值
    private String roleAccumulatesRecharge = "";
    // --- 当日充值
    private String roleRechargeDay = "";
    // --- 角色等级
    private int gameRoleLevel;
    // --- vip等级
    private int vipLevel;
    // --- 游戏币剩余
    private String gameBalance;
    // --- 公会
    private String partyName;

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    /**
     * A fresh object returns 0, which is neither CREATE nor UPGRADE, until setCurrentFlag runs.
     */
    public int getCurrentFlag() {
        return currentFlag;
    }

    public String getGameBalance() {
        return gameBalance;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    /**
     * Level and VIP level are ints while power, balance and times are strings, so numeric-looking
     * values such as a power of "12000" travel as text.
     */
    public int getGameRoleLevel() {
        return gameRoleLevel;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public String getGameRolePower() {
        return gameRolePower;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getRoleAccumulatesRecharge() {
        return roleAccumulatesRecharge;
    }

    public String getRoleCumulativeLoginDays() {
        return roleCumulativeLoginDays;
    }

    public String getRoleLastLoginTime() {
        return roleLastLoginTime;
    }

    public String getRoleRechargeDay() {
        return roleRechargeDay;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Start time is opaque text; no date format is parsed or checked.
     */
    public String getServerStartTime() {
        return serverStartTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    /**
     * Accepts any int without checking it; pass GameRoleInfo.CREATE (1) for a new role and UPGRADE
     * (2) after a level-up.
     */
    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    /**
     * Stores the level as given; negative values are not rejected.
     */
    public void setGameRoleLevel(int gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public void setGameRolePower(String gameRolePower) {
        this.gameRolePower = gameRolePower;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleAccumulatesRecharge(String roleAccumulatesRecharge) {
        this.roleAccumulatesRecharge = roleAccumulatesRecharge;
    }

    public void setRoleCumulativeLoginDays(String roleCumulativeLoginDays) {
        this.roleCumulativeLoginDays = roleCumulativeLoginDays;
    }

    public void setRoleLastLoginTime(String roleLastLoginTime) {
        this.roleLastLoginTime = roleLastLoginTime;
    }

    public void setRoleRechargeDay(String roleRechargeDay) {
        this.roleRechargeDay = roleRechargeDay;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerStartTime(String serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    /**
     * Defaults to 0 and any int is stored unchanged.
     */
    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        // Strings appear in single quotes and ints bare; a null field prints as 'null', so an
        // object with only currentFlag 1 and serverID "s1" set begins GameRoleInfo{currentFlag=1,
        // serverID='s1', serverName='null' and shows roleCumulativeLoginDays=''.
        return "GameRoleInfo{" +
                "currentFlag=" + currentFlag +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serverStartTime='" + serverStartTime + '\'' +
                ", gameRoleName='" + gameRoleName + '\'' +
                ", gameRoleID='" + gameRoleID + '\'' +
                ", createRoleTime='" + createRoleTime + '\'' +
                ", gameRolePower='" + gameRolePower + '\'' +
                ", roleCumulativeLoginDays='" + roleCumulativeLoginDays + '\'' +
                ", roleLastLoginTime='" + roleLastLoginTime + '\'' +
                ", roleAccumulatesRecharge='" + roleAccumulatesRecharge + '\'' +
                ", roleRechargeDay='" + roleRechargeDay + '\'' +
                ", gameRoleLevel=" + gameRoleLevel +
                ", vipLevel=" + vipLevel +
                ", gameBalance='" + gameBalance + '\'' +
                ", partyName='" + partyName + '\'' +
                '}';
    }
}
