/*
 * Stores push messages in the table defined by PushMsgDatabaseHelper, with inserts, lookups by
 * pubId or trigger code, and deletes by pubId. It is a lazily created singleton, and init must run
 * before the other calls because dbHelper stays null until then. Each public data method catches
 * exceptions, so calls made before init return false or null instead of throwing. Those methods
 * are synchronized on the instance, so only one runs at a time. readMsg maps a cursor row back to
 * a PushMessage and undoes insertMsg's image-list packing.
 */
package com.bralerix.pushmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息存储操作模块
 */
public class PushMsgStore {
    private static PushMsgStore instance = null;
    private static final String logTag = LogUtils.createTag("FCM");

    /**
     * Set once init has created dbHelper; later init calls do nothing.
     */
    private boolean initialized = false;
    private PushMsgDatabaseHelper dbHelper;

    private PushMsgStore() {
    }

    public static PushMsgStore getInstance() {
        if (instance == null) {
            synchronized (PushMsgStore.class) {
                if (instance == null) {
                    instance = new PushMsgStore();
                }
            }
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
     * getWritableDatabase call, so this step does no disk work for pushmsg.db. The separate
     * "xmkb.db" file is deleted here; a failure is logged and leaves initialization in place.
     */
    public void init(Context context) {
        if (!initialized) {
            synchronized (PushMsgStore.class) {
                dbHelper = new PushMsgDatabaseHelper(context);   // 初始化数据库
                initialized = true;
                try {
                    context.deleteDatabase("xmkb.db");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    // =================================================================================
    // Constants (table column names and table name)
    // =================================================================================
    public static final String ID = "_id";
    public static final String PUBID = "pubId";
    public static final String MSGTYPE = "msgType";
    public static final String TRIGCONDITION = "trigCondition";
    public static final String TRIGCONDITIONEXTRA = "trigConditionExtra";
    public static final String PRECONDITIONKB = "preConditionKB";
    public static final String PRECONDITIONNETWORK = "preConditionNetwork";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String TRIGDELAY = "trigDelay";
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subTitle";
    public static final String ICON = "icon";
    public static final String IMGLIST = "imgList";
    public static final String REMINDSHOCK = "remindShock";
    public static final String REMINDRING = "remindRing";
    public static final String FORCE = "force";
    public static final String NOTIINTENT = "notiIntent";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";
    public static final String DATA4 = "data4";

    public static final String PUSHMSG_TABLE_NAME = "push_msg_data";

    /**
     * Projection for both queries: 18 names, covering every column except data1 to data4. readMsg
     * finds columns by name, so their order here does not matter, but any column readMsg reads
     * must be listed here.
     */
    private final String[] columns = new String[] {
            ID, PUBID, MSGTYPE, TRIGCONDITION, TRIGCONDITIONEXTRA,
            PRECONDITIONKB, PRECONDITIONNETWORK,
            STARTTIME, ENDTIME, TRIGDELAY,
            TITLE, SUBTITLE, ICON, IMGLIST,
            REMINDSHOCK, REMINDRING, FORCE, NOTIINTENT
    };

    /**
     * Ids of zero or below are refused without touching the database. Because pubId is UNIQUE, a
     * match removes at most one row. true means exactly one was deleted; false covers no match as
     * well as a caught error.
     */
    public synchronized boolean deleteByPubId(int pubId) {
        boolean ret = false;
        if(pubId > 0) {
            String stringId = String.valueOf(pubId);
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int affectedRows = db.delete(PUSHMSG_TABLE_NAME, PUBID + "=?", new String[]{stringId});
                if(affectedRows == 1){
                    ret = true;
                }else{
                    ret = false;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return ret;
    }

    /**
     * 插入一条PushMessage
     * @return 是否插入成功
     */
    public synchronized boolean insertMsg(PushMessage msg) {
        boolean ret = false;

        if (msg != null) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(PUBID, msg.pubId);
                values.put(MSGTYPE, msg.msgType);
                values.put(TRIGCONDITION, msg.trigCondition);
                // packName is kept in the trigConditionExtra column, and readMsg reads it back
                // into packName.
                values.put(TRIGCONDITIONEXTRA, msg.packName);
                values.put(PRECONDITIONKB, msg.kbActive);
                values.put(PRECONDITIONNETWORK, msg.network);
                values.put(STARTTIME, msg.startTime);
                values.put(ENDTIME, msg.endTime);
                values.put(TRIGDELAY, msg.trigDelay);
                values.put(TITLE, msg.title);
                values.put(SUBTITLE, msg.subTitle);
                values.put(ICON, msg.icon);
                // Stores five slots joined by commas, with the literal "null" for empty ones. For
                // example, img1 "a.png" and the rest empty gives "a.png,null,null,null,null".
                // readMsg turns "null" back into null.
                String images = (TextUtils.isEmpty(msg.img1) ? "null" : msg.img1) + ","
                        + (TextUtils.isEmpty(msg.img2) ? "null" : msg.img2) + ","
                        + (TextUtils.isEmpty(msg.img3) ? "null" : msg.img3) + ","
                        + (TextUtils.isEmpty(msg.img4) ? "null" : msg.img4) + ","
                        + (TextUtils.isEmpty(msg.img5) ? "null" : msg.img5);
                values.put(IMGLIST, images);
                values.put(REMINDSHOCK, msg.remindShock);
                values.put(REMINDRING, msg.remindRing);
                values.put(FORCE, msg.force);
                values.put(NOTIINTENT, msg.intentUri);

                // With pubId UNIQUE, CONFLICT_REPLACE removes any existing row with the same pubId
                // before inserting, so storing a message again overwrites it. The call returns the
                // inserted row id, or -1 on failure.
                long affectedRows = db.insertWithOnConflict(PUSHMSG_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (affectedRows != -1) {
                    ret = true;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return ret;
    }

    public synchronized PushMessage queryByPubId(int pubId) {
        // Non-positive ids return null at once. A message comes back only when exactly one row
        // matches; zero rows, a null cursor or a caught exception all give null.
        if (pubId <= 0) return null;

        String stringId = String.valueOf(pubId);
        String[] params = new String[] {stringId};
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(PUSHMSG_TABLE_NAME, columns, PUBID + "=?", params, null, null, null);
            if (cursor == null) {
                Log.e(logTag, "getDataInfoByPubId() return null");
                return null;
            }

            int count = cursor.getCount();
            if (count == 1 && cursor.moveToFirst()) {
                return readMsg(cursor);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // Runs on every path, including the early returns inside the try, so the cursor is
            // always closed.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns null, not an empty list, when nothing matches or an error is caught, so callers must
     * check for null before iterating.
     */
    public synchronized List<PushMessage> queryByTrigCondition(int trigCon) {
        String stringId = String.valueOf(trigCon);
        String[] params = new String[] {stringId};
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(PUSHMSG_TABLE_NAME, columns, TRIGCONDITION + "=?", params, null, null, null);
            if (cursor == null) {
                Log.e(logTag, "getDataByTrigCondition() return null");
                return null;
            }

            int count = cursor.getCount();
            if (count < 1) {
                return null;
            }

            List<PushMessage> result = new ArrayList<>();
            // A new cursor sits before the first row, so moveToNext visits every row, starting
            // with the first.
            while (cursor.moveToNext()) {
                PushMessage msg = readMsg(cursor);
                result.add(msg);
            }

            return result;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Expects the cursor on a valid row whose projection holds every name read below. A missing
     * name gives index -1 and the getter throws; the calling query catches that and returns null.
     */
    private PushMessage readMsg(Cursor cursor) {
        PushMessage msg = new PushMessage();
        msg.pubId = cursor.getInt(cursor.getColumnIndex(PUBID));
        msg.msgType = cursor.getInt(cursor.getColumnIndex(MSGTYPE));
        msg.trigCondition = cursor.getInt(cursor.getColumnIndex(TRIGCONDITION));
        msg.packName = cursor.getString(cursor.getColumnIndex(TRIGCONDITIONEXTRA));
        msg.kbActive = cursor.getInt(cursor.getColumnIndex(PRECONDITIONKB));
        msg.network = cursor.getInt(cursor.getColumnIndex(PRECONDITIONNETWORK));
        msg.startTime = cursor.getString(cursor.getColumnIndex(STARTTIME));
        msg.endTime = cursor.getString(cursor.getColumnIndex(ENDTIME));
        msg.trigDelay = cursor.getInt(cursor.getColumnIndex(TRIGDELAY));
        msg.title = cursor.getString(cursor.getColumnIndex(TITLE));
        msg.subTitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
        msg.icon = cursor.getString(cursor.getColumnIndex(ICON));
        String images = cursor.getString(cursor.getColumnIndex(IMGLIST));
        if (!TextUtils.isEmpty(images)) {
            // The "null" placeholders matter because String.split drops trailing empty strings:
            // "a.png,,,," would split into one part and fail the length check. If an image name
            // itself contains a comma, the count is not 5 and all five image fields stay null.
            String[] imageParts = images.split(",");
            if (imageParts != null && imageParts.length == 5) {
                msg.img1 = imageParts[0].equals("null") ? null : imageParts[0];
                msg.img2 = imageParts[1].equals("null") ? null : imageParts[1];
                msg.img3 = imageParts[2].equals("null") ? null : imageParts[2];
                msg.img4 = imageParts[3].equals("null") ? null : imageParts[3];
                msg.img5 = imageParts[4].equals("null") ? null : imageParts[4];
            }
        }
        msg.remindShock = cursor.getInt(cursor.getColumnIndex(REMINDSHOCK));
        msg.remindRing = cursor.getInt(cursor.getColumnIndex(REMINDRING));
        msg.force = cursor.getInt(cursor.getColumnIndex(FORCE));
        msg.intentUri = cursor.getString(cursor.getColumnIndex(NOTIINTENT));

        return msg;
    }
}
