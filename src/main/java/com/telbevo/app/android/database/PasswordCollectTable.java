/*
 * Describes the password_collect_list table for BaseTable through its name and a static column
 * map. The map holds an autoincrement _id, required name, account, password and iscollet text
 * columns, and nullable url, tag, icon and uuid columns.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class PasswordCollectTable extends BaseTable {

    static final String TABLE_NAME = "password_collect_list";
    static final String NAME = "name";
    static final String ACCOUNT = "account";
    static final String PASSWORD = "password";
    static final String URL = "url";
    static final String TAG = "tag";
    static final String ICON = "icon";
    /**
     * The constant is ICOLLECT, but the column it names is spelled iscollet, the same spelling the
     * password table's favourite flag uses.
     */
    static final String ICOLLECT = "iscollet";
    static final String UUID = "uuid";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    private static final Map<String, String> columns;

    static {
        columns = new HashMap<String, String>();
        columns.put("_id", "integer primary key autoincrement");
        columns.put(NAME, "TEXT not null");
        columns.put(ACCOUNT, "TEXT not null");
        columns.put(PASSWORD, "TEXT not null");
        columns.put(URL, "TEXT null");
        columns.put(TAG, "TEXT null");
        columns.put(ICON, "TEXT null");
        columns.put(ICOLLECT, "TEXT not null");
        columns.put(UUID, "TEXT null");
    }

    @Override
    protected Map<String, String> getColumns() {
        return columns;
    }
}
