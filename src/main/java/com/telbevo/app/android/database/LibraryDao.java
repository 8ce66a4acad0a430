/*
 * Keeps vault rows in the telbevo_library table in step with LibraryBeanItem objects and hands
 * each vault's member list to MemberDao. Writes go through saveLibrary, which looks the vault up
 * by id and then either inserts it or, when update_time differs, rewrites it through
 * updateLibrary; both write paths then replace the vault's members. Reads build beans through
 * readLibrary, which decodes the encoded columns and assigns a Libcompare rank. Because ids and
 * flags are stored encoded, every lookup encodes its argument before comparing.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;
import com.telbevo.app.android.bean.LibraryBeanItem;
import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes vault rows in telbevo_library; the id, name, flag and creator columns are stored
 * through DeviceUtil.encode, so every WHERE clause must compare against encoded values.
 */
public class LibraryDao {

    private DbHelper dbHelper;
    private MemberDao memberDao;
    private TelbevoPasswordBiz passwordBiz;

    public LibraryDao() {
        dbHelper = DbHelper.getInstance();
        memberDao = new MemberDao();
        passwordBiz = new TelbevoPasswordBiz();
    }

    /**
     * 保存保险库
     *
     * @param libraryBean 保险库bean
     * @return 是否保存成功
     */
    public boolean saveLibrary(LibraryBeanItem libraryBean) {
        boolean flag = false;
        if (libraryBean != null) {
            // The existing row decides the path: if one is found, the vault is updated or skipped;
            // if none is found, it is inserted.
            LibraryBeanItem libraryCache = getLibrary(libraryBean.getVault_id());
            if (libraryCache != null) {
                // A null incoming update_time is compared without throwing.
                if (!TextUtils.equals(libraryBean.getUpdate_time(), libraryCache.getUpdate_time())) {
                    updateLibrary(libraryBean);
                }
                // If a row exists with the same update_time, the vault counts as saved even though
                // nothing is written, and its stored members are left as they are.
                flag = true;
            } else {

                try {
                    ContentValues cv = new ContentValues();
                    // Only the id, name, flag and creator columns are encoded; logo and time
                    // columns are stored as given, so any filter on them compares plain values.
                    cv.put("library_id", DeviceUtil.encode(libraryBean.getVault_id()));
                    cv.put("library_name", DeviceUtil.encode(libraryBean.getVault_name()));
                    cv.put("logo_id", libraryBean.getLogo_id());
                    cv.put("logo_url", libraryBean.getLogo_url());
                    cv.put("is_default", DeviceUtil.encode(libraryBean.getIs_default()));
                    cv.put("is_public", DeviceUtil.encode(libraryBean.getIs_public()));
                    cv.put("creater_id", DeviceUtil.encode(libraryBean.getCreator_id()));
                    cv.put("create_time", libraryBean.getCreate_time());
                    cv.put("update_time", libraryBean.getUpdate_time());
                    dbHelper.insertRow("telbevo_library", cv);
                } catch (Exception e) {
                    // A failed encode or insert returns false before the member save, so no member
                    // rows are written for a vault that was not stored.
                    return flag;
                }
                // Replaces the vault's type 0 member rows: MemberDao clears the existing ones
                // first, then inserts each non-null member under this vault id.
                memberDao.saveLibraryMembers(libraryBean.getMembers(), libraryBean.getVault_id());
                flag = true;
            }
        }
        return flag;
    }


    /**
     * 更新保险库
     *
     * @param libraryBean 保险库bean
     * @return 是否更新成功
     */
    public boolean updateLibrary(LibraryBeanItem libraryBean) {
        boolean flag = false;
        if (libraryBean != null) {

            try {
                ContentValues cv = new ContentValues();
                cv.put("library_id", DeviceUtil.encode(libraryBean.getVault_id()));
                cv.put("library_name", DeviceUtil.encode(libraryBean.getVault_name()));
                cv.put("logo_id", libraryBean.getLogo_id());
                cv.put("logo_url", libraryBean.getLogo_url());
                cv.put("is_default", DeviceUtil.encode(libraryBean.getIs_default()));
                cv.put("is_public", DeviceUtil.encode(libraryBean.getIs_public()));
                cv.put("creater_id", DeviceUtil.encode(libraryBean.getCreator_id()));
                cv.put("create_time", libraryBean.getCreate_time());
                cv.put("update_time", libraryBean.getUpdate_time());
                // The WHERE argument is the encoded vault id, the same form saveLibrary stored, so
                // a plain id would match no row. The id column itself is rewritten with the same
                // encoded value.
                dbHelper.updateRow("telbevo_library", cv, "library_id=?", new String[]{"" + DeviceUtil.encode(libraryBean.getVault_id())});
            } catch (Exception e) {
                return flag;
            }
            // Runs only after the row update went through; an exception above returns false before
            // any member is touched.
            memberDao.saveLibraryMembers(libraryBean.getMembers(), libraryBean.getVault_id());
            flag = true;
        }
        return flag;
    }

    /**
     * 批量保存保险库
     *
     * @param libraryBeans 保险库bean集合
     */
    public void saveLibraries(List<LibraryBeanItem> libraryBeans) {
        if (libraryBeans != null && !libraryBeans.isEmpty()) {
            // One transaction wraps the whole batch so the vault rows are committed together when
            // the loop finishes.
            dbHelper.getWritableDatabase().beginTransaction();
            try {
                for (LibraryBeanItem libraryBean : libraryBeans) {
                    //遇到空元素时不提交事务
                    if (libraryBean == null) return;
                    saveLibrary(libraryBean);
                }
                dbHelper.getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                // Runs on every exit, including the early return for a null element and a
                // swallowed exception; in both cases setTransactionSuccessful was never reached,
                // so the batch is rolled back.
                dbHelper.getWritableDatabase().endTransaction();
            }
        }
    }

    /**
     * 获取默认保险库ID
     *
     * @return 保险库id
     */
    public String getDefaultLibraryId() {
        // Takes the first row whose encoded is_default and is_public both equal the encoding of
        // "1", and decodes the stored id before returning it.
        String sql = "select * from telbevo_library where " + "is_default" + " = '" + DeviceUtil.encode("1") + "'" +
                "AND is_public" + "= '" + DeviceUtil.encode("1") + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("library_id"));
                return DeviceUtil.decode(id);
            }
            // If no row matches, or the cursor is null, the result is an empty string rather than
            // null.
            return "";
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the decoded creater_id of the first row with this vault id, or an empty string when
     * no row matches.
     */
    public String getCreatorId(String lib_id) {
        String sql = "select * from telbevo_library where " + "library_id" + " = '" + DeviceUtil.encode(lib_id) + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                String create_id = cursor.getString(cursor.getColumnIndex("creater_id"));
                return DeviceUtil.decode(create_id);
            }
            return "";
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 获取其它保险库（排除指定保险库及 is_public 为 0 的保险库）
     *
     * @return 其它保险库
     */
    public List<LibraryBeanItem> getOtherLibraries(String libraryId) {
        // Stays null when the query returns no cursor; otherwise it becomes a list, which may be
        // empty.
        List<LibraryBeanItem> libraryBeans = null;
        String sql = "SELECT * FROM " + "telbevo_library";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        if (cursor != null) {
            try {
                libraryBeans = new ArrayList<LibraryBeanItem>();
                while (cursor.moveToNext()) {
                    LibraryBeanItem libraryBean = readLibrary(cursor);
                    //返回其它保险柜的前提： 不是指定保险柜，且 is_public 不为 0
                    if (!libraryId.equals(libraryBean.getVault_id())
                            && !"0".equals(libraryBean.getIs_public())) {
                        // Suppose libraryId is "A". A row for "A" is dropped. A row for "B" with
                        // is_public "0" is also dropped. A row for "B" with is_public "1" or null
                        // is kept, because only the exact value "0" excludes it.
                        libraryBeans.add(libraryBean);
                    }
                }
            } catch (Exception e) {
            } finally {
                closeCursor(cursor);
            }
        }
        // closeCursor skips a cursor that is already closed, so this call after the finally has no
        // further effect.
        closeCursor(cursor);
        return libraryBeans;
    }

    /**
     * 查询保险库指定个数
     *
     * @param isPublic 是否为公共的
     * @param userId   当前用ID
     * @return 个数
     */
    public int countLibraries(String isPublic, String userId) {
        // The value -1 marks an empty isPublic or a missing cursor, so a caller can tell a failed
        // query from zero vaults.
        int count = -1;
        if (TextUtils.isEmpty(isPublic)) {
            return count;
        }
        StringBuilder sql = new StringBuilder();
        // The value "all" counts every row and ignores userId. Any other value counts the rows
        // with that is_public value created by userId, comparing both in encoded form. For
        // example, isPublic "0" with userId "u1" counts only u1's vaults whose is_public is "0".
        if ("all".equals(isPublic)) {
            sql.append("SELECT * FROM ")
                    .append("telbevo_library");
        } else {
            sql.append("SELECT * FROM ")
                    .append("telbevo_library")
                    .append(" WHERE ")
                    .append("is_public").append(" = ")
                    .append("'" + DeviceUtil.encode(isPublic) + "'").append(" AND ")
                    .append("creater_id").append(" =")
                    .append("'" + DeviceUtil.encode(userId) + "'");
        }

        Cursor cursor = dbHelper.queryRaw(sql.toString(), null);
        if (cursor != null) {
            try {
                // The row total of the filtered SELECT * is taken as the count.
                count = cursor.getCount();
            } finally {
                closeCursor(cursor);
            }
        } else {
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * 获取全部保险库
     *
     * @return 保险库集合
     */
    public List<LibraryBeanItem> getAllLibraries() {
        List<LibraryBeanItem> libraryBeans = null;
        String sql = "SELECT * FROM " + "telbevo_library";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        if (cursor != null) {
            try {
                // If reading fails part way, the catch below swallows the exception and the rows
                // read so far are returned.
                libraryBeans = new ArrayList<LibraryBeanItem>();
                while (cursor.moveToNext()) {
                    LibraryBeanItem libraryBean = readLibrary(cursor);
                    libraryBeans.add(libraryBean);
                }

            } catch (Exception e) {

            } finally {
                closeCursor(cursor);
            }
        }

        closeCursor(cursor);
        return libraryBeans;
    }

    /**
     * 通过库的id获取对应的保险柜对象
     */
    public LibraryBeanItem getLibrary(String lib_ids) {
        // Stays null when no row has this id.
        LibraryBeanItem libraryBean = null;
        String sql = "SELECT * FROM " + "telbevo_library" + " WHERE " + "library_id" + " = '" + DeviceUtil.encode(lib_ids) + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        if (cursor != null) {
            try {
                // If several rows share the encoded id, each is read in turn and the last one
                // wins.
                while (cursor.moveToNext()) {
                    libraryBean = readLibrary(cursor);
                }
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return libraryBean;
    }

    private LibraryBeanItem readLibrary(Cursor cursor) {
        LibraryBeanItem libraryBean = new LibraryBeanItem();
        if (cursor != null) {
            String lib_id = cursor.getString(cursor.getColumnIndex("library_id"));
            String lib_name = cursor.getString(cursor.getColumnIndex("library_name"));
            String lib_logo_id = cursor.getString(cursor.getColumnIndex("logo_id"));
            String lib_logo_url = cursor.getString(cursor.getColumnIndex("logo_url"));
            String lib_default = cursor.getString(cursor.getColumnIndex("is_default"));
            String lib_public = cursor.getString(cursor.getColumnIndex("is_public"));
            String lib_create_id = cursor.getString(cursor.getColumnIndex("creater_id"));
            String lib_create_time = cursor.getString(cursor.getColumnIndex("create_time"));
            String lib_updata_time = cursor.getString(cursor.getColumnIndex("update_time"));

            // is_public is decoded once and reused for the bean, the icon position and the rank
            // below.
            String is_public = DeviceUtil.decode(lib_public);

            libraryBean.setVault_id(DeviceUtil.decode(lib_id));
            libraryBean.setVault_name(DeviceUtil.decode(lib_name));
            libraryBean.setLogo_id(lib_logo_id);
            libraryBean.setLogo_url(lib_logo_url);
            String is_default = DeviceUtil.decode(lib_default);
            libraryBean.setIs_default(is_default);
            libraryBean.setIs_public(is_public);
            String createId = DeviceUtil.decode(lib_create_id);
            libraryBean.setCreator_id(createId);
            libraryBean.setCreate_time(lib_create_time);
            libraryBean.setUpdate_time(lib_updata_time);
            // The icon position is derived from the decoded is_public value, so it follows the
            // visibility flag.
            libraryBean.setIconccPosition(DeviceUtil.getIconPosition(is_public));
            libraryBean.setNoneImg(R.mipmap.bg_psd_nodata);

            // Libcompare takes the first rule that holds: 1 for the default vault, 2 for a public
            // vault, 3 for a vault the current user created, and 4 otherwise. For example, a vault
            // with is_default "0", is_public "1" and the current user as creator gets 2, because
            // the public check comes before the creator check.
            if ("1".equals(is_default)) {
                libraryBean.setLibcompare(1);
            } else if ("1".equals(is_public)) {
                libraryBean.setLibcompare(2);
            } else if (BaseApplication.getCurrentUserId().equals(createId)) {
                libraryBean.setLibcompare(3);
            } else {
                libraryBean.setLibcompare(4);
            }

        }

        return libraryBean;
    }

    /**
     * 删除保险库
     *
     * @param lib_id 保险库id
     */
    public void deleteLibrary(String lib_id) {
        // Existence is checked first, so deleting an unknown id runs no DELETE statement.
        if (hasLibrary(lib_id)) {
            String sql = "DELETE FROM " + "telbevo_library"
                    + " WHERE " + "library_id" + " = '" + DeviceUtil.encode(lib_id) + "'";
            dbHelper.execSql(sql);
        }
    }

    /**
     * 重新创建表
     */
    public void recreateTable() {
        // Dropping the table first discards every stored vault; the table is then rebuilt from
        // LibraryTable's column map.
        String sql = "DROP TABLE if exists telbevo_library";
        dbHelper.execSql(sql);
        BaseTable columns = new LibraryTable();
        dbHelper.execSql(columns.getCreateSql());
    }

    /**
     * 查看保险库是否存在
     *
     * @param lib_id 保险库id
     * @return 是否存在
     */
    public boolean hasLibrary(String lib_id) {
        boolean bFound = false;
        // COUNT(*) always returns exactly one row, so moveToNext succeeds and column 0 holds the
        // number of matches.
        String sql = "SELECT  COUNT(*)  FROM " + "telbevo_library" + " WHERE " + "library_id" + " = '" + DeviceUtil.encode(lib_id) + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        bFound = true;
                    } else {
                        bFound = false;
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return bFound;
    }

    /***
     * 判断本地是否有保险柜
     *
     * @return 是否有保险柜
     */
    public boolean hasLibraries() {
        boolean bFound;
        // Counts by fetching every row and reading getCount; any positive total means at least one
        // vault is stored.
        String sql = "SELECT * FROM " + "telbevo_library";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();
            bFound = true;
        } else {
            cursor.close();
            bFound = false;

        }
        return bFound;
    }

    /**
     * The isClosed check makes repeated calls harmless, which the query methods rely on when they
     * close the cursor in finally and then again afterwards.
     */
    private static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed())
            c.close();
    }


}
