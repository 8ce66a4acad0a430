/*
 * Declares the password_url table, which links each URL and its URL id to a required password_id,
 * so one password can own several URL rows; the static column map is shared and returned through
 * getColumns.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class PasswordUrlTable extends BaseTable {

    private static final Map<String,String> schema = new HashMap<String,String>();

    static{
        //--------------------------------- 密码 ---------------------------------

        //唯一标识ID
        schema.put("_id", "integer primary key autoincrement");
        //密码ID
        schema.put("password_id","TEXT  not null");
        //Url地址ID
        schema.put("password_url_id","TEXT");
        //Url地址
        schema.put("password_url","TEXT");
    }

    @Override
    public String getTableName(){
        return "password_url";
    }

    @Override
    protected Map<String, String> getColumns() {
        return schema;
    }
}
