/*
 * Writes and reads offline table rows. Every value passes through DeviceUtil.encode before it is
 * stored and through DeviceUtil.decode after it is read, so callers always handle decoded strings.
 * insertOffline builds a literal INSERT statement, and queryAll returns each row as a map keyed by
 * column name. recreateTable and closeDatabase both act on the single handle in DbHelper that
 * other DAOs also use.
 */
package com.telbevo.app.android.database;

import android.database.Cursor;

import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineDao {

    private DbHelper dbHelper = null;

    public OfflineDao() {
        dbHelper = DbHelper.getInstance();
    }

    /**
     * Nothing here catches exceptions, so a failed encode or SQL error reaches the caller. Every
     * column is NOT NULL in the OfflineColumns schema.
     */
    public void insertOffline(String gid, String tagsjson, String op,
            String keyurl, String aname, String pname, String achange,
            String pchange, String tops, String tchange, String issuer,
            String time) {
        // Each piece is an encoded value in single quotes followed by a comma. Only the last one,
        // times, has no trailing comma, so the pieces join into a valid VALUES list.
        String gids = "'" + DeviceUtil.encode(gid) + "',";
        String tagsjsons = "'" + DeviceUtil.encode(tagsjson) + "',";
        String ops = "'" + DeviceUtil.encode(op) + "',";
        String keyuris = "'" + DeviceUtil.encode(keyurl) + "',";
        String anames = "'" + DeviceUtil.encode(aname) + "',";
        String pnames = "'" + DeviceUtil.encode(pname) + "',";
        String achanges = "'" + DeviceUtil.encode(achange) + "',";
        String pchanges = "'" + DeviceUtil.encode(pchange) + "',";
        String topsValue = "'" + DeviceUtil.encode(tops) + "',";
        String tchanges = "'" + DeviceUtil.encode(tchange) + "',";
        String issuers = "'" + DeviceUtil.encode(issuer) + "',";
        String times = "'" + DeviceUtil.encode(time) + "'";

        // The values are appended in the same order as the column list: gid, tagsjson, op, keyuri,
        // aname, pname, achange, pchange, top, tchange, issuer, time. Reordering one list without
        // the other stores data in the wrong columns.
        String InsertSQL = "INSERT INTO offline(gid,tagsjson,op,keyuri,aname,pname,achange,"
                + "pchange,top,tchange,issuer,time) values ("
                + gids
                + tagsjsons
                + ops
                + keyuris
                + anames
                + pnames
                + achanges
                + pchanges
                + topsValue
                + tchanges
                + issuers + times + ")";
        dbHelper.execSql(InsertSQL);
    }

    /**
     * Rows come back in ascending _id order, which is the order they were inserted. An empty table
     * gives an empty list, and null is returned only if the cursor is null.
     */
    public List<Map<String, String>> queryAll() {
        String querySQL = "SELECT * FROM offline ORDER BY _id ASC";

        Cursor cursor = dbHelper.queryRaw(querySQL, null);
        List<Map<String, String>> resultList = null;
        Map<String, String> map = null;
        try {
            if (cursor != null) {
                resultList = new ArrayList<Map<String, String>>();
                while (cursor.moveToNext()) {

                    // 读取 gid
                    String id = cursor.getString(cursor.getColumnIndex("gid"));
                    // 读取 tagsjson
                    String tagsjson = cursor.getString(cursor.getColumnIndex("tagsjson"));
                    // 读取 使用方式
                    String type = cursor.getString(cursor.getColumnIndex("op"));
                    // 读取keyurl
                    String keyurl = cursor.getString(cursor.getColumnIndex("keyuri"));
                    // 读取 用户名
                    String account = cursor.getString(cursor.getColumnIndex("aname"));
                    // 读取 服务名称
                    String service = cursor.getString(cursor.getColumnIndex("pname"));
                    // 读取 变动因子
                    String afactor = cursor.getString(cursor.getColumnIndex("achange"));
                    // 读取口令因子
                    String pfactor = cursor.getString(cursor.getColumnIndex("pchange"));
                    // 读取口令长度
                    String key_length = cursor.getString(cursor.getColumnIndex("top"));
                    // 动态口令刷新周期
                    String interval = cursor.getString(cursor.getColumnIndex("tchange"));
                    // 发行者
                    String issuer = cursor.getString(cursor.getColumnIndex("issuer"));
                    // 发行时间
                    String createtime = cursor.getString(cursor
                            .getColumnIndex("time"));

                    // A new map is built for each row, so the maps in the list never share state.
                    // _id is not copied into it.
                    map = new HashMap<String, String>();
                    map.put("gid", DeviceUtil.decode(id));
                    // tagsjson is normalised so that a null or empty decode result becomes "". The
                    // key is always present with a non-null value, while the other keys hold
                    // whatever decode returns.
                    if (DeviceUtil.decode(tagsjson) != null && DeviceUtil.decode(tagsjson).length() > 0) {
                        map.put("tagsjson", DeviceUtil.decode(tagsjson));
                    } else {
                        map.put("tagsjson", "");
                    }
                    map.put("op", DeviceUtil.decode(type));
                    map.put("keyuri", DeviceUtil.decode(keyurl));
                    map.put("aname", DeviceUtil.decode(account));
                    map.put("pname", DeviceUtil.decode(service));
                    map.put("achange", DeviceUtil.decode(afactor));
                    map.put("pchange", DeviceUtil.decode(pfactor));
                    map.put("top", DeviceUtil.decode(key_length));
                    map.put("tchange", DeviceUtil.decode(interval));
                    map.put("issuer", DeviceUtil.decode(issuer));
                    map.put("time", DeviceUtil.decode(createtime));

                    resultList.add(map);
                }
            }
        }finally {
            // The cursor is closed even when a getColumnIndex or decode call throws.
            closeCursor(cursor);
        }
        return resultList;
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Drops offline and rebuilds it from OfflineColumns, losing every stored row.
     */
    public void recreateTable() {
        // 先删除，再创建表
        String dropSql = "DROP TABLE if exists " + "offline";
        dbHelper.execSql(dropSql);

        BaseTable bt = new OfflineColumns();
        dbHelper.execSql(bt.getCreateSql());
    }

    /**
     * This closes the connection shared by all DAOs. The next DbHelper call opens it again.
     */
    public void closeDatabase() {
        this.dbHelper.closeDatabase();
    }

}
