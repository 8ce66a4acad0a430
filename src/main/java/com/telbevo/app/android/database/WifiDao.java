/*
 * Stores and queries saved Wi-Fi entries in the wifi table. Values go through DeviceUtil.encode
 * before they are quoted into SQL and through DeviceUtil.decode when read back. Both query methods
 * return rows as maps with the same five keys. Lookups and deletes match on encoded values, so the
 * caller passes plain strings, as it does for inserts.
 */
package com.telbevo.app.android.database;

import android.database.Cursor;

import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDao {
    private DbHelper dbHelper = null;

    public WifiDao() {
        dbHelper = DbHelper.getInstance();
    }

    /**
     * The parameter order is name, mac, tel, id, but the values are written in column order
     * starting with wifi_id. All four values must be non-null to satisfy the NOT NULL columns.
     */
    public void insertWifi(String wifi_name, String wifi_mac, String wifi_tel,
            String wifi_id) {
        String bssid_id = "'" + DeviceUtil.encode(wifi_id) + "',";
        String bssid_name = "'" + DeviceUtil.encode(wifi_name) + "',";
        String bssid_mac = "'" + DeviceUtil.encode(wifi_mac) + "',";
        String bssid_tel = "'" + DeviceUtil.encode(wifi_tel) + "'";
        String InsertSQL = "INSERT INTO wifi(wifi_id,wifi_name,wifi_mac,wifi_tel) values ("
                + bssid_id + bssid_name + bssid_mac + bssid_tel + ")";
        dbHelper.execSql(InsertSQL);
    }

    public void updateWifiTel(String tel) {
        try {
            // There is no WHERE clause, so every stored entry gets the same new wifi_tel.
            String updateSQL = "update wifi set wifi_tel='"
                    + DeviceUtil.encode(tel) + "'";
            dbHelper.execSql(updateSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据ID删除
    public int deleteById(int id) {
        // Returns how many rows were removed, which is 0 when no row has this _id.
        return dbHelper.deleteById("wifi", id);
    }

    public void deleteByWifiId(String wifiid) {
        // Removes every row whose stored wifi_id equals the encoded argument, so duplicates go
        // together.
        String deleteSQL = "delete from wifi where wifi_id = '"
                + DeviceUtil.encode(wifiid) + "'";
        dbHelper.execSql(deleteSQL);
    }

    public List<Map<String, String>> queryByTel(String tel) {
        // Rows come back newest first by _id. An empty match gives an empty list rather than null.
        String querySQL = "SELECT * FROM wifi WHERE wifi_tel= "
                + "'" + DeviceUtil.encode(tel) + "'" + " ORDER BY _id DESC";
        List<Map<String, String>> resultList = null;
        Cursor cursor = dbHelper.queryRaw(querySQL, null);
        Map<String, String> map = null;
        try {
            if (cursor != null) {
                resultList = new ArrayList<Map<String, String>>();
                while (cursor.moveToNext()) {
                    String bssid_id = cursor.getString(cursor
                            .getColumnIndex("wifi_id"));
                    String bssid_name = cursor.getString(cursor
                            .getColumnIndex("wifi_name"));
                    String bssid_mac = cursor.getString(cursor
                            .getColumnIndex("wifi_mac"));
                    String bssid_tel = cursor.getString(cursor
                            .getColumnIndex("wifi_tel"));
                    // _id is read as a string and stored without decoding, since it was never
                    // encoded.
                    String _id = cursor.getString(cursor.getColumnIndex("_id"));
                    map = new HashMap<String, String>();
                    map.put("wifi_id", DeviceUtil.decode(bssid_id));
                    map.put("wifi_name", DeviceUtil.decode(bssid_name));
                    map.put("wifi_mac", DeviceUtil.decode(bssid_mac));
                    map.put("wifi_tel", DeviceUtil.decode(bssid_tel));
                    map.put("_id", _id);
                    resultList.add(map);
                }
            }
        }finally {
            closeCursor(cursor);
        }
        return resultList;
    }

    /**
     * This builds the same map shape as queryByTel for rows matching all three encoded values.
     * With no ORDER BY, the row order is not defined.
     */
    public List<Map<String, String>> queryByNameMacTel(String name, String mac,
            String tel) {
        String querySQL = "SELECT * FROM wifi WHERE wifi_name='"
                + DeviceUtil.encode(name) + "' and wifi_mac = '"
                + DeviceUtil.encode(mac) + "' and wifi_tel = '"
                + DeviceUtil.encode(tel) + "'";
        List<Map<String, String>> resultList = null;
        Cursor cursor = dbHelper.queryRaw(querySQL, null);
        Map<String, String> map = null;
        try {
            if (cursor != null) {
                resultList = new ArrayList<Map<String, String>>();
                while (cursor.moveToNext()) {
                    String bssid_id = cursor.getString(cursor
                            .getColumnIndex("wifi_id"));
                    String bssid_name = cursor.getString(cursor
                            .getColumnIndex("wifi_name"));
                    String bssid_mac = cursor.getString(cursor
                            .getColumnIndex("wifi_mac"));
                    String bssid_tel = cursor.getString(cursor
                            .getColumnIndex("wifi_tel"));
                    String _id = cursor.getString(cursor.getColumnIndex("_id"));
                    map = new HashMap<String, String>();
                    map.put("wifi_id", DeviceUtil.decode(bssid_id));
                    map.put("wifi_name", DeviceUtil.decode(bssid_name));
                    map.put("wifi_mac", DeviceUtil.decode(bssid_mac));
                    map.put("wifi_tel", DeviceUtil.decode(bssid_tel));
                    map.put("_id", _id);
                    resultList.add(map);
                }
            }
        }finally {
            closeCursor(cursor);
        }
        return resultList;
    }

    /**
     * The arguments are ordered mac, name, tel, which differs from queryByNameMacTel. COUNT(*)
     * always yields one row, so the loop body runs once and returns whether any match exists.
     */
    public boolean exists(String mac, String name,String tel) {
        String querySQL = "SELECT  COUNT(*)  FROM wifi WHERE "
                + "wifi_mac = '" + DeviceUtil.encode(mac) + "' "
                + "AND wifi_name= '" + DeviceUtil.encode(name) + "' " +
                "AND wifi_tel= '"+DeviceUtil.encode(tel)+"'";

        Cursor c = null;
        try {
            c = dbHelper.queryRaw(querySQL, null);
            while (c.moveToNext()) {
               int count = c.getInt(0);
                if (count > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // This is reached only if the count query returns no row at all.
        return false;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Drops wifi and recreates it from WifiColumns, discarding every saved entry.
     */
    public void recreateTable() {
        // 先删除，再创建表
        String dropSql = "DROP TABLE if exists " + "wifi";
        dbHelper.execSql(dropSql);

        BaseTable bt = new WifiColumns();
        dbHelper.execSql(bt.getCreateSql());
    }
}
