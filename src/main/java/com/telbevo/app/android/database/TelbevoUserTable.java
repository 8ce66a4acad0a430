/*
 * Declares the telbevo_user table for BaseTable: the table name plus a static map from column name
 * to SQL type, read through getColumns.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * telbevo_user表
 * 
 */
public class TelbevoUserTable extends BaseTable {
	private static final Map<String, String> columns = new HashMap<String, String>();

	static {
		columns.put("_id", "integer primary key autoincrement");
		columns.put("user_id", "TEXT");
		columns.put("user_name", "TEXT");
		columns.put("user_nickname", "TEXT");
		columns.put("contects_name", "TEXT");
		columns.put("is_contects", "TEXT");
		// The only integer column besides _id, which lets the contact queries compare
		// contactsregist numerically.
		columns.put("contactsregist", "integer");
		columns.put("logo_id", "TEXT");
		columns.put("logo_url", "TEXT");
	}

	@Override
	public String getTableName() {
		return "telbevo_user";
	}

	@Override
	protected Map<String, String> getColumns() {
		return columns;
	}
}
