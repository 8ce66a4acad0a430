/*
 * Stores and reads the password history rows tied to one password id in the password_history
 * table. replaceHistory clears the id's rows and then inserts the given list inside a transaction,
 * while queryHistory and countHistory read them back. The id columns and the password column pass
 * through DeviceUtil.encode on write and DeviceUtil.decode on read, so lookups encode the id the
 * same way before matching.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.telbevo.app.android.bean.PasswordHistory;
import com.telbevo.app.android.encrypt.CryptoUtils;
import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码历史记录的增删改查操作
 */
public class PasswordHistoryDao {
	private DbHelper dbHelper = DbHelper.getInstance();

	public void replaceHistory(List<PasswordHistory> historyList, String pwd_id, String salt) {
		// The delete runs before the transaction starts, so it takes effect even when the list is
		// null or empty, leaving the id with no history rows.
		deleteHistory(pwd_id);
		if (historyList != null && historyList.size() > 0) {
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for (PasswordHistory history : historyList) {
					// insertHistory catches its own exceptions, so a row that fails to convert or
					// insert is skipped and the remaining rows still commit.
					insertHistory(history, salt);
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
		}
	}

	private void insertHistory(PasswordHistory history, String salt) {
		if (history != null) {
			ContentValues cv = new ContentValues();
			try {
				cv.put("hs_id", DeviceUtil.encode(history.getHs_id()));
				cv.put("password_id", DeviceUtil.encode(history.getPwd_id()));
				// The history password arrives encrypted with salt; it is decrypted with that
				// salt, and the result is what gets encoded and stored.
				cv.put("password", DeviceUtil.encode(CryptoUtils.decryptWithSalt(salt, history.getPwd_password())));
				cv.put("create_time", history.getCreate_time());
				dbHelper.insertRow("password_history", cv);
			} catch (Exception e) {
			}
		}
	}

	public int countHistory(String pwd_id) {
		String sql = "SELECT * FROM password_history WHERE password_id = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(pwd_id) });
		int size = cursor.getCount();
		closeCursor(cursor);
		return size;
	}

	public List<PasswordHistory> queryHistory(String pwd_id) {
		List<PasswordHistory> historyList = null;
		// Rows come back with the largest _id first. The list is null only when the cursor is
		// null; an exception mid-read leaves just the rows read so far.
		String sql = "SELECT * FROM password_history WHERE password_id = ? ORDER BY _id DESC";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(pwd_id) });
		if (cursor != null) {
			try {
				historyList = new ArrayList<PasswordHistory>();
				while (cursor.moveToNext()) {
					historyList.add(readHistory(cursor));
				}
			} catch (Exception e) {
			} finally {
				closeCursor(cursor);
			}
		}
		return historyList;
	}

	private PasswordHistory readHistory(Cursor cursor) {
		PasswordHistory history = new PasswordHistory();
		String hs_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("hs_id")));
		String pwd_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("password_id")));
		String password = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("password")));
		String time = cursor.getString(cursor.getColumnIndex("create_time"));
		history.setHs_id(hs_id);
		history.setPwd_id(pwd_id);
		history.setPwd_password(password);
		history.setCreate_time(time);
		return history;
	}

	private void deleteHistory(String pwd_id) {
		String sql = "DELETE FROM password_history WHERE password_id = ?";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { DeviceUtil.encode(pwd_id) });
	}

	/**
	 * 删除并重建表
	 */
	public void recreateTable() {
		String sql = "DROP TABLE IF EXISTS password_history";
		dbHelper.execSql(sql);
		BaseTable columns = new PasswordHistoryTable();
		dbHelper.execSql(columns.getCreateSql());
	}

	private static void closeCursor(Cursor c) {
		if (c != null && !c.isClosed())
			c.close();
	}
}
