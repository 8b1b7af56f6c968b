/*
 * Creates one knowledge cache file with a two-column ad table and three topic tables, suffixed _a,
 * _i and _v, that share one column layout.
 */
package com.lanlelio.sanfu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheKnowledgeDataBase extends SQLiteOpenHelper {
	private static final int DB_VERSION = 9;

	public CacheKnowledgeDataBase(Context context) {
		super(context, "cache_knowledge.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache_knowledge_ad(_id INTEGER PRIMARY KEY AUTOINCREMENT,adUrl VARCHAR(50),webUrl VARCHAR(50))");
		// The three topic tables are identical apart from their names, so one column mapping
		// serves all of them and only the table suffix changes.
		db.execSQL("CREATE TABLE cache_knowledge_type_a(_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id VARCHAR(50),title VARCHAR(50),content VARCHAR(50),imgUrl VARCHAR(50),zoom VARCHAR(50),reply VARCHAR(50),level VARCHAR(50),datetime VARCHAR(50),viewcount VARCHAR(50),subTitle VARCHAR(50))");
		db.execSQL("CREATE TABLE cache_knowledge_type_i(_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id VARCHAR(50),title VARCHAR(50),content VARCHAR(50),imgUrl VARCHAR(50),zoom VARCHAR(50),reply VARCHAR(50),level VARCHAR(50),datetime VARCHAR(50),viewcount VARCHAR(50),subTitle VARCHAR(50))");
		db.execSQL("CREATE TABLE cache_knowledge_type_v(_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id VARCHAR(50),title VARCHAR(50),content VARCHAR(50),imgUrl VARCHAR(50),zoom VARCHAR(50),reply VARCHAR(50),level VARCHAR(50),datetime VARCHAR(50),viewcount VARCHAR(50),subTitle VARCHAR(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
