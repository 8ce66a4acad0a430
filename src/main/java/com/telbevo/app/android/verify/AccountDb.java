/*
 * Stores one-time-code accounts in a private SQLite table and reads them back field by field. The
 * constructor opens or creates the database and the table, so every later query can assume both
 * exist. Rows are looked up by gid, and getValue backs the single-field getters. The OTP type is
 * stored as its enum ordinal and read back by indexing OtpType.values(). decodeSecret turns a
 * stored Base32 secret into the key bytes OtpManager feeds to the generator.
 */
package com.telbevo.app.android.verify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telbevo.app.android.bean.ListGotpBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The one-time-code accounts, kept in their own database ("accounts"), one row per account gid.
 */
public class AccountDb {

    private static final String TABLE = "accounts";

    /**
     * Stored by ordinal, so TOTP is 0 and HOTP is 1. Reordering or inserting constants would
     * change the meaning of existing rows.
     */
    public enum OtpType {
        TOTP, HOTP
    }

    /**
     * The counter a time-based account is stored with, and a counter-based one without its own.
     */
    public static final Integer DEFAULT_COUNTER = 0;

    /**
     * The RFC 4648 alphabet: a character's index is its 5-bit value, so A is 0 and 7 is 31.
     */
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private final SQLiteDatabase database;

    public AccountDb(Context context) {
        // MODE_PRIVATE makes the file private to the app. Later calls reopen the existing file
        // instead of replacing it.
        database = context.openOrCreateDatabase("accounts", Context.MODE_PRIVATE, null);
        // Because of "if not exists", the constructor can run against an existing database without
        // error and without touching its rows.
        database.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + " gid TEXT, pname TEXT, aname TEXT, secret TEXT, counter INTEGER, type INTEGER,"
                + " top TEXT, extra TEXT, issuer TEXT, logoid TEXT, tags TEXT, uri TEXT, ctime TEXT, mtime TEXT)");
    }

    /**
     * Decodes a Base32 secret (RFC 4648; case, spaces, dashes and trailing '=' are ignored).
     *
     * @return the key bytes, or null when the text is empty or holds a character outside the
     * alphabet
     */
    public static byte[] decodeSecret(String secret) {
        // Spaces and dashes are dropped and letters are upper-cased first, so "ab cd" and "ABCD"
        // decode alike. The argument must not be null.
        String text = secret.replace(" ", "").replace("-", "").toUpperCase();
        while (text.endsWith("=")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        // Each character adds 5 bits to buffer, and whenever 8 or more are pending the top 8 are
        // written. For "ME", M is 12 and E is 4, giving 10 bits. One byte, 0x61, is written, and
        // the 2 leftover bits are dropped.
        for (int i = 0; i < text.length(); i++) {
            int value = BASE32.indexOf(text.charAt(i));
            if (value < 0) {
                return null;
            }
            // Old high bits shifting out of the int do no harm. At most 12 bits are ever pending,
            // and everything above them has already been written.
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }

    /**
     * True when at least one row stores exactly this link.
     */
    public boolean containsUri(String uri) {
        Cursor cursor = database.query(TABLE, new String[]{"gid"}, "uri = ?", new String[]{uri}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private String getValue(String gid, String column) {
        Cursor cursor = database.query(TABLE, new String[]{column}, "gid = ?", new String[]{gid}, null, null, null);
        try {
            // Null when no row has the gid. Otherwise only the first row's value is read.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String getAppName(String gid) {
        return getValue(gid, "pname");
    }

    public String getUserName(String gid) {
        return getValue(gid, "aname");
    }

    public String getExtra(String gid) {
        return getValue(gid, "extra");
    }

    public String getTopValue(String gid) {
        return getValue(gid, "top");
    }

    public String getSecret(String gid) {
        return getValue(gid, "secret");
    }

    public Integer getCounter(String gid) {
        String counter = getValue(gid, "counter");
        // A NULL counter column comes back from getString as null, so the result is null rather
        // than 0.
        return counter == null ? null : Integer.valueOf(counter);
    }

    public OtpType getType(String gid) {
        String type = getValue(gid, "type");
        // The stored ordinal indexes OtpType.values(), so 1 gives HOTP.
        return type == null ? null : OtpType.values()[Integer.parseInt(type)];
    }

    public void incrementCounter(String gid) {
        // The increment is done in SQL, so nothing is read here first. A row whose counter is NULL
        // stays NULL.
        database.execSQL("update " + TABLE + " set counter = counter + 1 where gid = ?", new Object[]{gid});
    }

    /**
     * Only the two names, top and extra change. The secret, type, counter and link are kept as
     * they are.
     */
    public void update(String appName, String userName, String gid, String top, String extra) {
        ContentValues values = new ContentValues();
        values.put("pname", appName);
        values.put("aname", userName);
        values.put("top", top);
        values.put("extra", extra);
        database.update(TABLE, values, "gid = ?", new String[]{gid});
    }

    public void delete(String gid) {
        database.delete(TABLE, "gid = ?", new String[]{gid});
    }

    /**
     * @param qrcode the account's otpauth link
     * @param remark kept as the account's extra
     * @param note   kept as the account's issuer
     */
    public void insert(String tags, String pname, String aname, String secret, String qrcode, String remark,
                       String top, String note, OtpType type, Integer counter, String gid, String logoid,
                       String ctime, String mtime) {
        ContentValues values = new ContentValues();
        values.put("tags", tags);
        values.put("pname", pname);
        values.put("aname", aname);
        values.put("secret", secret);
        values.put("uri", qrcode);
        values.put("extra", remark);
        values.put("top", top);
        values.put("issuer", note);
        // type must not be null, because its ordinal is stored.
        values.put("type", type.ordinal());
        values.put("counter", counter);
        values.put("gid", gid);
        values.put("logoid", logoid);
        values.put("ctime", ctime);
        values.put("mtime", mtime);
        database.insert(TABLE, null, values);
    }

    /**
     * Every account in the order it was stored; the code (pin) and logo address are left unset.
     */
    public ArrayList<ListGotpBean> getGotpList() {
        ArrayList<ListGotpBean> list = new ArrayList<ListGotpBean>();
        // _id is autoincrement, so ordering by it returns rows in the order they were inserted.
        Cursor cursor = database.query(TABLE, new String[]{"gid", "pname", "aname", "secret", "top", "uri",
                "issuer", "logoid", "ctime", "mtime", "type"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                ListGotpBean bean = new ListGotpBean();
                bean.setGid(cursor.getString(0));
                // pname is put into the bean's user and aname into its email.
                bean.setUser(cursor.getString(1));
                bean.setEmail(cursor.getString(2));
                bean.setSecret(cursor.getString(3));
                bean.setTop(cursor.getString(4));
                bean.setQrcode(cursor.getString(5));
                bean.setIssuer(cursor.getString(6));
                bean.setLogoid(cursor.getString(7));
                bean.setCreatetime(cursor.getString(8));
                // mtime is put into the bean's sorftime.
                bean.setSorftime(cursor.getString(9));
                // Only ordinal 1 marks HOTP. Any other stored type counts as not HOTP.
                bean.setHotp(cursor.getInt(10) == OtpType.HOTP.ordinal());
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteAll() {
        // Removes every row but keeps the table.
        database.delete(TABLE, null, null);
    }
}
