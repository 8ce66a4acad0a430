package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema for the telbevo_library table; LibraryDao writes library_id, library_name, is_default,
 * is_public and creater_id in encoded form.
 */
public class LibraryTable extends BaseTable {

    private static final Map<String, String> schema = new HashMap<String, String>();

    static {
        schema.put("_id", "integer primary key autoincrement");
        //保险柜Id
        schema.put("library_id", "TEXT not null");
        //保险柜名称
        schema.put("library_name", "TEXT not null");
        //保险柜头像ID
        schema.put("logo_id", "TEXT");
        //保险柜头像URL
        schema.put("logo_url", "TEXT");
        //保险柜默认类型
        schema.put("is_default", "TEXT");
        //保险柜是否仅自己可见
        schema.put("is_public", "TEXT");
        //保险柜创建者ID
        schema.put("creater_id", "TEXT");
        //保险柜创建时间
        schema.put("create_time", "TEXT");
        //保险柜更新时间
        schema.put("update_time", "TEXT");
    }

    @Override
    public String getTableName() {
        return "telbevo_library";
    }

    @Override
    protected Map<String, String> getColumns() {
        return schema;
    }
}
