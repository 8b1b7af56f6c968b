/*
 * Creates the ranking cache file with an ad table and two ranked user lists.
 */
package com.lanlelio.sanfu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheRankingDataBase extends SQLiteOpenHelper {
	private static final int DB_VERSION = 9;

	public CacheRankingDataBase(Context context) {
		super(context, "cache_ranking.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache_ranking_ad(_id INTEGER PRIMARY KEY AUTOINCREMENT,adUrl VARCHAR(50),webUrl VARCHAR(50))");
		// top30 and top50 have the same columns, so only the table name tells the two lists apart.
		db.execSQL("CREATE TABLE cache_ranking_top30(_id INTEGER PRIMARY KEY AUTOINCREMENT,headUrl VARCHAR(50),name VARCHAR(50),praise VARCHAR(50),userId VARCHAR(50))");
		db.execSQL("CREATE TABLE cache_ranking_top50(_id INTEGER PRIMARY KEY AUTOINCREMENT,headUrl VARCHAR(50),name VARCHAR(50),praise VARCHAR(50),userId VARCHAR(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
