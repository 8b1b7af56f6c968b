/*
 * Stores a user's channel list in a table whose name the caller passes, by replacing all of its
 * rows, and reads the list back. Both methods open the database through the one ChannelDataBase
 * helper and close it before returning, and close() releases the helper itself. Each row holds the
 * typeId, name and fdIsVideo of one ChannelItemBean, and the table must have those columns.
 */
package com.lanlelio.sanfu.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlelio.sanfu.bean.ChannelItemBean;
import com.lanlelio.sanfu.db.ChannelDataBase;

import java.util.ArrayList;

public class DBHeplerChannel
{
	

	private  ChannelDataBase channelHelper;

	public DBHeplerChannel(Context _context) {
		channelHelper = new ChannelDataBase(_context);
	}

	public void close() {
		channelHelper.close();
	}

	// 插入频道订阅表
	public void insertChannelTable(String ChannelDay,
			ArrayList<ChannelItemBean> userChannelList) {
		SQLiteDatabase db = channelHelper.getWritableDatabase();
		Cursor cursor = db.query(ChannelDay, null, null, null, null, null, null);
		cursor.close();
		// The table is emptied before inserting, so after a write it holds just the given list; an
		// empty list leaves it empty.
		String sql = "DELETE FROM " + ChannelDay;
		db.execSQL(sql);

		// 批量处理
		db.beginTransaction();

		// The inserts run inside the transaction begun above and are committed together by
		// setTransactionSuccessful.
		for (ChannelItemBean item : userChannelList) {
			// 填充ContentValues
			ContentValues values = new ContentValues();
			values.put("typeId", item.getTypeId());
			values.put("name", item.getName());
			values.put("fdIsVideo", item.getFdIsVideo());
			db.insert(ChannelDay, null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// 查询频道订阅的表
	public ArrayList<ChannelItemBean> queryChannelTable(String ChannelDay) {
		SQLiteDatabase db = channelHelper.getWritableDatabase();
		ArrayList<ChannelItemBean> userChannelList = new ArrayList<ChannelItemBean>();
		// Rows come back ordered by _id ascending, so the list follows row id order.
		Cursor c = db.query(ChannelDay, null, null, null, null, null, "_id asc");
		// moveToFirst returns false on an empty table, so an empty list is returned.
		for (boolean hasNext = c.moveToFirst(); hasNext; hasNext = c.moveToNext()) {
			ChannelItemBean item = new ChannelItemBean();
			item.setTypeId(c.getString(c.getColumnIndex("typeId")));
			item.setName(c.getString(c.getColumnIndex("name")));
			item.setFdIsVideo(c.getString(c.getColumnIndex("fdIsVideo")));
			userChannelList.add(item);
		}
		c.close();
		db.close();
		return userChannelList;
	}

}
