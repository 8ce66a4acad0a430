/*
 * Stores and reads face-setting rows keyed by username. Every text value goes through
 * DeviceUtil.encode before it is placed inside single quotes in a SQL string, and the statements
 * run on the shared DbHelper handle. Most methods print and swallow any exception, so a failed
 * write leaves no sign to the caller.
 */
package com.telbevo.app.android.database;

import android.database.Cursor;

import com.telbevo.app.android.utils.DeviceUtil;

public class FaceDao {
    private DbHelper dbHelper = null;

    public FaceDao() {
        dbHelper = DbHelper.getInstance();
    }

    /**
     * Fills only face_id01, so face_id02 and face_id03 stay null. The status is written as a bare
     * integer, and username and persion_id must be non-null because of the NOT NULL constraints.
     */
    public void insertFace(String username, String pesionid, String face_id,
            int status) {
        try {
            String InsertSQL = "insert into face (username,persion_id,face_id01,setting_status) values ('"
                    + DeviceUtil.encode(username)
                    + "','"
                    + DeviceUtil.encode(pesionid)
                    + "','" + DeviceUtil.encode(face_id) + "'," + status + ")";
            dbHelper.execSql(InsertSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByUsername(String username) {
        try {
            String deleteSQL = "delete from face where username = '"
                    + DeviceUtil.encode(username) + "'";
            dbHelper.execSql(deleteSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateUsername(String username) {
        try {
            // There is no WHERE clause, so every row in face gets the new encoded username.
            String updateSQL = "update face set username='"
                    + DeviceUtil.encode(username) + "'";
            dbHelper.execSql(updateSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSettingStatus(String username, int status) {
        try {
            String updateSQL = "update face set setting_status=" + status
                    + " where username='" + DeviceUtil.encode(username) + "'";
            dbHelper.execSql(updateSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns setting_status from the first row whose stored username equals the encoded argument.
     * It returns 0 when no row matches or when any exception occurs, so a stored 0 cannot be told
     * apart from a missing row.
     */
    public int getSettingStatus(String username) {
        try {
            String querySQL = "select * from face where username = '"
                    + DeviceUtil.encode(username) + "'";
            Cursor cursor = dbHelper.queryRaw(querySQL, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int status = cursor.getInt(cursor
                                .getColumnIndex("setting_status"));
                        return status;
                    }
                }
            } finally {
                // The finally block closes the cursor even when the loop returns early from the
                // first row.
                closeCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Drops face if present and recreates it from FaceColumns, discarding all stored rows.
     */
    public void recreateTable() {
        String dropSql = "DROP TABLE if exists " + "face";
        dbHelper.execSql(dropSql);

        BaseTable bt = new FaceColumns();
        dbHelper.execSql(bt.getCreateSql());
    }
}
