/*
 * Keeps the URLs attached to one password id in the password_url table. replaceUrls deletes the
 * id's rows and reinserts the given beans in one transaction, and queryUrls reads them back. Every
 * column is encoded with DeviceUtil on write and decoded on read, so the id is encoded before
 * matching.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.telbevo.app.android.bean.PasswordUrlBean;
import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码网址记录的增删改查操作
 */
public class PasswordUrlDao {
	private DbHelper dbHelper = DbHelper.getInstance();

	public void replaceUrls(List<PasswordUrlBean> urlBeanList, String pwdId) {
		// Deletion happens before and outside the transaction, so a null or empty list still
		// clears the id's URLs.
		deleteUrls(pwdId);
		if (urlBeanList != null && urlBeanList.size() > 0) {
			dbHelper.getWritableDatabase().beginTransaction();
			try {
				for (PasswordUrlBean urlBean : urlBeanList) {
					// Each bean is written with its own password id, not pwdId, and a failing bean
					// is skipped inside insertUrl without stopping the loop.
					insertUrl(urlBean);
				}
				dbHelper.getWritableDatabase().setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				dbHelper.getWritableDatabase().endTransaction();
			}
		}
	}

	private void insertUrl(PasswordUrlBean urlBean) {
		if (urlBean != null) {
			ContentValues cv = new ContentValues();
			try {
				cv.put("password_url_id", DeviceUtil.encode(urlBean.getUrl_id()));
				cv.put("password_id", DeviceUtil.encode(urlBean.getPwd_id()));
				cv.put("password_url", DeviceUtil.encode(urlBean.getUrl()));
				dbHelper.insertRow("password_url", cv);
			} catch (Exception e) {
			}
		}
	}

	public List<PasswordUrlBean> queryUrls(String pwd_id) {
		List<PasswordUrlBean> urlBeanList = null;
		// There is no ORDER BY, so row order is not fixed by the query. The result is null only if
		// the cursor is null.
		String sql = "SELECT * FROM password_url WHERE password_id = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(pwd_id) });
		if (cursor != null) {
			try {
				urlBeanList = new ArrayList<PasswordUrlBean>();
				while (cursor.moveToNext()) {
					urlBeanList.add(readUrl(cursor));
				}
			} catch (Exception e) {
			} finally {
				closeCursor(cursor);
			}
		}
		return urlBeanList;
	}

	/**
	 * Column names differ from the bean fields: password_url_id maps to url_id and password_url
	 * maps to url.
	 */
	private PasswordUrlBean readUrl(Cursor cursor) {
		PasswordUrlBean urlBean = new PasswordUrlBean();
		String pwd_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("password_id")));
		String url_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("password_url_id")));
		String url = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("password_url")));
		urlBean.setPwd_id(pwd_id);
		urlBean.setUrl_id(url_id);
		urlBean.setUrl(url);
		return urlBean;
	}

	private void deleteUrls(String pwd_id) {
		String sql = "DELETE FROM password_url WHERE password_id = ?";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[] { DeviceUtil.encode(pwd_id) });
	}

	/**
	 * 删除并重建表
	 */
	public void recreateTable() {
		String sql = "DROP TABLE IF EXISTS password_url";
		dbHelper.execSql(sql);
		BaseTable columns = new PasswordUrlTable();
		dbHelper.execSql(columns.getCreateSql());
	}

	private static void closeCursor(Cursor c) {
		if (c != null && !c.isClosed())
			c.close();
	}
}
