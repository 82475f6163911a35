/*
 * Opens agentlist.db at version 1 with a single table that maps each user id to a stored agent
 * list held in the agentList column.
 */
package com.bj.jhwlkj.ytzc.dao.agentlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AgentListDB extends SQLiteOpenHelper {
	public static final String DB_NAME = "agentlist.db";
	public static final String TABLE_NAME = "AgentList_table";

	public AgentListDB(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because userId is unique, a second insert for the same user fails, and AgentListDao
		// relies on that failure to fall back to an update.
		String sql = "create table IF NOT EXISTS "+ TABLE_NAME + " ( _id integer primary key autoincrement," +
				" userId text not null unique, agentList text not null)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table AgentList_table";
		db.execSQL(sql);
	}
}
