/*
 * Keeps local SQLite records of message read state, message send state, and the status of posts
 * and comments, all through one helper that opens the database. Each save method first calls a
 * matching count check and inserts only when that check reports zero rows, so a key that already
 * has a row gets no second insert from that call. In msgStatus, rows of type "private" are keyed
 * by sent_time and all other types by msg_id, and a later g_msg_id can be attached for lookup.
 * Errors are printed and swallowed, so callers see no exception, only a skipped insert, a null
 * result or an unchanged row.
 */
package com.fenrinor.youyou.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrinor.youyou.model.DbMsgModel;
import com.fenrinor.youyou.model.UpdateDbModel;

public class DBService {
    /**
     * Opens the database on demand; each method asks it for a readable or writable handle on every
     * call rather than keeping one.
     */
    private DianjuSQLiteOpenHelper openHelper;
    /**
     * Shared instance handed out by getInstance; the public constructor can still build separate
     * instances, each with its own helper.
     */
    private static DBService dbservice;

    public DBService(Context context) {
        openHelper = new DianjuSQLiteOpenHelper(context);
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * later context arguments are ignored. The application context is used so the helper keeps no
     * reference to an activity or other short-lived context.
     */
    public static DBService getInstance(Context context) {
        if (dbservice == null) {
            dbservice = new DBService(context.getApplicationContext());
        }
        return dbservice;
    }

    /**
     * 存群消息read状态
     */
    public void saveGroupMsg(String type, String object_id, String msgid) {
        String table = "groupMsgTable";
        // Inserts only when isHasGroupReadRecord counts zero rows for this object_id and msgid; if
        // that count query failed, the check returns false and nothing is inserted.
        if (isHasGroupReadRecord(object_id, msgid)) {
            try {
                SQLiteDatabase func_db = openHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("type", type);
                cv.put("object_id", object_id);
                cv.put("msgid", msgid);
                func_db.insert(table, null, cv);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * 检查群消息read记录，没有记录时返回 true
     */
    public synchronized boolean isHasGroupReadRecord(String object_id, String msgid) {
        String sql = "select count(*) from groupMsgTable where object_id=?  and msgid=?";
        // -1 means no count was read. It survives a failed query, and because only 0 yields true,
        // a failure reads as "record exists". Example: count 0 gives true, count 3 gives false,
        // and an exception gives false.
        int i = -1;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{object_id, msgid});
            // count(*) always returns one row, so on success i ends up holding the count.
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i == 0 ?   true : false;
    }

    /**
     * Removes every group read row matching both keys; an absent row is not an error, and failures
     * are only printed.
     */
    public void deleteReadGroupMsg(String object_id, String msgid) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            String sql = "delete from groupMsgTable where object_id=?  and msgid=?";
            func_db.execSQL(sql, new Object[]{object_id, msgid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存消息read状态
     */
    public void saveReadMsg(String type, String object_id, String msgid) {
        String table = "readStatusTable";
        if (isHasReadRecord(object_id, msgid)) {
            try {
                SQLiteDatabase func_db = openHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("type", type);
                cv.put("object_id", object_id);
                // The msgid argument is stored in the sent_time column, the same column
                // isHasReadRecord and deleteReadMsg match it against.
                cv.put("sent_time", msgid);
                func_db.insert(table, null, cv);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * 检查消息read记录，没有记录时返回 true
     */
    public synchronized boolean isHasReadRecord(String object_id, String msgid) {
        // Matches object_id and sent_time, the column saveReadMsg fills from its msgid argument.
        String sql = "select count(*) from readStatusTable where object_id=?  and sent_time=?";
        int i = -1;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{object_id, msgid});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i == 0 ?   true : false;
    }

    public void deleteReadMsg(String object_id, String msgid) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            String sql = "delete from readStatusTable where object_id=?  and sent_time=?";
            func_db.execSQL(sql, new Object[]{object_id, msgid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 存消息发送状态
     */
    public synchronized void saveMsg(String type, String object_id, String msgid, String known_time, String status, String sent_time, String fen_time) {
        // The method is synchronized on this instance, so its count check and insert cannot
        // interleave with another saveMsg or another synchronized check on the same object.
        String table = "msgStatus";
        // Private messages are deduplicated by sent_time and other types by msg_id; the find,
        // update and delete methods below come in pairs that key on these same two columns.
        if ("private".equals(type)) {
            // isHasRecord receives sent_time through its msgid parameter here.
            if (isHasRecord(type, sent_time)) {
                try {
                    SQLiteDatabase func_db = openHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("type", type);
                    cv.put("object_id", object_id);
                    cv.put("msg_id", msgid);
                    cv.put("known_time", known_time);
                    cv.put("status", status);
                    cv.put("sent_time", sent_time);
                    cv.put("fen_time", fen_time);
                    func_db.insert(table, null, cv);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        } else {
            if (isHasGroupRecord(type, msgid)) {
                try {
                    SQLiteDatabase func_db = openHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("type", type);
                    cv.put("object_id", object_id);
                    cv.put("msg_id", msgid);
                    cv.put("known_time", known_time);
                    cv.put("status", status);
                    // Non-private rows start with an empty g_msg_id; updateGidByid fills it later,
                    // after which findDbGroupMsgModelByGid can find the row by that value.
                    cv.put("g_msg_id", "");
                    cv.put("sent_time", sent_time);
                    cv.put("fen_time", fen_time);
                    func_db.insert(table, null, cv);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }


    /**
     * 按发送时间检查消息状态记录，没有记录时返回 true
     */
    public synchronized boolean isHasRecord(String type, String msgid) {
        // Counts rows by sent_time; the parameter named msgid carries a sent time, as saveMsg,
        // findDbMsgModelByid and deleteMsg pass it.
        String sql = "select count(*) from msgStatus where sent_time=? and type=? ";
        int i = -1;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{msgid, type});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i == 0 ?   true : false;
    }

    /**
     * 按消息id检查消息状态记录，没有记录时返回 true
     */
    public synchronized boolean isHasGroupRecord(String type, String msgid) {
        // Same count as isHasRecord but keyed by msg_id, the key saveMsg uses for non-private
        // types.
        String sql = "select count(*) from msgStatus where msg_id=? and type=? ";
        int i = -1;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{msgid, type});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i == 0 ?   true : false;
    }

    /**
     * Returns the first row whose msg_id and type match, or null when no row matches or the query
     * fails before a row is read. If reading a column throws after the model is created, the model
     * comes back with only the fields set before the throw.
     */
    public DbMsgModel findDbGroupMsgModelByid(String type, String msgid) {
        Cursor cursor = null;
        DbMsgModel model = null;
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.rawQuery(
                    "select * from msgStatus where msg_id = ? and type = ?",
                    new String[]{String.valueOf(msgid), String.valueOf(type)});
            if (cursor.moveToFirst()) {
                model = new DbMsgModel();
                model.known_time = cursor.getString(cursor.getColumnIndex("known_time"));
                model.type = cursor.getString(cursor.getColumnIndex("type"));
                model.object_id = cursor.getString(cursor.getColumnIndex("object_id"));
                model.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
                model.status = cursor.getString(cursor.getColumnIndex("status"));
                model.fen_time = cursor.getString(cursor.getColumnIndex("fen_time"));
                model.sent_time = cursor.getString(cursor.getColumnIndex("sent_time"));
            } else {
                model = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Same column mapping as findDbGroupMsgModelByid but matched on sent_time, the key saveMsg
     * uses for private rows.
     */
    public DbMsgModel findDbMsgModelByid(String type, String msgid) {
        Cursor cursor = null;
        DbMsgModel model = null;
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.rawQuery(
                    "select * from msgStatus where sent_time = ? and type = ?",
                    new String[]{String.valueOf(msgid), String.valueOf(type)});
            if (cursor.moveToFirst()) {
                model = new DbMsgModel();
                model.known_time = cursor.getString(cursor.getColumnIndex("known_time"));
                model.type = cursor.getString(cursor.getColumnIndex("type"));
                model.object_id = cursor.getString(cursor.getColumnIndex("object_id"));
                model.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
                model.status = cursor.getString(cursor.getColumnIndex("status"));
                model.fen_time = cursor.getString(cursor.getColumnIndex("fen_time"));
                model.sent_time = cursor.getString(cursor.getColumnIndex("sent_time"));
            } else {
                model = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Looks a row up by the g_msg_id attached after insertion. Non-private rows saved with an
     * empty g_msg_id match an empty gMsgid until updateGidByid changes them.
     */
    public DbMsgModel findDbGroupMsgModelByGid(String type, String gMsgid) {
        Cursor cursor = null;
        DbMsgModel model = null;
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.rawQuery(
                    "select * from msgStatus where g_msg_id = ? and type = ?",
                    new String[]{String.valueOf(gMsgid), String.valueOf(type)});
            if (cursor.moveToFirst()) {
                model = new DbMsgModel();
                model.known_time = cursor.getString(cursor.getColumnIndex("known_time"));
                model.type = cursor.getString(cursor.getColumnIndex("type"));
                model.object_id = cursor.getString(cursor.getColumnIndex("object_id"));
                model.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
                model.status = cursor.getString(cursor.getColumnIndex("status"));
                model.fen_time = cursor.getString(cursor.getColumnIndex("fen_time"));
                model.sent_time = cursor.getString(cursor.getColumnIndex("sent_time"));
            } else {
                model = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Attaches gMsgid to every row with this sent_time and type. The overload with five arguments
     * updates status by msg_id instead.
     */
    public void updateMsgByid(String type, String msgid, String gMsgid) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("update msgStatus set g_msg_id = ? where sent_time = ? and type = ?", new Object[]{gMsgid, msgid, type});
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sets status, known_time and fen_time on rows found by sent_time, the private-message key;
     * the msgid parameter carries that sent time.
     */
    public void updateMsgByTime(String type, String msgid, String known_time, String status, String fen_time) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("update msgStatus set status = ?,known_time = ?,fen_time = ? where sent_time = ? and type = ?", new Object[]{status, known_time, fen_time, msgid, type});
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Attaches gMsgid to rows found by msg_id, the key under which non-private rows are saved.
     */
    public void updateGidByid(String type, String msgid, String gMsgid) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("update msgStatus set g_msg_id = ? where msg_id = ?  and type = ?", new Object[]{gMsgid, msgid, type});
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same update as updateMsgByTime, but matched on msg_id for non-private rows.
     */
    public void updateMsgByid(String type, String msgid, String known_time, String status, String fen_time) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("update msgStatus set status = ?,known_time = ?,fen_time = ? where msg_id = ?  and type = ?", new Object[]{status, known_time, fen_time, msgid, type});
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Changes only fen_time, leaving status and known_time as they were.
     */
    public void UpdateFenTime(String type, String msgid, String fen_time) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("update msgStatus set fen_time = ? where msg_id = ? and type = ?", new Object[]{fen_time, msgid, type});
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Deletes by msg_id, while deleteMsg below deletes by sent_time. A null id binds SQL NULL,
     * which equals nothing, so no row is removed.
     */
    public void deleteGroupMsg(String type, String msgid) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("delete from msgStatus where msg_id = ? and type = ?", new Object[]{msgid, type});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every row with this sent_time and type, the key saveMsg uses for private messages.
     */
    public void deleteMsg(String type, String msgid) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("delete from msgStatus where sent_time = ? and type = ?", new Object[]{msgid, type});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //   ///////////////////////////////////动态/////////////////////////////////////////


    public void saveUpdateMsg(String status, String publish_id) {

        // Only publish_id and status are written on insert; known_time is not set here and is
        // written by updateUpdateMsgByid.
        if (isHasUpdateRecord(publish_id)) {
            try {
                SQLiteDatabase func_db = openHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("publish_id", publish_id);
                cv.put("status", status);

                func_db.insert("updateMsg", null, cv);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Returns true only when the count is exactly 0. A failed query leaves -1 and returns false,
     * which makes saveUpdateMsg skip its insert.
     */
    public synchronized boolean isHasUpdateRecord(String publish_id) {
        String sql = "select count(*) from updateMsg where publish_id=? ";
        int i = -1;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{publish_id});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i == 0 ?  true : false;
    }

    /**
     * Reads the first row for publish_id into UpdateDbModel, copying publish_id into its id field;
     * the result is null when no row matches.
     */
    public UpdateDbModel findUpdateDbModelByid(String publish_id) {
        Cursor cursor = null;
        UpdateDbModel model = null;
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.rawQuery(
                    "select * from updateMsg where publish_id = ? ",
                    new String[]{String.valueOf(publish_id)});
            if (cursor.moveToFirst()) {
                model = new UpdateDbModel();
                model.known_time = cursor.getString(cursor.getColumnIndex("known_time"));
                model.id = cursor.getString(cursor.getColumnIndex("publish_id"));
                model.status = cursor.getString(cursor.getColumnIndex("status"));
            } else {
                model = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Overwrites status and known_time on every row with this publish_id. With no such row it
     * changes nothing and inserts nothing, so saveUpdateMsg must have run first for these values
     * to be kept.
     */
    public void updateUpdateMsgByid(String publish_id, String known_time, String status) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("update updateMsg set status = ?,known_time = ? where publish_id = ? ",
                    new Object[]{status, known_time, publish_id});

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Removes the post's row, after which saveUpdateMsg finds no record and can insert it again.
     */
    public void delteupdateMsgByid(String publish_id) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            String sql = "delete from updateMsg where publish_id = ?";
            func_db.execSQL(sql, new Object[]{publish_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //    //////////////////////////////评论//////////////////////////////
    public void saveCommentMsg(String status, String comment_id) {

        // Comment status follows the same save pattern as post status, in the commentMsg table
        // keyed by comment_id.
        if (isHasCommentRecord(comment_id)) {
            try {
                SQLiteDatabase func_db = openHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("comment_id", comment_id);
                cv.put("status", status);

                func_db.insert("commentMsg", null, cv);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * The argument named publish_id is matched against comment_id, and as with the other checks, a
     * failed query returns false.
     */
    public synchronized boolean isHasCommentRecord(String publish_id) {
        String sql = "select count(*) from commentMsg where comment_id=? ";
        int i = -1;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{publish_id});
            if (cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i == 0 ?  true : false;
    }


    /**
     * Fills the same UpdateDbModel used for posts, with comment_id copied into id; returns null
     * when no comment row matches.
     */
    public UpdateDbModel findCommentByid(String publish_id) {
        Cursor cursor = null;
        UpdateDbModel model = null;
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.rawQuery(
                    "select * from commentMsg where comment_id = ? ",
                    new String[]{String.valueOf(publish_id)});
            if (cursor.moveToFirst()) {
                model = new UpdateDbModel();
                model.known_time = cursor.getString(cursor.getColumnIndex("known_time"));
                model.id = cursor.getString(cursor.getColumnIndex("comment_id"));
                model.status = cursor.getString(cursor.getColumnIndex("status"));
            } else {
                model = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Updates status and known_time for the comment row; a missing row stays missing, because this
     * never inserts.
     */
    public void updateCommentMsgByid(String publish_id, String known_time, String status) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            func_db.execSQL("update commentMsg set status = ?,known_time = ? where comment_id = ? ",
                    new Object[]{status, known_time, publish_id});

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Deletes the comment row so a later saveCommentMsg passes its check and inserts a fresh row.
     */
    public void delteCommentMsgByid(String publish_id) {
        try {
            SQLiteDatabase func_db = openHelper.getWritableDatabase();
            String sql = "delete from commentMsg where comment_id = ?";
            func_db.execSQL(sql, new Object[]{publish_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
