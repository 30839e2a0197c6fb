/*
 * Stores past search keys in the search_history table, using a database handle the caller opens
 * and closes. add skips a key that is already stored, delete removes by row id, and queryAll
 * returns every entry newest first.
 */
package com.renvonor.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvonor.model.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDBHelper {


    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS search_history(id INTEGER PRIMARY KEY AUTOINCREMENT, searchKey VARCHAR)";

    private SQLiteDatabase db;

    public SearchHistoryDBHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Looks for an exact match first, so a repeated search keeps its original row and position;
     * adding "cats" twice leaves one row.
     */
    public void add(SearchInfo searchInfo) {
        boolean exist = false;
        Cursor c = db.rawQuery("select * from search_history where searchKey=?", new String[]{searchInfo.getSearchKey()});
        if (c.moveToNext()) {
            exist = true;
        }
        c.close();

        if (!exist) {
            db.execSQL("insert into search_history(searchKey) values(?)", new Object[]{searchInfo.getSearchKey()});
        }
    }

    public void delete(SearchInfo searchInfo) {
        db.execSQL("delete from search_history where id=?", new Object[]{searchInfo.getId()});
    }

    public void deleteAll() {
        db.execSQL("delete from search_history");
    }

    public List<SearchInfo> queryAll() {
        List<SearchInfo> searchInfos = new ArrayList<>();
        // Ids autoincrement, so descending id order puts the latest insert first.
        Cursor c = db.rawQuery("select * from search_history order by id desc", null);
        while (c.moveToNext()) {
            searchInfos.add(new SearchInfo(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("searchKey"))));
        }
        c.close();
        return searchInfos;
    }
}
