/*
 * Describes the logourl table for BaseTable: its name, an autoincrement _id and two required text
 * columns, logoid and url. LogoUrlBiz reads rows by these constant names.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class LogoUrlTable extends BaseTable {

    static final String TABLE_NAME = "logourl";
    static final String LOGOID = "logoid";
    static final String URL = "url";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    private static final Map<String, String> columns;

    static {
        columns = new HashMap<String, String>();
        columns.put("_id", "integer primary key autoincrement");
        columns.put(LOGOID, "TEXT  not null");
        columns.put(URL, "TEXT  not null");
    }

    @Override
    protected Map<String, String> getColumns() {
        return columns;
    }
}
