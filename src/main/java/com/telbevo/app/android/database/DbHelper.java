/*
 * Opens telbevo.db and builds its schema on one of two paths. A fresh install creates every
 * registered BaseTable table in onCreate, while an existing older database is brought forward in
 * onUpgrade one version step at a time. The other public methods are thin wrappers: each opens the
 * cached handle when it is null and forwards to SQLiteDatabase. DAOs obtain the helper through
 * getInstance and call only these wrappers.
 */
package com.telbevo.app.android.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.utils.Logger;

/**
 * Process-wide SQLite helper for telbevo.db. One lazily opened database handle is shared by every
 * DAO.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * This is null until onCreate assigns it or a wrapper opens it. closeDatabase resets it to
     * null, so the next wrapper call reopens the database.
     */
    private SQLiteDatabase database;

    /**
     * Raising this runs onUpgrade on existing installs. Each new version needs its own case there,
     * because a step number with no case is passed over without any error.
     */
    private static int VERSION = 7;

    private static DbHelper instance;

    /**
     * The helper is created on the first call only. Later calls return the same object, so every
     * DAO works through one database field.
     */
    public static DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper(BaseApplication.getAppContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, "telbevo.db", null, VERSION);
    }

    /**
     * This runs only when telbevo.db does not exist yet. It builds the current schema directly
     * from the BaseTable classes rather than replaying the upgrade steps, and keeps db as the
     * cached handle.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        createTables(db, "");
        Logger.debug("MSG", "DBHelper onCreate run...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.errorTagged("我的数据库版本号",
                oldVersion + "----" + newVersion);
        if (oldVersion == newVersion) {

        } else {
            // Each step from oldVersion+1 up to newVersion runs in ascending order. For example,
            // old 4 and new 7 runs cases 5, 6 and 7, and old 1 starts at case 2. The switch
            // selects by value, so the descending order in which the cases are written does not
            // matter.
            for (int i = oldVersion; i < newVersion; i++) {
                switch (i + 1) {
                    // Step to version 7: adds four columns to telbevo, drops the tables from step 6
                    // except password_collect_list, then creates the new tables.
                    case 7:
                        String dropTelbevo = "drop table password_list";
                        String dropShareLibrary = "drop table share_library";
                        String dropShareMeLibrary = "drop table share_me_library";
                        String dropShareData = "drop table share_data";
                        String createTelbevoPassword = "create table if not exists telbevo_passwrod (_id integer primary key autoincrement, password_id TEXT  not null,name TEXT,account TEXT,password TEXT,library_id TEXT,logo_id TEXT not null,logo_url TEXT,iscollet TEXT,notes TEXT,solt TEXT,is_delete TEXT,is_reference TEXT,create_id TEXT,create_time TEXT,update_time TEXT)";
                        String createTelbevoLibrary = "create table if not exists telbevo_library (_id integer primary key autoincrement,library_id TEXT not null,library_name TEXT not null,logo_id TEXT,logo_url TEXT,is_default TEXT,is_public TEXT,creater_id TEXT,create_time TEXT,update_time TEXT)";
                        String createTelbevoMember = "create table if not exists telbevo_member (_id integer primary key autoincrement,library_id TEXT,member_id TEXT,type TEXT)";
                        String createPasswordHistory = "create table if not exists password_history (_id integer primary key autoincrement,password_id TEXT not null,hs_id TEXT,password TEXT,create_time TEXT)";
                        String createPasswordUrl = "create table if not exists password_url (_id integer primary key autoincrement,password_id TEXT not null,password_url_id TEXT,password_url TEXT)";
                        String createTelbevoUser = "create table if not exists telbevo_user (_id integer primary key autoincrement,user_id TEXT,user_name TEXT,user_nickname TEXT,contects_name TEXT,is_contects TEXT,contactsregist TEXT,logo_id TEXT,logo_url TEXT)";
                        String userNickName = "alter table telbevo add column nickname TEXT";
                        String userAvator = "alter table telbevo add column logo TEXT";
                        String userID = "alter table telbevo add column user_id TEXT";
                        String userTimestamp = "alter table telbevo add column timestamp TEXT";
                        // ALTER TABLE ADD COLUMN fails when the column already exists, and the
                        // drops below have no "if exists". This step therefore expects exactly the
                        // schema left by step 6 and cannot be run twice.
                        db.execSQL(userNickName);
                        db.execSQL(userAvator);
                        db.execSQL(userID);
                        db.execSQL(userTimestamp);
                        db.execSQL(dropTelbevo);
                        db.execSQL(dropShareLibrary);
                        db.execSQL(dropShareMeLibrary);
                        db.execSQL(dropShareData);
                        db.execSQL(createTelbevoPassword);
                        db.execSQL(createTelbevoLibrary);
                        db.execSQL(createTelbevoMember);
                        db.execSQL(createPasswordHistory);
                        db.execSQL(createPasswordUrl);
                        db.execSQL(createTelbevoUser);
                        break;

                    case 6:
                        String createTelbevoList = "create table if not exists password_list (_id integer primary key autoincrement, name TEXT  not null,account TEXT,password TEXT,url TEXT,tag TEXT,iscollet TEXT not null,icon TEXT,uuid TEXT,url_id TEXT) ";
                        String createShareLibrary = "create table if not exists share_library(_id integer primary key autoincrement,name TEXT not null,member_list TEXT,uuid TEXT)";
                        String createShareMeLibrary = "create table if not exists share_me_library(_id integer primary key autoincrement,name TEXT not null,member_list TEXT,uuid TEXT)";
                        String createShareData = "create table if not exists share_data (_id integer primary key autoincrement, share_data_name TEXT,share_data_account TEXT,share_data_password TEXT,share_data_url TEXT,share_boxid TEXT,share_icon TEXT,share_uuid TEXT,share_url_id TEXT) ";
                        String createCollectTelbevoList = "create table if not exists password_collect_list(_id integer primary key autoincrement,name TEXT not null,account TEXT,password TEXT,url TEXT,tag TEXT,icon TEXT,uuid TEXT,iscollet TEXT)";
                        // Because the statements use "if not exists", an existing table with the
                        // same name is left untouched, even when its columns differ.
                        db.execSQL(createTelbevoList);
                        db.execSQL(createShareLibrary);
                        db.execSQL(createShareMeLibrary);
                        db.execSQL(createShareData);
                        db.execSQL(createCollectTelbevoList);
                        break;

                    case 5:
                        // The wifi table must already exist. The wifi_id column added here is
                        // nullable, unlike the not null wifi_id that WifiColumns gives a fresh
                        // install.
                        String addWifiid = "alter table wifi add column wifi_id TEXT";
                        db.execSQL(addWifiid);
                        break;

                    case 4:
                        String createSql4 = "create table if not exists voice (_id integer primary key autoincrement, voice_name TEXT  not null,voice_id TEXT  not null,voice_state integer null,username TEXT  not null) ";
                        db.execSQL(createSql4);
                        break;

                    case 3:
                        // These are the same columns and constraints as FaceColumns, so upgraded
                        // and fresh databases end up with the same face schema.
                        String createSql3 = "create table if not exists face (_id integer primary key autoincrement,username TEXT  not null,setting_status integer  not null,persion_id TEXT  not null,face_id01 TEXT,face_id02 TEXT,face_id03 TEXT)";
                        db.execSQL(createSql3);
                        // Step to version 3 also assumes the telbevo and offline tables already
                        // exist.
                        String addTags = "alter table telbevo add column tags VARCHAR";
                        db.execSQL(addTags);
                        String addTagsjson = "alter table offline add column tagsjson VARCHAR";
                        db.execSQL(addTagsjson);
                        break;

                    case 2:
                        String dropsql = "drop table offline";
                        String createSql = "create table if not exists offline (_id integer primary key autoincrement ,gid VARCHAR  not null ,op VARCHAR  not null ,keyuri VARCHAR  not null , aname VARCHAR  not null , pname VARCHAR  not null , achange  VARCHAR  not null , pchange VARCHAR  not null , top VARCHAR  not null , tchange VARCHAR  not null, issuer VARCHAR  not null , time VARCHAR  not null) ";
                        // This discards every stored offline row and rebuilds the table without
                        // tagsjson. Step 3 then adds tagsjson as a nullable VARCHAR, while
                        // OfflineColumns declares it not null for fresh installs.
                        db.execSQL(dropsql);
                        db.execSQL(createSql);
                        break;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This keeps the platform default for a stored version higher than VERSION, and in
        // SQLiteOpenHelper that default throws an exception, so opening the database fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Runs one statement for each class returned by BaseTable.getTableClasses. When re_create is
     * null or empty it runs the table's getCreateSql. Otherwise it runs re_create followed by the
     * table name, so "DROP TABLE if exists " on a table named face gives "DROP TABLE if exists
     * face".
     */
    public void createTables(SQLiteDatabase db, String re_create) {
        Class<BaseTable>[] classes = BaseTable.getTableClasses();

        for (int i = 0; i < classes.length; ++i) {
            // A failure is printed and skipped for that table alone, so one bad class or statement
            // does not stop the others.
            try {
                BaseTable bt = classes[i].newInstance();
                if (!"".equals(re_create) && re_create != null) {
                    db.execSQL(re_create + bt.getTableName());
                } else {
                    db.execSQL(bt.getCreateSql());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertRow(String Table_Name, ContentValues values) {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database.insert(Table_Name, null, values);
    }

    /**
     * Matches on the autoincrement _id key and returns how many rows were removed, which is 0 when
     * no row has that id.
     */
    public int deleteById(String Table_Name, int id) {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database.delete(Table_Name, "_id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Returns the number of rows changed. A null WhereClause updates every row in the table.
     */
    public int updateRow(String Table_Name, ContentValues values,
                         String WhereClause, String[] whereArgs) {
        if (database == null) {
            database = getWritableDatabase();
        }
        return database.update(Table_Name, values, WhereClause, whereArgs);
    }

    /**
     * Opens with getReadableDatabase when no handle is cached, and later wrapper calls keep using
     * that handle. The caller owns the returned Cursor and must close it.
     */
    public Cursor queryRaw(String sql, String[] args) {
        if (database == null) {
            database = getReadableDatabase();
        }
        return database.rawQuery(sql, args);
    }

    /**
     * Runs one statement that returns no rows. Any SQL error reaches the caller as an
     * SQLException.
     */
    public void execSql(String sql) {
        if (database == null) {
            database = getWritableDatabase();
        }
        database.execSQL(sql);
    }

    /**
     * This closes the handle for every DAO at once. The DbHelper instance stays, and the next
     * wrapper call reopens the database.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
