/*
 * Holds a reference to the shared DbHelper and defines no operations.
 */
package com.telbevo.app.android.database;

public class SqlHolder {

    private DbHelper database = DbHelper.getInstance();

    public SqlHolder() {
    }
}
