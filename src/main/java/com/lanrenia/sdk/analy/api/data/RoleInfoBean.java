/*
 * Plain holder for a player's platform account and in-game role, carried entirely as text: the
 * getters and setters only read and write the matching field, with no checks or conversion.
 */
package com.lanrenia.sdk.analy.api.data;

/**
 * Every field starts as an empty string, so a fresh bean returns "" rather than null from any
 * getter; only a setter passed null can make a getter return null.
 */
public class RoleInfoBean {
    private String uid = "";//平台用户ID
    private String username = "";//平台用户账号
    private String sid = "";//服务器ID-区服ID
    private String sName = "";//服务器名称-区服名称
    private String sStartTime = "";//开服时间
    private String roleName = "";//游戏角色名称
    private String roleId = "";//游戏角色ID
    private String createRoleTime = "";//游戏角色创建时间
    /**
     * Level and power are strings here, whereas GameRoleInfo keeps the level as an int, so copying
     * between the two needs an explicit conversion.
     */
    private String roleLevel = "";//游戏角色等级
    private String rolePower = "";//游戏角色战力
    /**
     * Paired by name with GameRoleInfo's roleCumulativeLoginDays, which is labelled there as the
     * cumulative login day count; stored here as text.
     */
    private String roleCumulativeLoginDays = "";
    // --- 历史登陆
    private String roleLastLoginTime = "";
    // --- 累计充值
    private String roleAccumulatesRecharge = "";
    // --- 当日充值
    private String roleRechargeDay = "";

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    public String getRoleAccumulatesRecharge() {
        return roleAccumulatesRecharge;
    }

    public String getRoleCumulativeLoginDays() {
        return roleCumulativeLoginDays;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLastLoginTime() {
        return roleLastLoginTime;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRolePower() {
        return rolePower;
    }

    public String getRoleRechargeDay() {
        return roleRechargeDay;
    }

    public String getSid() {
        return sid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Accessor names keep the field's lower-case leading s, as getsName and setsName, rather than
     * capitalising it.
     */
    public String getsName() {
        return sName;
    }

    public String getsStartTime() {
        return sStartTime;
    }

    /**
     * Setters store the argument as given, including null or untrimmed text; no value is
     * validated.
     */
    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public void setRoleAccumulatesRecharge(String roleAccumulatesRecharge) {
        this.roleAccumulatesRecharge = roleAccumulatesRecharge;
    }

    public void setRoleCumulativeLoginDays(String roleCumulativeLoginDays) {
        this.roleCumulativeLoginDays = roleCumulativeLoginDays;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLastLoginTime(String roleLastLoginTime) {
        this.roleLastLoginTime = roleLastLoginTime;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public void setRoleRechargeDay(String roleRechargeDay) {
        this.roleRechargeDay = roleRechargeDay;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public void setsStartTime(String sStartTime) {
        this.sStartTime = sStartTime;
    }
}
