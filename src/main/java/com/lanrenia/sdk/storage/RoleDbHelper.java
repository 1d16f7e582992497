/*
 * Creates and versions the SQLite file cps_role.db that RoleDao uses. onCreate builds role_info
 * with every column as text. onUpgrade drops and recreates that table, so moving to a higher
 * version number discards the stored role.
 */
package com.lanrenia.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RoleDbHelper extends SQLiteOpenHelper {
    /**
     * Fixes the file name and version 2 with the default cursor factory. Raising the 2 triggers
     * onUpgrade on devices that hold an older file.
     */
    public RoleDbHelper(Context context) {
        this(context, "cps_role.db", null, 2);
    }

    public RoleDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    /**
     * The schema declares no key or unique constraint. The one-row rule rests on RoleDao always
     * using id "1" and checking for that row before inserting.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id 用于标识记录数量,始终为1
        String sql = "CREATE TABLE role_info"
                + "(id text,"
                + "gid text," // game id
                + "uid text," // 登录成功后的用户id
                + "username text," // 用户名
                + "sid text,"// 服务器id
                + "level text," // 角色等级
                + "time text," // 时间戳
                + "role text,"
                + "sName text," // 服务器名
                + "sStartTime text,"
                + "roleName text,"
                + "roleId text,"
                + "createRoleTime text,"
                + "roleLevel text,"
                + "rolePower text,"
                + "roleCumulativeLoginDays text,"
                + "roleLastLoginTime text,"
                + "roleAccumulatesRecharge text,"
                + "roleRechargeDay text);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) { // 数据库版本升级
            String sql = "DROP TABLE IF EXISTS role_info";
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
