/*
 * Describes the voice table for BaseTable: an autoincrement _id, required voice_name, voice_id and
 * username text columns, and a nullable integer voice_state. VoiceBiz reads rows through these
 * constant names.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class VoiceTable extends BaseTable {

    static final String TABLE_NAME = "voice";
    static final String VOICE_NAME = "voice_name";
    static final String VOICE_ID = "voice_id";
    static final String VOICE_STATE = "voice_state";
    static final String USERNAME = "username";//用户

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    private static final Map<String, String> columns;

    static {
        columns = new HashMap<String, String>();
        columns.put("_id", "integer primary key autoincrement");
        columns.put(VOICE_NAME, "TEXT  not null");
        columns.put(VOICE_ID, "TEXT  not null");
        // The only nullable column and the only integer one; VoiceBiz stores it unencoded.
        columns.put(VOICE_STATE, "integer null");
        columns.put(USERNAME, "TEXT  not null");
    }

    @Override
    protected Map<String, String> getColumns() {
        return columns;
    }
}
