/*
 * Reads and writes password rows through the shared DbHelper, converting between table rows and
 * ListPsdBean. savePassword is the main entry point: it looks the id up with findPassword and then
 * either inserts a new row or hands off to updatePassword. Both write paths afterwards replace the
 * history, URL and shared-member records through their own DAOs. Status lives in encoded flag
 * columns: is_delete "1" puts a row in the "recycle" list, and iscollet "1" puts it in the
 * "collect" list. listPasswords builds its filter from these flags or from a library id.
 */
package com.telbevo.app.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the telbevo_passwrod table. Most columns hold DeviceUtil.encode output, so every
 * lookup value must be encoded the same way before it is compared in SQL.
 */
public class TelbevoPasswordBiz {

    private DbHelper database = DbHelper.getInstance();

    /**
     * History, URL and shared-member records live outside the password table. Both save paths
     * rewrite them after the row write and pass the plain, unencoded password id.
     */
    private PasswordHistoryDao history = new PasswordHistoryDao();

    private PasswordUrlDao urls = new PasswordUrlDao();

    private MemberDao sharedMembers = new MemberDao();

    public enum Search {
        COLLECT,
        RECYCLE,
        NORMAL
    }

    /**
     * Upserts one bean; a null bean does nothing. When a row with the same password id and the
     * same vault id (stored as library_id) exists, it is rewritten only if update_time differs.
     * TextUtils.equals treats two nulls as equal, so matching or both-null times leave the row and
     * its child records untouched. When no row exists, or the existing one is in another vault, a
     * new row is inserted, and one password id can then have rows in two libraries.
     */
    public void savePassword(ListPsdBean passwordBean) {
        if (passwordBean != null) {
            ListPsdBean psdBean = findPassword(passwordBean.getPwd_id());
            if ((psdBean !=null)&&(passwordBean.getVault_id().equals(psdBean.getVault_id()))){
                if (!TextUtils.equals(passwordBean.getUpdate_time(), psdBean.getUpdate_time())){ //更新时间不一样才更新数据
                    updatePassword(passwordBean);
                }
            }else {
                // Any exception while building or inserting the row is caught and dropped, and the
                // child records below are still replaced.
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("password_id", DeviceUtil.encode(passwordBean.getPwd_id()));
                    cv.put("name", DeviceUtil.encode(passwordBean.getPwd_name()));
                    cv.put("account", DeviceUtil.encode(passwordBean.getPwd_account()));
                    cv.put("password", DeviceUtil.encode(passwordBean.getPwd_password()));
                    cv.put("library_id", DeviceUtil.encode(passwordBean.getVault_id()));
                    cv.put("logo_id", DeviceUtil.encode(passwordBean.getLogo_id()));
                    cv.put("logo_url", DeviceUtil.encode(passwordBean.getLogo_url()));
                    cv.put("iscollet", DeviceUtil.encode(passwordBean.getIs_collect()));
                    // notes, create_time and update_time are stored as given, without encoding,
                    // and readPassword reads notes back without decoding.
                    cv.put("notes", passwordBean.getPwd_notes());
                    cv.put("solt", DeviceUtil.encode(passwordBean.getPwd_salt()));
                    cv.put("is_delete", DeviceUtil.encode(passwordBean.getIs_delete()));
                    cv.put("is_reference", DeviceUtil.encode(passwordBean.getIs_reference()));
                    cv.put("create_id", DeviceUtil.encode(passwordBean.getCreator_id()));
                    cv.put("create_time", passwordBean.getCreate_time());
                    cv.put("update_time", passwordBean.getUpdate_time());
                    database.insertRow("telbevo_passwrod", cv);
                } catch (Exception e) {
                }
                history.replaceHistory(passwordBean.getHistory(), passwordBean.getPwd_id(), passwordBean.getPwd_salt());
                urls.replaceUrls(passwordBean.getUrls(), passwordBean.getPwd_id());
                sharedMembers.savePasswordMembers(passwordBean.getShared_members(), passwordBean.getPwd_id());
            }
        }
    }

    /**
     * Rewrites the stored row for this password id and then replaces its child records. The WHERE
     * clause matches only password_id, so every row with that id is changed in every library,
     * including its library_id.
     */
    public void updatePassword(ListPsdBean passwordBean) {
        if (passwordBean != null) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("password_id", DeviceUtil.encode(passwordBean.getPwd_id()));
                    cv.put("name", DeviceUtil.encode(passwordBean.getPwd_name()));
                    cv.put("account", DeviceUtil.encode(passwordBean.getPwd_account()));
                    cv.put("password", DeviceUtil.encode(passwordBean.getPwd_password()));
                    cv.put("library_id", DeviceUtil.encode(passwordBean.getVault_id()));
                    cv.put("logo_id", DeviceUtil.encode(passwordBean.getLogo_id()));
                    cv.put("logo_url", DeviceUtil.encode(passwordBean.getLogo_url()));
                    // A null or empty collect flag leaves the stored iscollet as it was; for
                    // example, a bean with is_collect "" keeps the row's current flag.
                    if (!TextUtils.isEmpty(passwordBean.getIs_collect())) {
                        cv.put("iscollet", DeviceUtil.encode(passwordBean.getIs_collect()));
                    }
                    cv.put("notes", passwordBean.getPwd_notes());
                    cv.put("solt", DeviceUtil.encode(passwordBean.getPwd_salt()));
                    cv.put("is_delete", DeviceUtil.encode(passwordBean.getIs_delete()));
                    cv.put("is_reference", DeviceUtil.encode(passwordBean.getIs_reference()));
                    cv.put("create_id", DeviceUtil.encode(passwordBean.getCreator_id()));
                    cv.put("create_time", passwordBean.getCreate_time());
                    cv.put("update_time", passwordBean.getUpdate_time());
                    // The "" + concatenation turns a null encoded id into the literal text "null"
                    // rather than a null argument.
                    database.updateRow("telbevo_passwrod", cv, "password_id=?", new String[]{""
                            + DeviceUtil.encode(passwordBean.getPwd_id())});
                } catch (Exception e) {
                }
                history.replaceHistory(passwordBean.getHistory(), passwordBean.getPwd_id(), passwordBean.getPwd_salt());
                urls.replaceUrls(passwordBean.getUrls(), passwordBean.getPwd_id());
                sharedMembers.savePasswordMembers(passwordBean.getShared_members(), passwordBean.getPwd_id());
        }
    }

    /**
     * 更新本地数据库中密码所属的钥匙串
     *
     * @param pwd_id
     * @param lib_id
     * @return
     */
    public int updatePasswordLibrary(String pwd_id, String lib_id) {
        // Moves every row with this password id into lib_id, rewriting password_id with its own
        // value, and returns DbHelper.updateRow's result. Child records are not touched.
        ContentValues cv = new ContentValues();
        cv.put("password_id", DeviceUtil.encode(pwd_id));
        cv.put("library_id", DeviceUtil.encode(lib_id));
        return database
                .updateRow("telbevo_passwrod", cv, "password_id=?", new String[]{"" + DeviceUtil.encode(pwd_id)});
    }

    /**
     * Sets iscollet only on the row for this password in this library. The parameter order here
     * (id, library, flag) differs from updateDelete's (flag, id, library).
     */
    public void updateCollect(String psd_id, String lib_id, String Iscollect) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("iscollet", DeviceUtil.encode(Iscollect));
            database.updateRow("telbevo_passwrod", cv, "password_id=? and library_id=?",
                    new String[]{DeviceUtil.encode(psd_id), DeviceUtil.encode(lib_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_delete on the row for this password in this library, with the flag passed first.
     * Writing "1" puts the row in listPasswords' "recycle" list, and "0" puts it back in its
     * library list.
     */
    public void updateDelete(String is_del, String psd_id, String lib_id) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_delete", DeviceUtil.encode(is_del));
            database.updateRow("telbevo_passwrod", cv, "password_id=? and library_id=?",
                    new String[]{DeviceUtil.encode(psd_id), DeviceUtil.encode(lib_id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPasswordsInLibrary(String lib_id) {
        // Only rows whose is_delete is the encoded "0" count, so recycled rows do not make a
        // library non-empty.
        String sql = "SELECT * FROM telbevo_passwrod WHERE library_id = ? AND is_delete = ?";
        Cursor cursor = database.queryRaw(sql, new String[]{DeviceUtil.encode(lib_id), DeviceUtil.encode("0")});
        try {
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns null when no row matches or there is no cursor. If the id has rows in several
     * libraries, the loop replaces psdBean on each row, so the last row the cursor yields is the
     * one returned.
     */
    public ListPsdBean findPassword(String pwd_id) {
        String sql = "SELECT * FROM telbevo_passwrod WHERE password_id = ?";
        Cursor cursor = database.queryRaw(sql, new String[]{DeviceUtil.encode(pwd_id)});
        ListPsdBean psdBean = null;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    psdBean = new ListPsdBean();
                    readPassword(psdBean, cursor);
                }
            } catch (Exception e) {
            } finally {
                closeCursor(cursor);
            }
        }
        return psdBean;
    }

    /**
     * Same last-row rule as findPassword, narrowed to one library, so it can tell apart copies of
     * an id held in different libraries.
     */
    public ListPsdBean findPasswordInLibrary(String pwd_id, String lib_id) {
        String sql = "SELECT * FROM telbevo_passwrod WHERE password_id = ? AND library_id = ?";
        Cursor cursor = database.queryRaw(sql, new String[]{DeviceUtil.encode(pwd_id), DeviceUtil.encode(lib_id)});
        ListPsdBean psdBean = null;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    psdBean = new ListPsdBean();
                    readPassword(psdBean, cursor);
                }
            } catch (Exception e) {
            } finally {
                closeCursor(cursor);
            }
        }
        return psdBean;
    }

    /**
     * lib_id picks the filter. "all" gives every non-deleted row, "collect" gives non-deleted rows
     * with iscollet set, "recycle" gives deleted rows from any library, "shareto" uses the member
     * join below, and any other value is taken as a library id. A null lib_id throws
     * NullPointerException from the String switch. The returned list is never null.
     */
    public List<ListPsdBean> listPasswords(String lib_id) {
        List<ListPsdBean> listPsdBeen = new ArrayList<ListPsdBean>();
        StringBuilder sqlWhere = new StringBuilder();
        sqlWhere.append("SELECT * FROM ").append("telbevo_passwrod");
        String[] args = null;
        switch (lib_id) {
            case "all":
                // The special cases splice the encoded flag into the SQL inside single quotes;
                // only the library case binds an argument.
                sqlWhere.append(" WHERE ").
                        append("is_delete").append(" ='").append(DeviceUtil.encode("0")).append("'");
                break;
            case "collect":
                sqlWhere.append(" WHERE ").append("iscollet")
                        .append(" ='").append(DeviceUtil.encode("1")).append("'")
                        .append(" AND ")
                        .append("is_delete").append("=").append("'").append(DeviceUtil.encode("0"))
                        .append("'");

                break;
            case "recycle":
                sqlWhere.append(" WHERE ").
                        append("is_delete").append(" ='").append(DeviceUtil.encode("1")).append("'");
                break;
            // This case adds no is_delete filter, so deleted rows can appear.
            case "shareto":
                // Joins telbevo_member on its library_id column against password_id, with member
                // type equal to the encoded "1".
                sqlWhere.append(" WHERE ").append("password_id").append(" IN ")
                        .append("(SELECT A.").append("password_id")
                        .append(" FROM ").append("telbevo_passwrod").append(" AS A ")
                        .append(" INNER JOIN ").append("telbevo_member").append(" AS B ")
                        .append(" ON ").append(" A.").append("password_id").append("=")
                        .append(" B.").append("library_id").append(" AND ")
                        .append(" B.").append("type").append(" = '").append(DeviceUtil.encode("1"))
                        .append("')");
                break;
            default:
                sqlWhere.append(" WHERE ").append("library_id").append(" =?")
                        .append(" AND ").append("is_delete")
                        .append("=").append("'").append(DeviceUtil.encode("0")).append("'");
                // The library id is encoded before binding; for example, "lib7" is matched as
                // DeviceUtil.encode("lib7") against library_id.
                args = new String[]{DeviceUtil.encode(lib_id)};
                break;
        }
        Cursor cursor = database.queryRaw(sqlWhere.toString(), args);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ListPsdBean psdBean = new ListPsdBean();
                    psdBean = readPassword(psdBean, cursor);
                    listPsdBeen.add(psdBean);
                }
            } catch (Exception e) {
            } finally {
                closeCursor(cursor);
            }
        }
        return listPsdBeen;
    }

    /**
     * Fills the given bean from the cursor's current row and returns that same bean. Every column
     * it reads except notes is decoded, and the sort letter comes from the decoded name through
     * DeviceUtil.getSortLetter. The create_time and update_time columns are not read.
     */
    private ListPsdBean readPassword(ListPsdBean listpsdbean, Cursor cursor) {
        String name = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("name")));
        String account = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("account")));
        String password = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("password")));
        String lib_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("library_id")));
        String logo_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("logo_id")));
        String logo_url = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("logo_url")));
        String notes = cursor.getString(cursor.getColumnIndex("notes"));
        String solt = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("solt")));
        String iscollect = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("iscollet")));
        String is_del = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("is_delete")));
        String is_reference = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("is_reference")));
        String create_id = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("create_id")));
        String passwordid = DeviceUtil.decode(cursor.getString(cursor.getColumnIndex("password_id")));
        listpsdbean.setSortLetters(DeviceUtil.getSortLetter(name));
        listpsdbean.setPwd_id(passwordid);
        listpsdbean.setPwd_name(name);
        listpsdbean.setPwd_account(account);
        listpsdbean.setPwd_password(password);
        listpsdbean.setVault_id(lib_id);
        listpsdbean.setLogo_id(logo_id);
        listpsdbean.setLogo_url(logo_url);
        listpsdbean.setPwd_notes(notes);
        listpsdbean.setPwd_salt(solt);
        listpsdbean.setIs_collect(iscollect);
        listpsdbean.setIs_delete(is_del);
        listpsdbean.setIs_reference(is_reference);
        listpsdbean.setCreator_id(create_id);
        return listpsdbean;
    }

    /**
     * Counts every row, recycled ones included.
     */
    public boolean hasAnyPassword() {
        String sql = "SELECT * FROM telbevo_passwrod";
        Cursor cursor = database.queryRaw(sql, (String[]) null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Deletes the rows for this id whose is_reference is the encoded "1"; is_delete is neither
     * checked nor changed.
     */
    public void moveToRecycle(String pwdId) {
        deletePasswordByReference(pwdId, "1");
    }

    /**
     * Deletes the rows for this id whose is_reference is the encoded "0".
     */
    public void restorePassword(String pwdId) {
        deletePasswordByReference(pwdId, "0");
    }

    /**
     * 删除相应的数据
     *
     * @param psd_id    密码id
     * @param reference is_reference 的值
     */
    public void deletePasswordByReference(String psd_id, String reference) {
        // Both values are encoded and then quoted by sqlEscapeString, which wraps them in single
        // quotes and doubles any inner quote, because they are concatenated into the statement
        // rather than bound.
        String sql = "DELETE FROM telbevo_passwrod WHERE password_id = "
                + DatabaseUtils.sqlEscapeString(DeviceUtil.encode(psd_id))
                + " AND " + "is_reference ="
                + DatabaseUtils.sqlEscapeString(DeviceUtil.encode(reference));
        database.execSql(sql);
    }

    /**
     * Removes every row in the library, deleted or not; history, URL and member records are left
     * as they are.
     */
    public void deletePasswordsInLibrary(String lib) {
        String sql = "DELETE FROM telbevo_passwrod WHERE library_id = "
                + DatabaseUtils.sqlEscapeString(DeviceUtil.encode(lib));
        database.execSql(sql);
    }

    /**
     * Clears every stored password by dropping the table and recreating it empty from
     * PasswordTable.
     */
    public void dropPasswordTable() {
        String sql = "DROP TABLE IF EXISTS telbevo_passwrod";
        database.execSql(sql);
        // The child record tables are not cleared here.
        BaseTable table = new PasswordTable();
        database.execSql(table.getCreateSql());
    }

    /**
     * Null-safe and skips cursors that are already closed, so finally blocks can call it
     * unconditionally.
     */
    private static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed())
            c.close();
    }
}
