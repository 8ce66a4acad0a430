/*
 * Describes the company_data table to BaseTable with a fixed table name and a static map from each
 * column name to its SQLite type. CompanyDataDao.recreateTable turns an instance of this class
 * into its CREATE statement.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class CompanyDataColumns extends BaseTable {
    /**
     * This map is filled once at class load and shared by all instances. A HashMap keeps no
     * insertion order, so the order of the puts below guarantees nothing.
     */
    private static final Map<String, String> columnDefinitions = new HashMap<String, String>();

    static {
        columnDefinitions.put("_id", "integer primary key autoincrement");
        columnDefinitions.put("company_data_name", "TEXT");
        columnDefinitions.put("company_data_account", "TEXT");
        columnDefinitions.put("company_data_password", "TEXT");
        columnDefinitions.put("company_data_url", "TEXT");
        columnDefinitions.put("company_boxid", "TEXT");
        columnDefinitions.put("company_id", "TEXT");
    }

    @Override
    public String getTableName() {
        return "company_data";
    }

    @Override
    protected Map<String, String> getColumns() {
        return columnDefinitions;
    }
}
