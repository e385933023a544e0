/*
 * Stores news cache entries in the SQLite file "new_cache.db" (version 1), in a table named
 * "table_cache". The table is created by DbUtils from the constructor rather than in onCreate. A
 * flag records success, and every query, insert and clear first retries creation when the flag is
 * still false. All public methods catch and log exceptions instead of throwing. On failure,
 * queryCache returns whatever rows it had collected.
 */
package com.bralerix.news.data.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralerix.news.util.DbUtils;
import com.bralerix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheDbHelper extends SQLiteOpenHelper {

    /**
     * Stays false until createCacheTable succeeds.
     */
    private boolean tableCreated = false;

    public CacheDbHelper(Context context) {
        super(context, "new_cache.db", null, 1);
        // Calls getWritableDatabase, so building the helper opens or creates the database file at
        // once.
        createCacheTable();
    }

    /**
     * Left empty because the table is created by createCacheTable; onUpgrade is empty as well.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createCacheTable() {
        try {
            SQLiteDatabase database = getWritableDatabase();
            // col_stamp is the primary key, so two entries stored with the same millisecond
            // timestamp cannot both be kept. pageCount goes into the TEXT column col_size and is
            // read back with getInt.
            String columnSql = DbUtils.buildColumns("col_stamp INTEGER PRIMARY KEY",
                    "col_cahce TEXT",
                    "col_type TEXT",
                    "col_size TEXT");
            DbUtils.createTable(database, "table_cache", columnSql);

            tableCreated = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("CacheDbHelper", "createCacheTable", e);
        }
    }

    public List<CacheEntry> queryCache() {
        List<CacheEntry> caches = new ArrayList<CacheEntry>();
        try {
            if (!tableCreated) {
                createCacheTable();
            }
            // Rows come back newest first.
            Cursor cursor = getReadableDatabase().query("table_cache", null, null, null, null, null, "col_stamp DESC");
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                CacheEntry entry = new CacheEntry();
                entry.timestamp = cursor.getLong(cursor.getColumnIndex("col_stamp"));
                entry.key = cursor.getString(cursor.getColumnIndex("col_type"));
                entry.content = cursor.getString(cursor.getColumnIndex("col_cahce"));
                entry.pageCount = cursor.getInt(cursor.getColumnIndex("col_size"));
                caches.add(entry);
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils.logError("CacheDbHelper", "queryCache", exception);
        }

        return caches;
    }

    public void insertCache(List<CacheEntry> caches) {
        try {
            if (!tableCreated) {
                createCacheTable();
            }

            SQLiteDatabase writableDatabase = getWritableDatabase();
            // All inserts share one transaction and are committed by setTransactionSuccessful
            // before endTransaction.
            writableDatabase.beginTransaction();
            for (CacheEntry entry : caches) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("col_stamp", entry.timestamp);
                contentValues.put("col_cahce", entry.content);
                contentValues.put("col_type", entry.key);
                contentValues.put("col_size", entry.pageCount);

                writableDatabase.insert("table_cache", null, contentValues);
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("CacheDbHelper", "insertCache", e);
        }
    }

    public void clearCache() {
        try {
            if (!tableCreated) {
                createCacheTable();
            }
            // Deletes every row but keeps the table.
            getWritableDatabase().delete("table_cache", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("CacheDbHelper", "clearCache", e);
        }
    }
}
