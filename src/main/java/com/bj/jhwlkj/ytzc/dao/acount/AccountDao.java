/*
 * Reads and writes saved logins in the accountdb table through AccountDB. Lookups and password
 * updates match on account and language together, but delete removes every row for an account,
 * whatever its language. Each method gets its own database handle and closes it before returning,
 * so no open handle is shared between calls.
 */
package com.bj.jhwlkj.ytzc.dao.acount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bj.jhwlkj.ytzc.entity.User;

import java.util.ArrayList;

public class AccountDao {
	private AccountDB accountDB;

	public AccountDao(Context context) {
		accountDB = new AccountDB(context);
	}

	/**
	 * Works as an upsert. If a row for this account and language exists, every row for the account
	 * is deleted and a fresh row is written. For example, saving "a" in "en" after "a" was stored
	 * in both "en" and "zh" leaves only the new "en" row.
	 */
	public void insert(String account, String password, String language, String userId, String role) {
		boolean isExist = isExist(account, language);
		if (!isExist) {
			SQLiteDatabase db = accountDB.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("account", account);
			cv.put("password", password);
            cv.put("userId", userId);
            cv.put("role", role);
			cv.put("language", language);
			db.insert("accountdb", null, cv);
			db.close();
		} else {
			delete(account);
            // Rechecks after the delete, so the row is written only once no match is left. If a
            // match still remains, nothing is inserted.
            boolean exist = isExist(account, language);
            if (!exist) {
                SQLiteDatabase db = accountDB.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("account", account);
                cv.put("password", password);
                cv.put("userId", userId);
                cv.put("role", role);
                cv.put("language", language);
                db.insert("accountdb", null, cv);
                db.close();
            }
		}
	}

	public void delete(String account) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		db.delete("accountdb", "account=?", new String[] { account });
		db.close();
	}

	/**
	 * True when at least one row matches both language and account. If the query throws, the error
	 * is logged, whatever was opened is closed, and false is returned.
	 */
	public boolean isExist(String account, String language) {
		boolean tag = false;
		SQLiteDatabase db = accountDB.getWritableDatabase();
		Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from accountdb where language=? and account=?", new String[]{language, account});
            if (cursor.moveToNext()) {
                tag = true;
            } else {
                tag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return false;
        }
        cursor.close();
        db.close();
		return tag;
	}

	public void update(String account, String password, String language) {
		SQLiteDatabase db = accountDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("password", password);
		// Only the password column changes, and only on rows matching both account and language.
		// If no row matches, nothing is added.
		db.update("accountdb", cv, "account=? and language=?", new String[] { account, language });
		db.close();
	}

    /**
     * Removes the accountdb table itself, not just its rows. An SQLException is logged and
     * swallowed.
     */
    public void deleteTable() {
        SQLiteDatabase db = accountDB.getWritableDatabase();
        try {
            String sql = "DROP TABLE accountdb;";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Builds one User per row stored under the given language and returns an empty list when none
     * match. Language is not copied into the User objects.
     */
    public ArrayList<User> getAllAccount(String language) {
        ArrayList<User> userList = new ArrayList<>();
        SQLiteDatabase db = accountDB.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from accountdb where language=?", new String[]{language});
        while(cursor.moveToNext()) {
            String account = cursor.getString(cursor.getColumnIndex("account"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String userId = cursor.getString(cursor.getColumnIndex("userId"));
            String role = cursor.getString(cursor.getColumnIndex("role"));
            User user = new User();
            user.setAccount(account);
            user.setPassword(password);
            user.setUserId(userId);
            user.setRole(role);
            userList.add(user);
        }
        cursor.close();
        db.close();
        return userList;
    }
}
