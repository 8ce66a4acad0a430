/*
 * Describes the share_me_library table for BaseTable, with the same column layout as
 * share_library: an autoincrement _id, a required name, and optional member_list and uuid text.
 * ShareMeLibraryReset uses it to recreate the table.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class ShareMeLibraryTable extends BaseTable{

    public static final String TABLE_NAME = "share_me_library";
    public static final String NAME = "name";
    public static final String MEMBER_LIST = "member_list";
    public static final String UUID = "uuid";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    private static final Map<String, String> columns;

    static{
        columns = new HashMap<String, String>();
        columns.put("_id", "integer primary key autoincrement");
        columns.put(NAME, "TEXT not null");
        columns.put(MEMBER_LIST, "TEXT");
        columns.put(UUID, "TEXT");
    }

    @Override
    protected Map<String, String> getColumns() {
        return columns;
    }

}
