package com.telbevo.app.android.verify;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The one-time-code accounts, kept in their own database ("accounts").
 */
public class AccountDb {

    private static final String TABLE = "accounts";

    private final SQLiteDatabase database;

    public AccountDb(Context context) {
        database = context.openOrCreateDatabase("accounts", Context.MODE_PRIVATE, null);
        database.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + " gid TEXT, pname TEXT, aname TEXT, secret TEXT, counter INTEGER, type INTEGER,"
                + " top TEXT, extra TEXT, issuer TEXT, logoid TEXT, tags TEXT)");
    }

    public void deleteAll() {
        database.delete(TABLE, null, null);
    }
}
