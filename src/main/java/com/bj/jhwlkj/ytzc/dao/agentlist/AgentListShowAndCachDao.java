/*
 * Keeps a serialized agent list per user in AgentListShowAndCachDB, using the same byte-array
 * storage as AgentListDao. The table has no unique userId, so insertObject deletes a user's rows
 * before inserting, leaving one row per user. getAgentList returns the first row that
 * deserializes. Each method gets and closes its own database handle.
 */
package com.bj.jhwlkj.ytzc.dao.agentlist;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class AgentListShowAndCachDao {
	private final AgentListShowAndCachDB mAgentListDB;

	public AgentListShowAndCachDao(Context context) {
		mAgentListDB = new AgentListShowAndCachDB(context);
	}

	/**
	 * Clears the cached lists of all users, whereas deleteByUserId clears only one.
	 */
	public void delete() {
		SQLiteDatabase db = mAgentListDB.getWritableDatabase();
		String sql = "delete from " + AgentListShowAndCachDB.TABLE_NAME + ";";
		db.execSQL(sql);
		db.close();
	}

	public void deleteByUserId(String userId) {
		SQLiteDatabase db = mAgentListDB.getWritableDatabase();
		// Only a non-empty userId reaches the delete; for "" no row is removed.
		if(!"".equals(userId)){
		String sql = "delete from " + AgentListShowAndCachDB.TABLE_NAME + " where userId=?;";
		db.execSQL(sql, new Object[] { userId });
		db.close();
		}
	}

	/**
	 * Serializes the list first. An IOException at that step skips both the delete and the insert,
	 * and the old row stays.
	 */
	public void insertObject(ArrayList<DaiLiShangEntity> agentList, String  userId) {
		SQLiteDatabase db = mAgentListDB.getWritableDatabase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(agentList);
			oos.flush();
			byte[] data = baos.toByteArray();
			oos.close();
			baos.close();
			// If either the delete or the insert throws SQLException, the update below runs with
			// the same bytes and user id.
			try {
				// 每个用户只保留一条，先删掉旧的
				db.execSQL("delete from " + AgentListShowAndCachDB.TABLE_NAME + " where userId=?", new Object[] { userId });
				db.execSQL(
						"insert into " + AgentListShowAndCachDB.TABLE_NAME + " (agentList,userId) values(?,?)",
						new Object[] { data, userId });
			} catch (SQLException e) {
				e.printStackTrace();
                db.execSQL(
                        "update " + AgentListShowAndCachDB.TABLE_NAME + " set agentList=?"
                                + "where userId=?",
                        new Object[] { data, userId });

			}
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Deserializes the first readable row for the user. When there is no row, or none can be read,
	 * it returns a new empty list, so the result is never null.
	 */
	public ArrayList<DaiLiShangEntity> getAgentList(String userId) {
		ArrayList<DaiLiShangEntity> agentList = null;
		SQLiteDatabase db = mAgentListDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from " + AgentListShowAndCachDB.TABLE_NAME + " where userId = ? ",
				new String[] { userId });
		// A cursor with no rows skips the loop, and the method falls through to the empty-list
		// default.
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex("agentList"));
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(bais);
					agentList = (ArrayList<DaiLiShangEntity>) ois.readObject();
					ois.close();
					bais.close();
					// stop at the first row that deserializes
					break;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		db.close();
		if (agentList == null) {
			agentList = new ArrayList<DaiLiShangEntity>();
		}
		return agentList;
	}
}
