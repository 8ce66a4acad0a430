/*
 * Describes the share_data table for BaseTable: its name and a static map from column name to SQL
 * type, with an autoincrement _id key and TEXT for every other column.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class ShareDataTable extends BaseTable {
	/**
	 * HashMap keeps no insertion order, so the put order below does not set the column order.
	 */
	private static final Map<String, String> columns = new HashMap<String, String>();

	static {
		columns.put("_id", "integer primary key autoincrement");
		columns.put("share_data_name", "TEXT");
		columns.put("share_data_account", "TEXT");
		columns.put("share_data_password", "TEXT");
		columns.put("share_data_url", "TEXT");
		columns.put("share_boxid", "TEXT");
		columns.put("share_icon", "TEXT");
		columns.put("share_uuid", "TEXT");
		columns.put("share_url_id", "TEXT");
	}

	@Override
	public String getTableName() {
		return "share_data";
	}

	@Override
	protected Map<String, String> getColumns() {
		return columns;
	}

}
