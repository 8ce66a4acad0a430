/*
 * Declares the columns of the table named telbevo_passwrod, keyed by an autoincrement _id;
 * password_id and name are required, and library_id ties a password to its vault. The column map
 * is a single static HashMap, filled once when the class loads and returned as is by getColumns,
 * so every instance shares it and any change made through the returned map reaches them all.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class PasswordTable extends BaseTable {

    private static final Map<String, String> schema = new HashMap<String, String>();

    static {
        //--------------------------------- 密码 ---------------------------------
        // 唯一标识ID
        schema.put("_id", "integer primary key autoincrement");
        //密码ID
        schema.put("password_id", "TEXT not null");
        //名称
        schema.put("name", "TEXT not null");
        //账号
        schema.put("account", "TEXT");
        //密码
        schema.put("password", "TEXT");
        //所属保险库ID
        schema.put("library_id", "TEXT");
        //Logo头像ID
        schema.put("logo_id", "TEXT");
        //Logo头像Url
        schema.put("logo_url", "TEXT");
        //收藏状态
        schema.put("iscollet", "TEXT");
        //备注信息
        schema.put("notes", "TEXT");
        //加密随机字符串
        schema.put("solt", "TEXT");
        //密码删除状态
        schema.put("is_delete", "TEXT");
        //引用状态
        schema.put("is_reference", "TEXT");
        //创建者
        schema.put("create_id", "TEXT");
        //创建时间
        schema.put("create_time", "TEXT");
        //更新时间
        schema.put("update_time", "TEXT");
    }

    @Override
    public String getTableName() {
        return "telbevo_passwrod";
    }

    @Override
    protected Map<String, String> getColumns() {
        return schema;
    }
}
