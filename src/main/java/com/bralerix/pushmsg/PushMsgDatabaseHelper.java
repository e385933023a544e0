/*
 * Creates and versions the SQLite file that holds push messages: one table whose column names come
 * from PushMsgStore's constants. The schema declares pubId UNIQUE. PushMsgStore relies on this
 * when it inserts with replace-on-conflict and when it expects at most one row per pubId. Any
 * version change drops the table and recreates it, so stored messages do not survive an upgrade.
 */
package com.bralerix.pushmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bralerix.util.LogUtils;

/**
 * 推送消息数据库帮助类
 */
public class PushMsgDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION_1 = 1;
    private static final String PUSH_DB_NAME = "pushmsg.db";
    /**
     * Built by concatenation: every column definition ends with a comma except the last, which is
     * followed by the closing ");". _id is the INTEGER PRIMARY KEY, so SQLite uses it as the
     * rowid.
     */
    private static final String CREATE_PUSHMSG_TABLE = "CREATE TABLE " + PushMsgStore.PUSHMSG_TABLE_NAME + " ("
            + PushMsgStore.ID + " INTEGER PRIMARY KEY,"
            + PushMsgStore.PUBID + " INTEGER UNIQUE,"
            + PushMsgStore.MSGTYPE + " INTEGER default 0,"
            + PushMsgStore.TRIGCONDITION + " INTEGER default 0,"
            + PushMsgStore.TRIGCONDITIONEXTRA + " TEXT, "
            + PushMsgStore.PRECONDITIONKB + " INTEGER default 0,"
            + PushMsgStore.PRECONDITIONNETWORK + " INTEGER default 0,"
            + PushMsgStore.STARTTIME + " TEXT, "
            + PushMsgStore.ENDTIME + " TEXT, "
            + PushMsgStore.TRIGDELAY + " INTEGER default 0, "
            + PushMsgStore.TITLE + " TEXT, "
            + PushMsgStore.SUBTITLE + " TEXT, "
            + PushMsgStore.ICON + " TEXT, "
            + PushMsgStore.IMGLIST + " TEXT, "
            + PushMsgStore.REMINDSHOCK + " INTEGER default 0, "
            + PushMsgStore.REMINDRING + " INTEGER default 0, "
            + PushMsgStore.FORCE + " INTEGER default 0, "
            + PushMsgStore.NOTIINTENT + " TEXT, "
            + PushMsgStore.DATA1 + " TEXT, "
            + PushMsgStore.DATA2 + " TEXT, "
            + PushMsgStore.DATA3 + " TEXT, "
            + PushMsgStore.DATA4 + " TEXT" +
            ");";
    private static final String logTag = LogUtils.createTag("FCM");

    public PushMsgDatabaseHelper(Context context) {
        super(context, PUSH_DB_NAME, null, VERSION_1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (LogUtils.isLoggable(logTag)) {
            Log.i(logTag, "Create push database, version is: " + VERSION_1);
        }
        db.execSQL(CREATE_PUSHMSG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (LogUtils.isLoggable(logTag)) {
            Log.i(logTag, "Upgrade push database, oldVersion: " + oldVersion + " newVersion: " + newVersion);
        }
        // Dropping first keeps the CREATE TABLE in onCreate from failing on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + PushMsgStore.PUSHMSG_TABLE_NAME + ";");
        onCreate(db);
    }
}
