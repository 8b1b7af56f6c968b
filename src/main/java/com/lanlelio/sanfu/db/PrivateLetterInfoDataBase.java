/*
 * Opens one message log under a file name chosen by the caller; MyJPushReceiver builds that name
 * from both user ids, which gives one file per conversation.
 */
package com.lanlelio.sanfu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrivateLetterInfoDataBase extends SQLiteOpenHelper {
    private static final int DB_VERSION = 9;

    public PrivateLetterInfoDataBase(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows carry no user ids; the conversation they belong to is known only from the file
        // name.
        db.execSQL("CREATE TABLE my_private_letter_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,status VARCHAR(50),datetime VARCHAR(50),content VARCHAR(50))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
