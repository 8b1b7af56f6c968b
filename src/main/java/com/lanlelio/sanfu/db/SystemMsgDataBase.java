/*
 * Opens the per-user system message store at version 10, whose table adds fdType and fdTopicId to
 * the version-9 layout.
 */
package com.lanlelio.sanfu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlelio.sanfu.Constants;

public class SystemMsgDataBase extends SQLiteOpenHelper {
	private static final int DB_VERSION = 10;
	private String table_sql9 = "CREATE TABLE system_msg(_id INTEGER PRIMARY KEY AUTOINCREMENT,content VARCHAR(50),datetime VARCHAR(50),has_read VARCHAR(50))";
	private String table_sql10 = "CREATE TABLE system_msg(_id INTEGER PRIMARY KEY AUTOINCREMENT,content VARCHAR(50),datetime VARCHAR(50),has_read VARCHAR(50),fdType VARCHAR(50),fdTopicId VARCHAR(50))";

	public SystemMsgDataBase(Context context, String userId) {
		super(context, Constants.getSystemMsgDbName(userId), null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DB_VERSION is the constant 10, so a newly created file always gets the table_sql10
		// layout.
		switch (DB_VERSION) {
		case 9:
			db.execSQL(table_sql9);
			break;
		case 10:
			db.execSQL(table_sql10);
			break;

		default:
			break;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The switch keys on newVersion, so any upgrade ending at 10 rebuilds the table. It
		// renames the old table, creates the new layout, copies every row with the two new columns
		// filled with empty text, and drops the renamed copy. Example: a row (5, "hi", t, "false")
		// becomes (5, "hi", t, "false", "", "").
		switch (newVersion) {
		case 10:
			db.execSQL("ALTER TABLE system_msg RENAME TO __temp__Subscription");
			db.execSQL(table_sql10);
			db.execSQL("INSERT INTO system_msg SELECT _id, content,datetime,has_read,\"\", \"\" FROM __temp__Subscription");
			db.execSQL("DROP TABLE __temp__Subscription");
			break;

		default:
			break;
		}
	}

}
