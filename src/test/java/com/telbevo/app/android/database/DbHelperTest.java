package com.telbevo.app.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telbevo.app.android.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Before
    public void forgetOpenedDatabase() throws Exception {
        // instance is not public, so reflection is needed to clear it. A helper left from an
        // earlier test would not create or upgrade the file this test prepares.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new TreeSet<>();
        // android_metadata and sqlite_sequence are added by Android and by SQLite for
        // autoincrement, so they are left out of the comparison.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table'"
                + " and name not in ('android_metadata', 'sqlite_sequence')", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new TreeSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void freshInstallCreatesTheVersion7Schema() {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // A fresh file is created at version 7 with fifteen tables, and telbevo has nine columns.
        assertEquals(7, db.getVersion());
        assertEquals("[company_data, company_library, face, logourl, offline, password_collect_list,"
                + " password_history, password_url, telbevo, telbevo_library, telbevo_member,"
                + " telbevo_passwrod, telbevo_user, voice, wifi]", tables(db).toString());
        assertEquals("[_id, gesture, key, logo, nickname, tags, timestamp, user_id, username]",
                columns(db, "telbevo").toString());
    }

    @Test
    public void upgradeFrom6AddsUserColumnsAndReplacesTheSharingTables() {
        // The old database is written at the path the helper opens, telbevo.db, and mkdirs first
        // makes sure its folder exists.
        File file = BaseApplication.getAppContext().getDatabasePath("telbevo.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version 6 telbevo table lacks nickname, logo, user_id and timestamp. It gets one row
        // so the test can show that the upgrade keeps data.
        old.execSQL("create table telbevo (_id integer primary key autoincrement, username TEXT,"
                + " gesture VARCHAR, tags VARCHAR, key VARCHAR)");
        old.execSQL("insert into telbevo (username, gesture, tags, key) values ('u', 'g', 't', 'k')");
        // These are five tables of the old layout, each with a single name column.
        for (String table : new String[]{"password_list", "share_library", "share_me_library",
                "share_data", "password_collect_list"}) {
            old.execSQL("create table " + table + " (_id integer primary key autoincrement, name TEXT)");
        }
        // The version is set and the file closed, so the helper finds version 6 on opening and
        // upgrades it to 7.
        old.setVersion(6);
        old.close();

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        assertEquals(7, db.getVersion());
        Set<String> tables = tables(db);
        // Of the old tables, password_list and share_me_library must be gone while
        // password_collect_list stays. The new tables must exist, and telbevo must have gained its
        // four columns.
        assertFalse(tables.contains("password_list"));
        assertFalse(tables.contains("share_me_library"));
        assertTrue(tables.contains("password_collect_list"));
        assertTrue(tables.containsAll(java.util.Arrays.asList("telbevo_passwrod", "telbevo_library",
                "telbevo_member", "password_history", "password_url", "telbevo_user")));
        assertTrue(columns(db, "telbevo").containsAll(
                java.util.Arrays.asList("nickname", "logo", "user_id", "timestamp")));
        // The row inserted before the upgrade must still read "u".
        Cursor cursor = db.rawQuery("select username from telbevo", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("u", cursor.getString(0));
        cursor.close();
    }
}
