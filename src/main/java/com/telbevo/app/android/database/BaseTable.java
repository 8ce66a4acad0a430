package com.telbevo.app.android.database;

import java.util.Map;

/**
 * Base of the table definitions: each table names itself and lists its columns, and the create
 * statement is built from them. DbHelper creates every table in getTableClasses on a fresh install.
 */
public abstract class BaseTable {

    /**
     * The tables a version 7 database holds; the tables that the version 7 step drops are not here.
     */
    @SuppressWarnings("unchecked")
    public static Class<BaseTable>[] getTableClasses() {
        // Raw Class array cast; tables are created in this order.
        return new Class[]{TelbevoTable.class, PasswordTable.class, LibraryTable.class,
                MemberTable.class, PasswordHistoryTable.class, PasswordUrlTable.class,
                TelbevoUserTable.class, FaceColumns.class, VoiceTable.class, WifiColumns.class,
                OfflineColumns.class, LogoUrlTable.class, CompanyDataColumns.class,
                CompanyLibraryColumns.class, PasswordCollectTable.class};
    }

    public abstract String getTableName();

    protected abstract Map<String, String> getColumns();

    public String getCreateSql() {
        // "if not exists" leaves an existing table untouched, and its missing columns are not
        // added.
        StringBuilder sql = new StringBuilder("create table if not exists ")
                .append(getTableName()).append(" (");
        // Empty the first time, so there is no leading comma. A table with no columns gives "name
        // ()", which SQLite rejects.
        String separator = "";
        // Columns appear in the map's iteration order. Example: table t with id "integer primary
        // key" and name "text" gives "create table if not exists t (id integer primary key,name
        // text)".
        for (Map.Entry<String, String> column : getColumns().entrySet()) {
            sql.append(separator).append(column.getKey()).append(' ').append(column.getValue());
            separator = ",";
        }
        return sql.append(')').toString();
    }
}
