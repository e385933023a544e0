package com.bralerix.news.util;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Small helpers for the news databases.
 */
public class DbUtils {

    /** Joins column definitions ("name TYPE ...") into the list of a CREATE TABLE statement. */
    public static String buildColumns(String... columns) {
        return TextUtils.join(", ", columns);
    }

    /** Creates the table unless it exists already, so it can run on every open. */
    public static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }
}
