/*
 * Plain holder for one role record, with one field for each role_info column except id. RoleDao
 * copies it to and from the database field by field. All values stay strings, with no parsing or
 * checks, and setters store whatever is passed, including null.
 */
package com.lanrenia.sdk.storage;

/**
 * 用户模型
 *
 */
public class RoleInfo {
    /**
     * These eleven fields start as empty strings. A RoleInfo saved without setting them writes ''
     * to their columns rather than NULL, and an object built by loadRole gets whatever the row
     * holds.
     */
    private String sName = "";
    private String sStartTime = "";
    private String roleName = "";
    private String roleId = "";
    private String createRoleTime = "";
    private String roleLevel = "";
    private String rolePower = "";
    private String roleCumulativeLoginDays = "";
    private String roleLastLoginTime = "";
    private String roleAccumulatesRecharge = "";
    private String roleRechargeDay = "";
    /**
     * These seven fields start as null. If they are never set, ContentValues stores SQL NULL in
     * their columns, and loadRole reads such a column back as null.
     */
    private String gid;
    private String uid;
    // 用户名游戏内部账号
    private String username;
    private String sid;
    private String level;
    private String time;
    private String role;

    /**
     * Prints only the seven null-initialised fields, under the label DbRole; the eleven fields
     * that default to empty strings are left out, so two objects that differ only there print the
     * same.
     */
    @Override
    public String toString() {
        return "DbRole{" +
                "gid='" + gid + '\'' +
                ", uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", sid='" + sid + '\'' +
                ", level='" + level + '\'' +
                ", time='" + time + '\'' +
                ", role='" + role + '\'' +
                '}';
    }

    public String getSName() {
        return sName;
    }

    /**
     * No trimming or null check is done; the value reaches the sName column unchanged when RoleDao
     * saves the object.
     */
    public void setSName(String sName) {
        this.sName = sName;
    }

    public String getSStartTime() {
        return sStartTime;
    }

    public void setSStartTime(String sStartTime) {
        this.sStartTime = sStartTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getRoleCumulativeLoginDays() {
        return roleCumulativeLoginDays;
    }

    public void setRoleCumulativeLoginDays(String roleCumulativeLoginDays) {
        this.roleCumulativeLoginDays = roleCumulativeLoginDays;
    }

    public String getRoleLastLoginTime() {
        return roleLastLoginTime;
    }

    public void setRoleLastLoginTime(String roleLastLoginTime) {
        this.roleLastLoginTime = roleLastLoginTime;
    }

    public String getRoleAccumulatesRecharge() {
        return roleAccumulatesRecharge;
    }

    public void setRoleAccumulatesRecharge(String roleAccumulatesRecharge) {
        this.roleAccumulatesRecharge = roleAccumulatesRecharge;
    }

    public String getRoleRechargeDay() {
        return roleRechargeDay;
    }

    public void setRoleRechargeDay(String roleRechargeDay) {
        this.roleRechargeDay = roleRechargeDay;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
