package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Schema for the telbevo table; each put in the static block declares one column.
 */
public class TelbevoTable extends BaseTable {

    private static final Map<String, String> schema = new HashMap<String, String>();

    static {
        schema.put("_id", "integer primary key autoincrement");
        //用户名
        schema.put("username", "TEXT  not null");
        //手势密码
        schema.put("gesture", "VARCHAR  not null");
        //私钥公钥
        schema.put("tags", "VARCHAR  not null");
        //key
        schema.put("key", "VARCHAR  not null");
        //帐号昵称
        schema.put("nickname", "TEXT");
        //帐号头像URl
        schema.put("logo", "TEXT");
        //帐号用户ID
        schema.put("user_id", "TEXT");
        //时间戳
        schema.put("timestamp", "TEXT");
    }

    @Override
    public String getTableName() {
        // The SQLite table name; SQL written elsewhere must use this exact string.
        return "telbevo";
    }

    @Override
    protected Map<String, String> getColumns() {
        return schema;
    }
}
