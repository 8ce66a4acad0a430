package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Column definitions for the offline table. Fresh installs get tagsjson as not null, while
 * databases upgraded at step 3 have it nullable. The column order follows HashMap iteration, not
 * this listing.
 */
public class OfflineColumns extends BaseTable {
    /**
     * 手机离线口令数据库表.
     */
    private static final Map<String, String> columnDefinitions = new HashMap<String, String>();
    static {
        columnDefinitions.put("_id", "integer primary key autoincrement");
        columnDefinitions.put("gid", "VARCHAR  not null");
        columnDefinitions.put("tagsjson", "VARCHAR  not null");
        columnDefinitions.put("op", "VARCHAR  not null");
        columnDefinitions.put("keyuri", "VARCHAR  not null");
        // the account name
        columnDefinitions.put("aname", "VARCHAR  not null");
        // the product name
        columnDefinitions.put("pname", "VARCHAR  not null");
        // the change factor for account
        columnDefinitions.put("achange", "VARCHAR  not null");
        // the change factor for product
        columnDefinitions.put("pchange", "VARCHAR  not null");
        // the length of otp
        columnDefinitions.put("top", "VARCHAR  not null");
        // the timecycle of change factor
        columnDefinitions.put("tchange", "VARCHAR  not null");
        // the issuer
        columnDefinitions.put("issuer", "VARCHAR  not null");
        // the created time
        columnDefinitions.put("time", "VARCHAR  not null");

    }

    @Override
    public String getTableName() {
        return "offline";
    }

    @Override
    protected Map<String, String> getColumns() {
        return columnDefinitions;
    }

}
