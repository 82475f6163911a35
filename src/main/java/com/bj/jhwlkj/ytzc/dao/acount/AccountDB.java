/*
 * Opens the SQLite database file "user" at schema version 3 and defines its only table, accountdb,
 * where each row is one saved login with account, password, user id, role and language columns.
 */
package com.bj.jhwlkj.ytzc.dao.acount;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDB extends SQLiteOpenHelper {

    public AccountDB(Context context) {
        super(context, "user", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table accountdb(_id integer primary key autoincrement, account varchar(20) not null, " +
                "password varchar(20) not null, userId varchar(20) not null, role varchar(20) not null, " +
                "language varchar(20) not null)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it through onCreate, so every stored
        // login is discarded.
        String sql = "drop table accountdb";
        db.execSQL(sql);
        onCreate(db);
    }
}
