/*
 * Maintains the friends and contacts list in the telbevo_user table. saveContacts upserts a batch
 * by user name inside one transaction, using existsByUsername to choose between updateContact and
 * insertContact, and the query methods rebuild ContactsBean objects from rows. user_id and
 * user_name are stored through DeviceUtil.encode and decoded on read, so lookups encode their
 * argument first; the other columns are stored as given.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.telbevo.app.android.bean.ContactsBean;
import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友记录的增删改查操作
 * 
 */
public class TelbevoUserDao {

	private DbHelper dbHelper = DbHelper.getInstance();

	public void insertUser(String userid, String username, String user_nikename, String logo_id, String logo_url) {
		try {
			// 执行添加数据的sql语句，值以参数绑定
			String[] args = { DeviceUtil.encode(userid), DeviceUtil.encode(username), user_nikename, logo_id,
					logo_url };
			dbHelper.getWritableDatabase().execSQL(
					"INSERT INTO telbevo_user(user_id,user_name,user_nickname,logo_id,logo_url) values (?,?,?,?,?)", args);
		} catch (Exception e) {
		}
	}


	public void saveContacts(List<ContactsBean> list) {
		// A null list throws inside the try; the catch swallows it and endTransaction runs without
		// the success mark, so nothing is written.
		dbHelper.getWritableDatabase().beginTransaction();
		try {
			for (ContactsBean bean : list) {
				// Matching is by encoded user name; a bean whose user name is already present
				// overwrites all of that row's other columns, including user_id.
				if(existsByUsername(bean.getUsername())){
					updateContact(bean);
				}else{
					insertContact(bean);
				}
			}
			// Any exception from the loop skips this line, so the whole batch rolls back instead
			// of committing partly.
			dbHelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			dbHelper.getWritableDatabase().endTransaction();
		}
	}

	/**
	 * 插入联系人记录
	 * 
	 * @return 新行的ID
	 */
	public long insertContact(ContactsBean bean) {
		ContentValues values = new ContentValues();
		values.put("user_id", DeviceUtil.encode(bean.getUser_id()));
		values.put("user_name", DeviceUtil.encode(bean.getUsername()));
		values.put("user_nickname", bean.getNickname());
		values.put("contects_name", bean.getContacts_name());
		values.put("is_contects", bean.getIs_search_contacts());
		values.put("logo_url", bean.getLogo_url());
		values.put("logo_id", bean.getLogo_id());
		// The type is stored in an integer column so the queries can compare contactsregist with a
		// number.
		values.put("contactsregist", Integer.valueOf(bean.getType()));
		return dbHelper.insertRow("telbevo_user", values);
	}

	/**
	 * 更新联系人记录
	 * 
	 * @return 更新的行数
	 */
	public int updateContact(ContactsBean bean) {
		ContentValues values = new ContentValues();
		values.put("user_id", DeviceUtil.encode(bean.getUser_id()));
		values.put("user_name", DeviceUtil.encode(bean.getUsername()));
		values.put("user_nickname", bean.getNickname());
		values.put("contects_name", bean.getContacts_name());
		values.put("is_contects", bean.getIs_search_contacts());
		values.put("logo_url", bean.getLogo_url());
		values.put("logo_id", bean.getLogo_id());
		values.put("contactsregist", Integer.valueOf(bean.getType()));
		// Rows are matched by user name alone, the same key that existsByUsername checks.
		String wheres = "user_name=?";
		String[] whereValues = { DeviceUtil.encode(bean.getUsername()) };
		return dbHelper.updateRow("telbevo_user", values, wheres, whereValues);
	}

	/**
	 * 查询联系人中的用户名(Tel)
	 * 
	 * @return List<String>
	 */
	public List<String> queryContactUsernames() {
		List<String> getlist = new ArrayList<String>();
		// Only rows flagged as contacts ('1') with contactsregist equal to 3 are returned; the
		// list is empty, never null, when nothing matches.
		String sql = "SELECT * FROM telbevo_user WHERE is_contects = '1' AND contactsregist = 3";
		Cursor cursor = dbHelper.queryRaw(sql, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String username = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("user_name")));
					getlist.add(username);
				}
			} catch (Exception e) {
			} finally {
				closeCursor(cursor);
			}
		}
		return getlist;
	}

	/**
	 * 按注册状态查询联系人
	 * 
	 * @return List<ContactsBean>
	 */
	public List<ContactsBean> queryContactsByRegist(int regist) {
		List<ContactsBean> getlist = new ArrayList<ContactsBean>();
		// The int regist goes straight into the SQL text; the result is empty, not null, when
		// nothing matches or the cursor is null.
		String sql = "SELECT * FROM telbevo_user WHERE is_contects = '1' AND contactsregist = " + regist;
		Cursor cursor = dbHelper.queryRaw(sql, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					getlist.add(readContact(cursor));
				}
			} catch (Exception e) {
			} finally {
				closeCursor(cursor);
			}
		}
		return getlist;
	}

	private ContactsBean readContact(Cursor cursor) {
		String username = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("user_name")));
		String nickname = cursor.getString(cursor.getColumnIndex("user_nickname"));
		String user_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("user_id")));
		String logo_id = cursor.getString(cursor.getColumnIndex("logo_id"));
		String logo_url = cursor.getString(cursor.getColumnIndex("logo_url"));
		String contacts_name = cursor.getString(cursor.getColumnIndex("contects_name"));
		// contactsregist is read with getInt, matching its integer column type, and copied into
		// the bean's type.
		int reg = cursor.getInt(cursor.getColumnIndex("contactsregist"));
		ContactsBean info = new ContactsBean();
		info.setUsername(username);
		info.setNickname(nickname);
		info.setUser_id(user_id);
		info.setLogo_id(logo_id);
		info.setLogo_url(logo_url);
		info.setType(reg);
		info.setContacts_name(contacts_name);
		// Set to "1" without reading is_contects, since queryContactsByRegist only selects rows
		// where it is '1'.
		info.setIs_search_contacts("1");
		return info;
	}

	public ContactsBean queryContactByUserId(String user_id) {
		// Never returns null: with no matching row the bean comes back with no fields set, and
		// with several rows the last one read wins. Type, logo_id and the contacts flag are not
		// filled here.
		ContactsBean info = new ContactsBean();
		String sql = "SELECT * FROM telbevo_user WHERE user_id = ?";
		Cursor cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(user_id) });
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String userId = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("user_id")));
					String username = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("user_name")));
					String nickname = cursor.getString(cursor.getColumnIndex("user_nickname"));
					String logo_url = cursor.getString(cursor.getColumnIndex("logo_url"));
					String contacts = cursor.getString((cursor.getColumnIndex("contects_name")));
					info.setUser_id(userId);
					info.setUsername(username);
					info.setNickname(nickname);
					info.setLogo_url(logo_url);
					info.setContacts_name(contacts);
				}
			} catch (Exception e) {
			} finally {
				closeCursor(cursor);
			}
		}
		return info;
	}

	/**
	 * 判断指定用户名的记录是否存在
	 * 
	 * @return true 存在，false 不存在
	 */
	public boolean existsByUsername(String tel) {
		boolean result = false;
		String sql = "SELECT  COUNT(*)  FROM telbevo_user WHERE user_name = ?";
		Cursor cursor = null;
		try {
			cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(tel) });
			// COUNT(*) always yields one row, so this branch runs whenever the query succeeds and
			// result reflects count > 0.
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 判断指定user_id的记录是否存在
	 * 
	 * @return true 存在，false 不存在
	 */
	public boolean existsByUserId(String user_id) {
		boolean result = false;
		String sql = "SELECT  COUNT(*)  FROM telbevo_user WHERE user_id = ?";
		Cursor cursor = null;
		try {
			cursor = dbHelper.queryRaw(sql, new String[] { DeviceUtil.encode(user_id) });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 删除并重建表
	 */
	public void recreateTable() {
		// Dropping removes every contact; the new table is created from TelbevoUserTable's column
		// map through BaseTable.getCreateSql.
		String sql = "DROP TABLE IF EXISTS telbevo_user";
		dbHelper.execSql(sql);
		BaseTable columns = new TelbevoUserTable();
		dbHelper.execSql(columns.getCreateSql());
	}

	/**
	 * Does nothing for a null or already closed cursor.
	 */
	private static void closeCursor(Cursor c) {
		if (c != null && !c.isClosed())
			c.close();
	}

}
