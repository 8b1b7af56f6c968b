/*
 * Opens a SQLite cache per channel, with one table of topic rows whose columns are all stored as
 * text.
 */
package com.lanlelio.sanfu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheAccostListDataBase extends SQLiteOpenHelper {
	/**
	 * onUpgrade does nothing, so raising this number leaves tables already on a device as they
	 * are.
	 */
	private static final int DB_VERSION = 9;

	/** One database a channel, so each square page reads back only its own channel's topics. */
	public CacheAccostListDataBase(Context context, String typeId) {
		super(context, "cache_accost_list_" + typeId + ".db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the file is first created, so a column change here never reaches
		// existing files.
		db.execSQL("CREATE TABLE cache_accost_list(_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id VARCHAR(50),userId VARCHAR(50),userName VARCHAR(50),userHeadUrl VARCHAR(50),talkName VARCHAR(50),content VARCHAR(50),imgUrl VARCHAR(50),likeNum VARCHAR(50),replyNum VARCHAR(50),datetime VARCHAR(50),viewCount VARCHAR(50),pkId VARCHAR(50),pkImgUrl VARCHAR(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
