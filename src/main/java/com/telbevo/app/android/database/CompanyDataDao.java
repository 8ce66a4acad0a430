/*
 * Wipes and rebuilds the company_data table through the shared DbHelper handle. The drop runs
 * first so that the create never meets an existing table, and every stored row is lost.
 */
package com.telbevo.app.android.database;

public class CompanyDataDao {
    private DbHelper dbHelper = null;

    public CompanyDataDao() {
        dbHelper = DbHelper.getInstance();
    }

    public void recreateTable() {
        // 先删除，再创建表
        String dropSql = "DROP TABLE if exists " + "company_data";
        dbHelper.execSql(dropSql);

        BaseTable bt = new CompanyDataColumns();
        dbHelper.execSql(bt.getCreateSql());
    }
}
