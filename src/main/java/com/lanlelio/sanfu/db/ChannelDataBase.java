/*
 * Creates one cache file with three channel lists, for accost, match and ranking, where each row
 * holds a typeId, a name and an fdIsVideo value as text.
 */
package com.lanlelio.sanfu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelDataBase extends SQLiteOpenHelper {
	private static final int DB_VERSION = 9;
	/**
	 * All three statements share one column layout; onCreate runs them in turn when the file is
	 * first made.
	 */
	private String accost_channel = "CREATE TABLE cache_channel_accost(_id INTEGER PRIMARY KEY AUTOINCREMENT,typeId VARCHAR(50),name VARCHAR(50),fdIsVideo VARCHAR(50))";
	private String match_channel = "CREATE TABLE cache_channel_match(_id INTEGER PRIMARY KEY AUTOINCREMENT,typeId VARCHAR(50),name VARCHAR(50),fdIsVideo VARCHAR(50))";
	private String ranking_channel = "CREATE TABLE cache_channel_ranking(_id INTEGER PRIMARY KEY AUTOINCREMENT,typeId VARCHAR(50),name VARCHAR(50),fdIsVideo VARCHAR(50))";

	public ChannelDataBase(Context context) {
		super(context, "cache_channel.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(accost_channel);
		db.execSQL(match_channel);
		db.execSQL(ranking_channel);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
