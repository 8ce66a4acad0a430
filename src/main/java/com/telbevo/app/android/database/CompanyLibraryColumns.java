/*
 * Describes the company_library table to BaseTable with a fixed table name and a static
 * column-to-type map. CompanyLibraryDao.recreateTable builds the table from an instance of this
 * class.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class CompanyLibraryColumns extends BaseTable {
	/**
	 * This map is filled once when the class loads and returned unchanged on every getColumns
	 * call. Its HashMap keeps no put order.
	 */
	private static final Map<String, String> columnDefinitions = new HashMap<String, String>();
	static {
		columnDefinitions.put("_id", "integer primary key autoincrement");
        columnDefinitions.put("company_name", "TEXT");
        columnDefinitions.put("company_token", "TEXT");
        columnDefinitions.put("company_public_key", "TEXT");
        columnDefinitions.put("company_url", "TEXT");
        columnDefinitions.put("company_boxid", "TEXT");
        columnDefinitions.put("client_key", "TEXT");
	}
	@Override
	public String getTableName() {
		return "company_library";
	}
	@Override
	protected Map<String, String> getColumns() {
		return columnDefinitions;
	}

}
