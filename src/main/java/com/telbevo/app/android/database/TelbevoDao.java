/*
 * Reads and writes the local user record in the telbevo table, keyed in practice by username.
 * Username, gesture, tags, key and user_id are stored through DeviceUtil.encode and decoded on
 * read, while nickname, logo and timestamp are stored and returned as given. Every select encodes
 * its argument first so it matches the stored form, and each single-value getter reads only the
 * first matching row and returns an empty string when none matches or the cursor is null.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * secken表记录的增删改查操作
 */
public class TelbevoDao {

	private DbHelper dbHelper = DbHelper.getInstance();

	/**
	 * 插入用户记录
	 */
	public void insertRecord(String username, String gesture, String key, String tags_str) {
		try {
			// 执行添加数据的sql语句
			Object[] args = { DeviceUtil.encode(username), DeviceUtil.encode(gesture),
					DeviceUtil.encode(tags_str), DeviceUtil.encode(key) };
			dbHelper.getWritableDatabase().execSQL("INSERT INTO telbevo(username,gesture,tags,key) values (?,?,?,?)", args);
		} catch (Exception e) {
		}
	}

	/**
	 * 更新手势信息
	 */
	public int updateGesture(String username, String gesture) {
		ContentValues values = new ContentValues();
		// Writing username back with the same value it is matched on leaves it unchanged; only
		// gesture really changes.
		values.put("username", DeviceUtil.encode(username));
		values.put("gesture", DeviceUtil.encode(gesture));
		// Appending "" turns a null encode result into the text "null", so the bind argument is
		// never null. Returns the number of rows updated.
		return dbHelper.updateRow("telbevo", values, "username=?", new String[] { DeviceUtil.encode(username) + "" });
	}

	/**
	 * 更新个人资料
	 */
	public int updateProfile(String username, String nickname, String logourl, String userid, String timetamp) {
		ContentValues values = new ContentValues();
		values.put("username", DeviceUtil.encode(username));
		// nickname, logo and timestamp are written unencoded, which is why getNickname, getLogo
		// and getTimestampByUserId return them without decoding.
		values.put("nickname", nickname);
		values.put("logo", logourl);
		values.put("user_id", DeviceUtil.encode(userid));
		values.put("timestamp", timetamp);
		return dbHelper.updateRow("telbevo", values, "username=?", new String[] { DeviceUtil.encode(username) + "" });
	}

	/**
	 * 更新logo
	 */
	public int updateLogo(String username, String logo) {
		ContentValues values = new ContentValues();
		values.put("username", DeviceUtil.encode(username));
		values.put("logo", logo);
		return dbHelper.updateRow("telbevo", values, "username=?", new String[] { DeviceUtil.encode(username) + "" });
	}

	/**
	 * 修改timestamp
	 */
	public int updateTimestamp(String timestamp, String user_id) {
		ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		// This update matches on user_id rather than username, so the argument must be the same id
		// that updateProfile stored.
		return dbHelper.updateRow("telbevo", values, "user_id=?", new String[] { DeviceUtil.encode(user_id) + "" });
	}

	/**
	 * 修改username
	 */
	public int updateUsername(String id, String tel) {
		ContentValues values = new ContentValues();
		// _id is set to the same value it is matched on, so only username changes; id is the raw
		// row id, as returned by queryRecordsByUsername.
		values.put("_id", id);
		values.put("username", DeviceUtil.encode(tel));
		return dbHelper.updateRow("telbevo", values, "_id=?", new String[] { id + "" });
	}

	/**
	 * 根据用户账号查询记录
	 */
	public List<Map<String, String>> queryRecordsByUsername(String key) {
		List<Map<String, String>> list = null;
		String sql = "SELECT * FROM telbevo WHERE username = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(key) });
		if (cursor != null) {
			try {
				// A list is built only when the cursor is non-null, so the method returns null
				// otherwise and an empty list when no row matches. There is no catch: an exception
				// propagates after the finally closes the cursor.
				list = new ArrayList<Map<String, String>>();
				while (cursor.moveToNext()) {
					String username = cursor.getString(cursor.getColumnIndex("username"));
					String gesture = cursor.getString(cursor.getColumnIndex("gesture"));
					String strkey = cursor.getString(cursor.getColumnIndex("key"));
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", DeviceUtil.decode(username));
					map.put("gesture", DeviceUtil.decode(gesture));
					map.put("key", DeviceUtil.decode(strkey));
					// _id is stored unencoded, so it is copied as read; the tags column is not
					// read at all.
					map.put("_id", id);
					list.add(map);
				}
			} finally {
				closeCursor(cursor);
			}
		}
		return list;
	}

	/**
	 * 获取手势
	 * 
	 * @return 手势
	 */
	public String getGesture(String username) {
		String sql = "select * from telbevo where username = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(username) });
		try {
			// moveToNext on a fresh cursor moves to the first row, so only the first match is
			// used.
			if (cursor != null && cursor.moveToNext()) {
				String gesture = cursor.getString(cursor.getColumnIndex("gesture"));
				return DeviceUtil.decode(gesture);
			} else {
				return "";
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 获取key
	 * 
	 * @return key
	 */
	public String getKey(String username) {
		String sql = "select * from telbevo where username = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(username) });
		try {
			if (cursor != null && cursor.moveToNext()) {
				String key = cursor.getString(cursor.getColumnIndex("key"));
				return DeviceUtil.decode(key);
			} else {
				return "";
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 获取user_id
	 * 
	 * @return user_id
	 */
	public String getUserId(String username) {
		String sql = "select * from telbevo where username = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(username) });
		try {
			if (cursor != null && cursor.moveToNext()) {
				// Same query and result as getUserIdByUsername.
				String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
				return DeviceUtil.decode(user_id);
			} else {
				return "";
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 根据userid获取时间戳
	 * 
	 * @return 时间戳
	 */
	public String getTimestampByUserId(String uid) {
		String sql = "select * from telbevo where user_id = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(uid) });
		try {
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("timestamp"));
			} else {
				return "";
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 获取logo
	 */
	public String getLogo(String username) {
		String sql = "select * from telbevo where username = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(username) });
		try {
			if (cursor != null && cursor.moveToNext()) {
				// A matching row whose logo was never set yields null rather than the empty
				// string.
				return cursor.getString(cursor.getColumnIndex("logo"));
			} else {
				return "";
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 获取昵称
	 */
	public String getNickname(String username) {
		String sql = "select * from telbevo where username = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(username) });
		try {
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("nickname"));
			} else {
				return "";
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 获取user_id
	 * 
	 * @return user_id
	 */
	public String getUserIdByUsername(String username) {
		String sql = "select * from telbevo where username = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(username) });
		try {
			if (cursor != null && cursor.moveToNext()) {
				String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
				return DeviceUtil.decode(user_id);
			} else {
				return "";
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 删除并重建表
	 */
	public void recreateTable() {
		// Drops all rows; the table is then rebuilt empty from TelbevoTable's column map.
		String sql = "DROP TABLE if exists telbevo";
		dbHelper.execSql(sql);
		BaseTable columns = new TelbevoTable();
		dbHelper.execSql(columns.getCreateSql());
	}

	private static void closeCursor(Cursor c) {
		// Does nothing for a null or already closed cursor, so it can run in every finally.
		if (c != null && !c.isClosed())
			c.close();
	}

}
