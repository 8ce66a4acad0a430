/*
 * Stores logo id and URL pairs in the logourl table, encoding both with DeviceUtil.encode on the
 * way in and decoding them on the way out. All access goes through the shared DbHelper instance.
 * dropLogoUrlTable empties the store by dropping the table and recreating it from LogoUrlTable.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存网站LOGO的路径
 */
public class LogoUrlBiz {

    private DbHelper database = DbHelper.getInstance();

    /**
     * 添加网站Logo的地址
     */
    public void addLogoUrl(String logoid, String url) {
        ContentValues cv = new ContentValues();
        // Nothing checks for an existing logoid, so adding the same id twice leaves two rows.
        cv.put("logoid", DeviceUtil.encode(logoid));
        cv.put("url", DeviceUtil.encode(url));
        database.insertRow("logourl", cv);// 增
    }

    /**
     * 获取所有Logo地址
     *
     * @return 每项为 logoid 到 url 的映射
     */
    public ArrayList<Map<String, String>> getLogoUrls() {
        // Stays null only when queryRaw returns no cursor; an empty table gives an empty list.
        ArrayList<Map<String, String>> list = null;
        String sql = "SELECT * FROM logourl";
        Cursor cursor = null;
        try {
            cursor = database.queryRaw(sql, (String[]) null);
            if (cursor != null) {
                list = new ArrayList<Map<String, String>>();
                while (cursor.moveToNext()) {
                    String logoid = cursor.getString(cursor.getColumnIndex(LogoUrlTable.LOGOID));
                    String url = cursor.getString(cursor.getColumnIndex(LogoUrlTable.URL));
                    // Each row becomes its own one-entry map, so duplicate logo ids show up as
                    // separate list items instead of overwriting each other.
                    Map<String, String> map = new HashMap<String, String>();
                    logoid = DeviceUtil.decode(logoid);
                    url = DeviceUtil.decode(url);
                    map.put(logoid, url);
                    list.add(map);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void dropLogoUrlTable() {
        String sql = "DROP TABLE if exists " + LogoUrlTable.TABLE_NAME;
        database.execSql(sql);
        BaseTable table = new LogoUrlTable();
        database.execSql(table.getCreateSql());
    }
}
