/*
 * Checks OtpGenerator against the RFC 6238 time-based codes for the RFC test key. It also checks
 * that OtpManager, taken from DependencyInjector, produces HOTP codes for an account stored in
 * AccountDb and moves that account's counter forward each time.
 */
package com.telbevo.app.android.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtpManagerTest {

    // "12345678901234567890", the RFC 4226 / 6238 test key, in Base32
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Test
    public void timeBasedCodesFollowRfc6238() throws Exception {
        byte[] key = AccountDb.decodeSecret(SECRET);
        // Integer division gives step 59/30 = 1 and 1111111109/30 = 37037036. Each step is passed
        // to the generator as a counter value.
        assertEquals("287082", new OtpGenerator(6).generate(key, 59 / 30));
        assertEquals("081804", new OtpGenerator(6).generate(key, 1111111109L / 30));
    }

    @Test
    public void counterBasedAccountsAdvanceTheirCounterOnEachCode() throws Exception {
        AccountDb db = DependencyInjector.getAccountDb();
        db.insert("", "Site", "me", SECRET, "otpauth://hotp/Site:me?secret=" + SECRET + "&counter=0",
                "", "0", "Site", AccountDb.OtpType.HOTP, 0, "g1", "7", "c", "m");
        OtpManager manager = DependencyInjector.getOtpManager();
        // The account was inserted with counter 0, so the first pin is the code for counter 0. The
        // second pin, for counter 1, equals the time-based code at step 1 above, because the key
        // is the same.
        assertEquals("755224", manager.getPin("g1"));
        assertEquals("287082", manager.getPin("g1"));
        // Two pins were drawn from counter 0, so the stored counter is now 2.
        assertEquals(Integer.valueOf(2), db.getCounter("g1"));
        try {
            // An id with no stored account must throw OtpSourceException rather than return a
            // code.
            manager.getPin("unknown");
            fail();
        } catch (OtpSourceException expected) {
        }
    }
}
