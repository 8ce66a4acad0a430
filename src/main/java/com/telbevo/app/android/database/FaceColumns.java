/*
 * Describes the face table to BaseTable with a fixed table name and a static column-to-type map.
 * It declares three NOT NULL columns that FaceDao fills when it inserts.
 */
package com.telbevo.app.android.database;

import java.util.HashMap;
import java.util.Map;

public class FaceColumns extends BaseTable {
    /**
     * This map is filled once at class load and shared by all instances. HashMap does not keep the
     * put order.
     */
    private static final Map<String, String> columnDefinitions = new HashMap<String, String>();
    static {
        columnDefinitions.put("_id", "integer primary key autoincrement");
        columnDefinitions.put("username", "TEXT  not null");
        columnDefinitions.put("setting_status", "integer  not null");
        columnDefinitions.put("persion_id", "TEXT  not null");
        columnDefinitions.put("face_id01", "TEXT");
        columnDefinitions.put("face_id02", "TEXT");
        columnDefinitions.put("face_id03", "TEXT");
    }

    @Override
    public String getTableName() {
        return "face";
    }

    @Override
    protected Map<String, String> getColumns() {
        return columnDefinitions;
    }

}
