/*
 * Opens the local SQLite file that holds saved orders and creates the T_ORDER table the first time
 * the file is made. onUpgrade does nothing, so a change in version leaves the existing table as it
 * is.
 */
package com.lanrenia.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABAESE_NAME = "sdk7477.db";
    private static final int DATABAESE_VERSION = 1001;

    public DatabaseHelper(Context context) {
        super(context, DATABAESE_NAME, null, DATABAESE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ORDERID has no unique constraint, so duplicate order rows are avoided only by callers
        // that look the id up before inserting.
        db.execSQL("CREATE TABLE IF NOT EXISTS T_ORDER (ID INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, USERNAME TEXT, ORDERID TEXT, PAYMONEY TEXT, TIMES INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
