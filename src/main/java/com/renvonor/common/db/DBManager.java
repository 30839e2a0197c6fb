/*
 * Holds a process-wide database handle and the search-history helper built on it. init must run
 * before getInstance, which otherwise returns null; destroy closes the database and clears the
 * instance, so init must run again before further use.
 */
package com.renvonor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {

    private static DBManager dbManager;
    private SQLiteDatabase db;
    public SearchHistoryDBHelper searchDbHelper;

    private DBManager() {

    }

    public static void init(Context context) {
        dbManager = new DBManager();
        DBHelper dbHelper = new DBHelper(context);
        dbManager.db = dbHelper.getWritableDatabase();
        dbManager.searchDbHelper = new SearchHistoryDBHelper(dbManager.db);
    }

    public static DBManager getInstance() {
        return dbManager;
    }


    public static void destroy() {
        dbManager.db.close();
        dbManager = null;
    }
}
