/*
 * Drops company_library if present and creates it again from CompanyLibraryColumns through the
 * shared DbHelper. The old rows do not survive the call.
 */
package com.telbevo.app.android.database;

public class CompanyLibraryDao {
    private DbHelper dbHelper = null;

    public CompanyLibraryDao() {
        dbHelper = DbHelper.getInstance();
    }

    public void recreateTable() {
        // 先删除，再创建表
        String dropSql = "DROP TABLE if exists " + "company_library";
        dbHelper.execSql(dropSql);

        BaseTable bt = new CompanyLibraryColumns();
        dbHelper.execSql(bt.getCreateSql());
    }
}
