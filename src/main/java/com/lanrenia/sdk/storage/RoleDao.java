/*
 * Keeps one role record in the SQLite table role_info and reads it back. The first getInstance
 * call builds the helper and opens a writable database that the object keeps for its life.
 * saveRole checks hasRole, then updates or inserts the row whose id is "1", and loadRole reads
 * that same row into a RoleInfo. Each database method catches its own exceptions and prints them,
 * so failures do not reach callers. Instead, loadRole returns null and hasRole returns false.
 */
package com.lanrenia.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 用户存储类<br>
 * <br>
 * 单例，初始化需提供Context
 *
 */
public class RoleDao {
    /**
     * Created by the first getInstance call that passes a non-null Context, and reused afterwards.
     */
    private static RoleDao instance;

    private RoleDbHelper helper;
    private SQLiteDatabase database;

    /**
     * Opening the writable database here means RoleDbHelper's onCreate or onUpgrade runs during
     * the first getInstance call. The open handle is then shared by every later query and write.
     */
    private RoleDao(Context context) {
        helper = new RoleDbHelper(context);
        // 初始化，只需要调用一次
        database = helper.getWritableDatabase();
    }

    /**
     * Writes every RoleInfo field into one new row with the fixed id "1". It is called from
     * saveRole only when hasRole found no such row, which keeps the table at one record. A null
     * field is stored as SQL NULL.
     */
    private void insertRole(RoleInfo role) {
        try {
            // A closed handle is turned into an exception so that control lands in the catch below
            // and nothing is written.
            if (!database.isOpen()) {
                throw new RuntimeException("The DataBase has already closed");
            }
            String id = "1"; // 标识
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("gid", role.getGid());
            values.put("uid", role.getUid());
            values.put("username", role.getUsername());
            values.put("sid", role.getSid());
            values.put("level", role.getLevel());
            values.put("time", role.getTime());
            values.put("role", role.getRole());
            values.put("sName", role.getSName());
            values.put("sStartTime", role.getSStartTime());
            values.put("roleName", role.getRoleName());
            values.put("roleId", role.getRoleId());
            values.put("createRoleTime", role.getCreateRoleTime());
            values.put("roleLevel", role.getRoleLevel());
            values.put("rolePower", role.getRolePower());
            values.put("roleCumulativeLoginDays", role.getRoleCumulativeLoginDays());
            values.put("roleLastLoginTime", role.getRoleLastLoginTime());
            values.put("roleAccumulatesRecharge", role.getRoleAccumulatesRecharge());
            values.put("roleRechargeDay", role.getRoleRechargeDay());
            // insertOrThrow throws on a failed insert instead of returning -1, so the failure is
            // printed by the catch rather than passing unnoticed.
            database.insertOrThrow("role_info", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites all columns of the row whose id is "1", including id itself with the same value.
     * If no such row exists, update changes nothing and adds no row.
     */
    private void updateRole(RoleInfo role) {
        try {
            if (!database.isOpen()) {
                throw new RuntimeException("The DataBase has already closed");
            }
            String id = "1";
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("gid", role.getGid());
            values.put("uid", role.getUid());
            values.put("username", role.getUsername());
            values.put("sid", role.getSid());
            values.put("level", role.getLevel());
            values.put("time", role.getTime());
            values.put("role", role.getRole());
            values.put("sName", role.getSName());
            values.put("sStartTime", role.getSStartTime());
            values.put("roleName", role.getRoleName());
            values.put("roleId", role.getRoleId());
            values.put("createRoleTime", role.getCreateRoleTime());
            values.put("roleLevel", role.getRoleLevel());
            values.put("rolePower", role.getRolePower());
            values.put("roleCumulativeLoginDays", role.getRoleCumulativeLoginDays());
            values.put("roleLastLoginTime", role.getRoleLastLoginTime());
            values.put("roleAccumulatesRecharge", role.getRoleAccumulatesRecharge());
            values.put("roleRechargeDay", role.getRoleRechargeDay());
            database.update("role_info", values, "id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取组件实例，后续操作需要实例<br>
     * <br>
     * 初始化运行一次，提供Context参数
     *
     * @param context Context
     * @return RoleDao
     */
    public final static RoleDao getInstance(Context context) {
        // The Context is checked and used only when no instance exists yet. Once the instance
        // exists, later calls return it whatever Context they pass, even null.
        if (instance == null) {
            if (context == null) {
                throw new RuntimeException("Context is null.");
            }
            instance = new RoleDao(context);
        }
        return instance;
    }

    /**
     * 保存用户
     *
     * @param role RoleInfo
     */
    public void saveRole(RoleInfo role) {
        // hasRole returns false on an error as well as on an empty table, so a failed lookup leads
        // to an insert.
        if (hasRole()) { // 表中存在数据，更新
            updateRole(role);
        } else { // 表无数据，插入数据
            insertRole(role);
        }
    }

    /**
     * 读取用户<br>
     * <br>
     * 如果用户不存在，返回null
     *
     * @return RoleInfo
     */
    public RoleInfo loadRole() {
        RoleInfo role = null;
        try {
            if (!database.isOpen()) {
                throw new RuntimeException("The DataBase has already closed");
            }

            // Only the id "1" row is read. moveToNext moves to the first result, so if several
            // rows held that id, the first one returned is used.
            Cursor cursor = database.query("role_info", null, "id=?", new String[]{"1"}, null, null,
                    null);
            if (cursor.moveToNext()) {
                // 查询所有数据
                role = new RoleInfo();
                role.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                role.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                role.setRole(cursor.getString(cursor.getColumnIndex("role")));
                role.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                role.setTime(cursor.getString(cursor.getColumnIndex("time")));
                role.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                role.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                role.setSName(cursor.getString(cursor.getColumnIndex("sName")));
                role.setSStartTime(cursor.getString(cursor.getColumnIndex("sStartTime")));
                role.setRoleName(cursor.getString(cursor.getColumnIndex("roleName")));
                role.setRoleId(cursor.getString(cursor.getColumnIndex("roleId")));
                role.setCreateRoleTime(cursor.getString(cursor.getColumnIndex("createRoleTime")));
                role.setRoleLevel(cursor.getString(cursor.getColumnIndex("roleLevel")));
                role.setRolePower(cursor.getString(cursor.getColumnIndex("rolePower")));
                role.setRoleCumulativeLoginDays(cursor.getString(cursor.getColumnIndex("roleCumulativeLoginDays")));
                role.setRoleLastLoginTime(cursor.getString(cursor.getColumnIndex("roleLastLoginTime")));
                role.setRoleAccumulatesRecharge(cursor.getString(cursor.getColumnIndex(
                        "roleAccumulatesRecharge")));
                role.setRoleRechargeDay(cursor.getString(cursor.getColumnIndex("roleRechargeDay")));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means either no stored role or a caught error; the caller cannot tell the two
        // apart.
        return role;
    }

    /**
     * 存在记录
     *
     * @return boolean true存在，false不存在
     */
    private boolean hasRole() {
        try {
            if (!database.isOpen()) {
                throw new RuntimeException("The DataBase has already closed");
            }
            // Any row with id "1" counts as present; its column values are not read.
            Cursor cursor = database.query("role_info", null, "id=?", new String[]{"1"}, null, null,
                    null);
            boolean exists = false;
            if (cursor.moveToNext()) {
                exists = true;
            }
            cursor.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
