/*
 * Opens the conversation list of one user id, with the file name taken from Constants, holding one
 * row per other user with the last message and an unread count.
 */
package com.lanlelio.sanfu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlelio.sanfu.Constants;

public class PrivateLetterListDataBase extends SQLiteOpenHelper {

	private static final int DB_VERSION = 9;

	public PrivateLetterListDataBase(Context context, String myUserId) {
		super(context, Constants.getLetterListDbName(myUserId),
				null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// unread_num is VARCHAR, so callers parse it and write it back as text to change the
		// count.
		db.execSQL("CREATE TABLE my_private_letter_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id VARCHAR(50),user_name VARCHAR(50),datetime VARCHAR(50),head_url VARCHAR(50),content VARCHAR(50),unread_num VARCHAR(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
