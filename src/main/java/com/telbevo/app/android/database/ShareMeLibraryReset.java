/*
 * Empties share_me_library by dropping it when present and then running ShareMeLibraryTable's
 * create statement, all through the shared DbHelper.
 */
package com.telbevo.app.android.database;

public class ShareMeLibraryReset {
    private DbHelper database = DbHelper.getInstance();

    public void dropShareMeLibrary(){
        String sql = "DROP TABLE if exists " + ShareMeLibraryTable.TABLE_NAME;
        database.execSql(sql);
        BaseTable table = new ShareMeLibraryTable();
        database.execSql(table.getCreateSql());
    }
}
