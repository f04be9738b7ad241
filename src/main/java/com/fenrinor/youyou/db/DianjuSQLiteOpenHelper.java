package com.fenrinor.youyou.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DianjuSQLiteOpenHelper extends SQLiteOpenHelper {
	// tmp information
	private static boolean mainTmpDirSet = false;
	/**
	 * Only computed in the constructor; mkdirs in getReadableDatabase creates it on first use.
	 */
	private final File mainTmpDir;

	@Override
	public SQLiteDatabase getReadableDatabase() {
		if (!mainTmpDirSet) {
			// Point SQLite's temp store at a directory inside the app's databases folder
			mainTmpDir.mkdirs();
			super.getReadableDatabase()
					.execSQL(
							"PRAGMA temp_store_directory='" + mainTmpDir.getPath() + "'");
			mainTmpDirSet = true;
			return super.getReadableDatabase();
		} else {
			return super.getReadableDatabase();
		}
	}

	private static final String DATABASE_NAME = "dianju.db";
	private static final int DATABASE_VERSION = 1;

	public DianjuSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mainTmpDir = new File(context.getDatabasePath(DATABASE_NAME).getParentFile(), "main");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, and each helper catches its own exception, so a
		// failure on one table does not stop the rest.
		createMsgStatusTable(db);
		createReadStatusTable(db);
		createGroupMsgReadTable(db);
		createUpdateStatusTable(db);
		createCommentStatusTable(db);
	}

	private void createGroupMsgReadTable(SQLiteDatabase db) {
		try {
			// An id declared integer PRIMARY KEY aliases the rowid, so an insert that omits id
			// gets the next free value.
			String sql = "CREATE TABLE IF NOT EXISTS groupMsgTable ( type text, object_id text, msgid text, id integer PRIMARY KEY )";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	private void createMsgStatusTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS msgStatus ( "
					+ "type text, object_id text, msg_id text, known_time text, status text, fen_time text, sent_time text, g_msg_id text, id integer PRIMARY KEY )";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	private void createReadStatusTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS readStatusTable ( "
					+ "type text, object_id text, sent_time text, id integer PRIMARY KEY )";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	// 更新朋友圈提醒
	private void createUpdateStatusTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS updateMsg ( "
					+ "publish_id text, known_time text, status text, id integer PRIMARY KEY )";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	// 朋友圈评论
	private void createCommentStatusTable(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS commentMsg ( "
					+ "comment_id text, known_time text, status text, id integer PRIMARY KEY )";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Nothing is done on a version change, so raising DATABASE_VERSION alone leaves the existing
	 * tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
