/*
 * Stores sharing members for both vaults and passwords in the single telbevo_member table, telling
 * them apart by type: "0" for vault members and "1" for password members. The library_id column
 * holds whichever owner the type names, either a vault id or a password id. Every value is passed
 * through DeviceUtil.encode when written and compared in encoded form, and readMember decodes the
 * id columns back. Saving a member list first clears the owner's rows of that type and then
 * inserts the new ones, so the stored set is replaced, not merged.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.telbevo.app.android.bean.LibraryShareMembers;
import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class MemberDao {

    private DbHelper dbHelper;
    private List<LibraryShareMembers> memberCache;

    public MemberDao() {
        dbHelper = DbHelper.getInstance();
        memberCache = new ArrayList<LibraryShareMembers>();
    }

    /****************
     * 库成员
     *****************/

    /**
     * 保存指定保险库成员集合
     *
     * @param memberses 成员集合
     * @param lib_id    库ID
     */
    public void saveLibraryMembers(List<LibraryShareMembers> memberses, String lib_id) {
        //先删除保险库下的
        clearLibraryMembers(lib_id);
        // A null or empty list still clears the vault's members above, which leaves the vault with
        // no members.
        if (memberses != null && memberses.size() > 0) {
            if (memberCache == null) {
                memberCache = getMembersByType("0");
            }
            for (LibraryShareMembers members : memberses) {
                if (members != null) {
                    // setLib_id overwrites the owner id on the caller's own objects, so after this
                    // call each member carries lib_id.
                    members.setLib_id(lib_id);
                    insertMember(members, "0");
                }
            }
        }
    }



    /****************
     * 密码成员
     *****************/

    /**
     * 保存密码成员集合
     *
     * @param memberses 成员集合
     * @param pwd_id    密码元素ID
     */
    public void savePasswordMembers(List<LibraryShareMembers> memberses, String pwd_id) {
        //先删除密码下的
        clearPasswordMembers(pwd_id);
        // The password's old members are cleared before the transaction starts, so that delete
        // stays in effect even if the inserts are rolled back.
        if (memberses != null && memberses.size() > 0) {
            if (memberCache == null) {
                memberCache = getMembersByType("1");
            }
            // Only the inserts share this transaction, and they commit together once the loop
            // finishes.
            dbHelper.getWritableDatabase().beginTransaction();
            try {
                for (LibraryShareMembers members : memberses) {
                    if (members != null) {
                        //借用库ID字段存放密码ID
                        members.setLib_id(pwd_id);
                        insertMember(members, "1");
                    }

                }
                dbHelper.getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e) {

            } finally {
                dbHelper.getWritableDatabase().endTransaction();
            }
        }
    }


    /**
     * 保存保险库成员
     *
     * @param members 成员
     * @param type    数据类型（0:保险库成员，1：密码成员）
     */
    private void insertMember(LibraryShareMembers members, String type) {

        ContentValues cv = new ContentValues();
        // Each row stores the encoded type, owner id and user id. An exception here is swallowed,
        // so one bad member is skipped and the caller's loop goes on.
        try {
            cv.put("type", DeviceUtil.encode(type));
            cv.put("library_id", DeviceUtil.encode(members.getLib_id()));
            cv.put("member_id", DeviceUtil.encode(members.getUser_id()));
            dbHelper.insertRow("telbevo_member", cv);
        } catch (Exception e) {

        }
    }

    /**
     * 删除保险库成员
     *
     * @param lib_id   库ID
     * @param memberId 成员ID
     */
    public void deleteLibraryMember(String lib_id, String memberId) {
        deleteMember(lib_id, memberId, "0");
    }

    /**
     * 删除密码成员
     *
     * @param pwd_id   密码ID
     * @param memberId 成员ID
     */
    public void deletePasswordMember(String pwd_id, String memberId) {
        deleteMember(pwd_id, memberId, "1");
    }

    /**
     * 删除成员
     *
     * @param belong_id 从属ID
     * @param memberId  成员ID
     * @param type      数据类型（0:保险库成员，1：密码成员）
     */
    private void deleteMember(String belong_id, String memberId, String type) {
        // All three columns must match in encoded form; if a member was inserted twice for the
        // same owner and type, every copy is removed.
        String sql = "DELETE FROM " + "telbevo_member" + " WHERE " + "library_id" + " = '" + DeviceUtil.encode(belong_id) + "'"
                + " AND " + "member_id" + "= '" + DeviceUtil.encode(memberId) + "'" + " AND " + "type" + "= '" + DeviceUtil.encode(type) + "'";
        dbHelper.execSql(sql);
    }

    /**
     * 清空保险库成员
     *
     * @param libId 库ID
     */
    private void clearLibraryMembers(String libId) {
        clearMembers(libId, "0");
    }

    /**
     * 清空密码成员
     *
     * @param pwdId 密码元素ID
     */
    public void clearPasswordMembers(String pwdId) {
        clearMembers(pwdId, "1");
    }

    /**
     * 清空成员
     *
     * @param belong_id 从属ID
     * @param type      数据类型（0:保险库成员，1：密码成员）
     */
    private void clearMembers(String belong_id, String type) {
        // Deletes by owner and type together, so clearing vault "A" leaves any password members
        // stored under id "A" untouched.
        String sql = "DELETE FROM " + "telbevo_member" + " WHERE " + "library_id" + " = '" + DeviceUtil.encode(belong_id) + "'" + " AND "
                + "type" + " = '" + DeviceUtil.encode(type) + "'";
        dbHelper.execSql(sql);
    }

    /**
     * 查询保险库成员集合
     *
     * @return 成员集合
     */
    public List<LibraryShareMembers> getLibraryMembers(String lib_id) {
        return queryMembers(lib_id, "0");
    }

    /**
     * 查询密码成员集合
     *
     * @return 成员集合
     */
    public List<LibraryShareMembers> getPasswordMembers(String pwd_id) {
        return queryMembers(pwd_id, "1");
    }

    /**
     * 查询成员
     *
     * @return 成员集合
     */
    public List<LibraryShareMembers> queryMembers(String belongId, String type) {
        List<LibraryShareMembers> urlList = null;
        // Returns null only when no cursor comes back; an owner with no members gives an empty
        // list. If reading fails, the members read so far are kept.
        String sql = "SELECT * FROM " + "telbevo_member" + " WHERE " + "library_id" + " = '" + DeviceUtil.encode(belongId) + "'" + " AND "
                + "type" + " = '" + DeviceUtil.encode(type) + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        if (cursor != null) {
            try {
                urlList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    LibraryShareMembers members = readMember(cursor);
                    urlList.add(members);
                }
            } catch (Exception e) {

            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return urlList;
    }

    /**
     * Only the owner id and the user id are read back, both decoded; the type comes from the query
     * filter and is not set on the bean.
     */
    private LibraryShareMembers readMember(Cursor cursor) {

        LibraryShareMembers libraryShareMembers = new LibraryShareMembers();
        libraryShareMembers.setLib_id(DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("library_id"))));
        libraryShareMembers.setUser_id(DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("member_id"))));
        return libraryShareMembers;
    }

    /**
     * 获取密码成员数
     *
     * @param pwd_id 密码ID
     * @return 成员数
     */
    public int countPasswordMembers(String pwd_id){
        return countMembers(pwd_id, "1");
    }


    /**
     * 获取库成员数
     *
     * @param lib_id 库ID
     * @return 成员数
     */
    public int countLibraryMembers(String lib_id) {
        return countMembers(lib_id, "0");
    }

    /**
     * 获取成员数
     *
     * @param belongId 从属id
     * @return 成员数
     */
    private int countMembers(String belongId, String type) {
        // The count is the row total of the filtered SELECT *, one row per stored membership, with
        // duplicates counted separately.
        String sql = "SELECT * FROM " + "telbevo_member" + " WHERE " + "library_id" + " = '" + DeviceUtil.encode(belongId) + "'" + " AND "
                + "type" + " = '" + DeviceUtil.encode(type) + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        int size = cursor.getCount();
        closeCursor(cursor);
        return size;
    }


    /**
     * 通过类型查询成员
     *
     * @param type 类型（库成员：0，密码成员：1）
     * @return 成员集合
     */
    public List<LibraryShareMembers> getMembersByType(String type) {
        List<LibraryShareMembers> urlList = null;
        // Filters on type alone, so the list spans every vault or every password.
        String sql = "SELECT * FROM " + "telbevo_member" + " WHERE " + "type" + " = '" + DeviceUtil.encode(type) + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        if (cursor != null) {
            try {
                urlList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    LibraryShareMembers member = readMember(cursor);
                    urlList.add(member);
                }
            } catch (Exception e) {

            } finally {
                closeCursor(cursor);
            }
        }
        closeCursor(cursor);
        return urlList;
    }

    /**
     * 密码成员表是否有数据
     * @return 是否有密码成员
     */
    public boolean hasPasswordMembers(){
        // Returns true as soon as any password member row exists; the finally still closes the
        // cursor after either return.
        String sql = "SELECT * FROM " + "telbevo_member" + " WHERE " +"type" + " = '" + DeviceUtil.encode("1") + "'";
        Cursor cursor = dbHelper.queryRaw(sql, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if(count > 0){
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {

            } finally {
                closeCursor(cursor);
            }
        }

        closeCursor(cursor);
        return false;
    }

    /**
     * 重新创建表
     */
    public void recreateTable() {
        // Dropping the table discards both vault and password members, since they share it; the
        // empty table is then rebuilt from MemberTable's column map.
        String sql = "DROP TABLE IF EXISTS telbevo_member";
        dbHelper.execSql(sql);
        BaseTable columns = new MemberTable();
        dbHelper.execSql(columns.getCreateSql());
    }

    private static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed())
            c.close();
    }

}
