/*
 * Caches a user's device list by Java-serializing the whole ArrayList into one blob row of
 * DeviceListDB and deserializing it back. insertObject and getObject each open the database, do
 * one operation and close it, so no connection is held between calls. Rows are matched only by
 * userId, and a save first removes that user's earlier rows.
 */
package com.bj.jhwlkj.ytzc.dao.devicelist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bj.jhwlkj.ytzc.entity.Device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 设备列表的本地缓存，按用户保存最近一次的整个列表
 */
public class DeviceListDao {
	private final DeviceListDB mDeviceListDB;

	public DeviceListDao(Context context) {
		mDeviceListDB = new DeviceListDB(context);
	}

	/**
	 * 保存用户的设备列表，替换该用户之前的缓存
	 */
	public void insertObject(ArrayList<Device> deviceList, int userId) {
		byte[] data;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(deviceList);
			// Flushed before toByteArray so buffered object data reaches the byte array.
			oos.flush();
			data = baos.toByteArray();
			oos.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If serialization fails, nothing is written and the user's previous cache stays as it
			// was.
			return;
		}
		SQLiteDatabase db = mDeviceListDB.getWritableDatabase();
		// The delete and the insert share one transaction, so either both take effect or neither
		// does.
		db.beginTransaction();
		try {
			db.execSQL("delete from " + DeviceListDB.TABLE_NAME + " where userId=?",
					new Object[] { userId });
			db.execSQL("insert into " + DeviceListDB.TABLE_NAME + " (deviceList,userId) values(?,?)",
					new Object[] { data, userId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 读取用户缓存的设备列表，没有缓存时返回 null
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Device> getObject(int userId) {
		ArrayList<Device> deviceList = null;
		SQLiteDatabase db = mDeviceListDB.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select deviceList from " + DeviceListDB.TABLE_NAME + " where userId = ?",
				new String[] { String.valueOf(userId) });
		// Only the first matching row is read; when there is none, the method returns null.
		if (cursor.moveToFirst()) {
			byte[] data = cursor.getBlob(0);
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
				deviceList = (ArrayList<Device>) ois.readObject();
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				// A blob that fails to deserialize is logged and produces null, the same result as
				// having no cache.
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return deviceList;
	}
}
