/*
 * Keeps per-user voice records in the voice table through the shared DbHelper. Names, voice ids
 * and usernames are stored as DeviceUtil.encode output, so every lookup encodes the username
 * before binding or escaping it, and reads decode the text columns; voice_state is a plain
 * integer. addVoice never checks for an existing row, so one user can have several rows. Updates
 * and deletes then hit all of them, while the single-value getters return the first row the cursor
 * yields.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户语音数据
 */
public class VoiceBiz {

    private DbHelper database = DbHelper.getInstance();

    /**
     * 添加
     */
    public void addVoice(String vioce_name, String vioce_id, int state, String username) {
        ContentValues cv = new ContentValues();
        cv.put("voice_name", DeviceUtil.encode(vioce_name));
        cv.put("voice_id", DeviceUtil.encode(vioce_id));
        cv.put("voice_state", state);
        cv.put("username", DeviceUtil.encode(username));
        database.insertRow("voice", cv);// 增
    }

    /**
     * 改
     *
     * @param username
     * @return
     */
    public int updateVoiceState(String username, int state) {
        // Writes username back with its own value and sets voice_state on every row for that user,
        // returning DbHelper.updateRow's result. The "" + prefix turns a null encoded username
        // into the text "null".
        ContentValues cv = new ContentValues();
        cv.put("username", DeviceUtil.encode(username));
        cv.put("voice_state", state);
        return database.updateRow("voice", cv, "username=?", new String[]{"" + DeviceUtil.encode(username)});
    }

    public void updateVoiceUsername(String username) {
        try {
            // With no WHERE clause, every row in the table gets the new username, whichever user
            // it held before.
            String sql = "update voice set username="
                    + DatabaseUtils.sqlEscapeString(DeviceUtil.encode(username));
            database.execSql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查
     *
     * @return
     */
    public List<Map<String, String>> listVoices(String username) {
        // Null only when queryRaw returns no cursor. voice_state and _id are read with getString,
        // so they come back as text (state 1 becomes "1"); only the name and the voice id are
        // decoded.
        List<Map<String, String>> list = null;
        String sql = "SELECT * FROM voice WHERE username = ?";
        Cursor cursor = database.queryRaw(sql, new String[]{DeviceUtil.encode(username)});
        if (cursor != null) {
            try {
                list = new ArrayList<Map<String, String>>();
                while (cursor.moveToNext()) {
                    String voiceName = cursor.getString(cursor.getColumnIndex(VoiceTable.VOICE_NAME));
                    String voiceId = cursor.getString(cursor.getColumnIndex(VoiceTable.VOICE_ID));
                    String voiceState = cursor.getString(cursor.getColumnIndex(VoiceTable.VOICE_STATE));
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    Map<String, String> map = new HashMap<>();
                    voiceName = DeviceUtil.decode(voiceName);
                    voiceId = DeviceUtil.decode(voiceId);
                    map.put("voice_name", voiceName);
                    map.put("voice_id", voiceId);
                    map.put("voice_state", voiceState);
                    map.put("_id", id);
                    list.add(map);
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return list;
    }

    public int getVoiceState(String username) {
        String sql = "select * from voice where username = ?";
        Cursor cursor = database.queryRaw(sql, new String[]{DeviceUtil.encode(username)});
        // Returned when no row matches or there is no cursor.
        int voiceState = 0;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    voiceState = cursor.getInt(cursor.getColumnIndex(VoiceTable.VOICE_STATE));
                    // Returns on the first row; the finally block still closes the cursor.
                    return voiceState;
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return voiceState;
    }

    /**
     * 删
     *
     * @param username
     */
    public void deleteVoice(String username) {
        // sqlEscapeString wraps the encoded username in single quotes and doubles any quote inside
        // it, because the value is concatenated rather than bound. All rows for the user are
        // removed.
        String sql = "delete from voice where username = "
                + DatabaseUtils.sqlEscapeString(DeviceUtil.encode(username));
        database.execSql(sql);
    }

    public String getVoiceId(String username) {
        // Returned as is, without decoding, when no row matches; otherwise the first row's
        // voice_id is decoded and returned.
        String voiceId = "";
        String sql = "select * from voice where username = ?";
        Cursor cursor = database.queryRaw(sql, new String[]{DeviceUtil.encode(username)});
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    voiceId = cursor.getString(cursor.getColumnIndex(VoiceTable.VOICE_ID));
                    return DeviceUtil.decode(voiceId);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return voiceId;
    }
    public String getVoiceName(String username) {
        // Same first-row rule as getVoiceId, applied to voice_name.
        String voiceName = "";
        String sql = "select * from voice where username = ?";
        Cursor cursor = database.queryRaw(sql, new String[]{DeviceUtil.encode(username)});
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    voiceName = cursor.getString(cursor.getColumnIndex(VoiceTable.VOICE_NAME));
                    return DeviceUtil.decode(voiceName);
                }
            }
        } finally {
            closeCursor(cursor);
        }
        return voiceName;
    }

    private static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed())
            c.close();
    }

    /**
     * Empties the table by dropping it and rerunning VoiceTable's create statement.
     */
    public void dropVoiceTable() {
        String sql = "DROP TABLE if exists " + VoiceTable.TABLE_NAME;
        database.execSql(sql);
        BaseTable table = new VoiceTable();
        database.execSql(table.getCreateSql());
    }
}
