/*
 * Saves one password through TelbevoPasswordBiz and reads it back. It then reads the raw column to
 * check that the password was stored encrypted under the key decoded from seed1. Setup clears
 * DbHelper's static instance so the test gets a freshly opened database. It also sets a random
 * seed as WelcomeActivity does, because the stored password depends on it.
 */
package com.telbevo.app.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.telbevo.app.android.bean.ListPsdBean;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.encrypt.AesUtils;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TelbevoPasswordBizTest {

    @Before
    public void freshDatabaseAndSeed() throws Exception {
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // as WelcomeActivity does on first start
        AppPreferences.getInstance().setSeed1(
                TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
    }

    @Test
    public void passwordIsStoredEncodedUnderTheNativeKeyAndReadBack() {
        ListPsdBean bean = new ListPsdBean();
        bean.setPwd_id("p1");
        bean.setPwd_name("Mail");
        bean.setPwd_account("me@example.org");
        bean.setPwd_password("s3cret!");
        bean.setVault_id("v1");
        bean.setPwd_salt("salt");
        bean.setIs_delete("0");
        bean.setUpdate_time("1");
        // Every field the table keeps is set, including salt, delete flag and update time.
        new TelbevoPasswordBiz().savePassword(bean);

        ListPsdBean read = new TelbevoPasswordBiz().findPassword("p1");
        assertEquals("Mail", read.getPwd_name());
        assertEquals("me@example.org", read.getPwd_account());
        assertEquals("s3cret!", read.getPwd_password());
        assertEquals("v1", read.getVault_id());
        // sortLetters comes from the name: "Mail" gives "M".
        assertEquals("M", read.getSortLetters());
        // An id that was never saved gives null rather than an empty bean.
        assertNull(new TelbevoPasswordBiz().findPassword("p2"));

        // The raw column is read through DbHelper, not through the biz class, so the check sees
        // what the table actually holds.
        Cursor cursor = DbHelper.getInstance().queryRaw("select password from telbevo_passwrod", null);
        cursor.moveToFirst();
        String stored = cursor.getString(0);
        cursor.close();
        assertNotEquals("s3cret!", stored);
        String key = TelbevoString.decodeMethod(AppPreferences.getInstance().getSeed1());
        // The stored text is hex, and AES with the key decoded from seed1 opens it back to the
        // plain password.
        assertEquals("s3cret!", AesUtils.decryptFromHex(stored, key));
    }
}
