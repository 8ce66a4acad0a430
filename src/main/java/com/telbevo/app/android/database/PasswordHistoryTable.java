/*
 * Declares the password_history table, with an autoincrement key and columns for a history entry
 * id, the required id of the password the entry belongs to, the earlier password value and its
 * creation time, all handed to BaseTable through getColumns.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class PasswordHistoryTable extends BaseTable {

    private static final Map<String,String> schema = new HashMap<String,String>();

    static{
        //--------------------------------- 密码 ---------------------------------

        //唯一标识ID
        schema.put("_id", "integer primary key autoincrement");
        //历史密码Id
        schema.put("hs_id","TEXT");
        //密码ID
        schema.put("password_id","TEXT  not null");
        //历史密码
        schema.put("password","TEXT");
        //创建时间
        schema.put("create_time","TEXT");
    }

    @Override
    public String getTableName(){
        return "password_history";
    }

    @Override
    protected Map<String, String> getColumns() {
        return schema;
    }
}
