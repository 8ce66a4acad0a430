package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema for telbevo_member; one table holds both member kinds, told apart by the type column.
 */
public class MemberTable extends BaseTable {

    private static final Map<String, String> schema = new HashMap<String, String>();

    static {
        schema.put("_id", "integer primary key autoincrement");
        //成员ID
        schema.put("member_id", "TEXT");
        //库名ID
        schema.put("library_id", "TEXT");
        //成员类型(0:保险库成员；1：密码成员)
        schema.put("type", "TEXT");
    }

    @Override
    public String getTableName() {
        return "telbevo_member";
    }

    @Override
    protected Map<String, String> getColumns() {
        return schema;
    }

}
