package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema for the password_list table; each put in the static block declares one column.
 */
public class PasswordListTable extends BaseTable {

    /**
     * Column name to SQL type and constraint; getColumns hands this shared static map out, so a
     * change made through it reaches every PasswordListTable.
     */
    private static final Map<String, String> schema = new HashMap<String, String>();

    static {
        schema.put("_id", "integer primary key autoincrement");
        schema.put("name", "TEXT not null");
        schema.put("account", "TEXT");
        schema.put("password", "TEXT");
        schema.put("url", "TEXT");
        schema.put("tag", "TEXT");
        schema.put("iscollet", "TEXT not null");
        schema.put("icon", "TEXT");
        schema.put("uuid", "TEXT");
        schema.put("url_id", "TEXT");
    }

    @Override
    public String getTableName() {
        // The SQLite table name; SQL written elsewhere must use this exact string.
        return "password_list";
    }

    @Override
    protected Map<String, String> getColumns() {
        return schema;
    }
}
