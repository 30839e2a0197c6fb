/*
 * Opens the app's SQLite database at version 1 and, when it is first created, creates the
 * search-history table from SearchHistoryDBHelper. An upgrade only logs, so raising the version
 * changes no schema.
 */
package com.renvonor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvonor.util.Logger;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zzrj.db";



    private static final int DATABASE_VERSION = 1; // 数据库的版本




    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("onCreate...");
        db.execSQL(SearchHistoryDBHelper.CREATE_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.d("onUpgrade...");

    }


}
