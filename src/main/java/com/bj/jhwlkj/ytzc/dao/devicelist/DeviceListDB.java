/*
 * Opens devicelist.db at schema version 1 and creates its one cache table, with an autoincrement
 * id, a userId and a non-null blob column.
 */
package com.bj.jhwlkj.ytzc.dao.devicelist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设备列表缓存库：每个用户一行，设备列表序列化后存为 blob
 */
public class DeviceListDB extends SQLiteOpenHelper {
	public static final String DB_NAME = "devicelist.db";
	public static final String TABLE_NAME = "DeviceList_table";

	public DeviceListDB(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table IF NOT EXISTS " + TABLE_NAME + " ( _id integer primary key autoincrement," +
				" userId integer not null, deviceList blob not null)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, discarding every cached list, and then recreates it
		// empty through onCreate.
		db.execSQL("drop table IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
