/*
 * Describes the wifi table to BaseTable as a static map of four NOT NULL text columns plus the
 * autoincrement key, under the name "wifi".
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class WifiColumns extends BaseTable{
	private static final Map<String, String> columnDefinitions = new HashMap<String, String>();
	static {
		columnDefinitions.put("_id", "integer primary key autoincrement");
        columnDefinitions.put("wifi_id", "TEXT  not null");
        columnDefinitions.put("wifi_name", "TEXT  not null");
        columnDefinitions.put("wifi_mac", "TEXT  not null");
        columnDefinitions.put("wifi_tel", "TEXT  not null");
	}
	@Override
	public String getTableName() {
		return "wifi";
	}
	@Override
	protected Map<String, String> getColumns() {
		return columnDefinitions;
	}

}
