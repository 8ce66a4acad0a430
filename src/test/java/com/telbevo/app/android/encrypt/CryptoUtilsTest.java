/*
 * Checks CryptoUtils' salted encryption and TelbevoString's seed encoding through round trips. A
 * salted cipher opens only under the salt that made it, and empty input gives empty output. An
 * encoded seed decodes back to itself.
 */
package com.telbevo.app.android.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void saltedPasswordRoundTripsOnlyUnderItsOwnSalt() {
        String cipher = CryptoUtils.encryptWithSalt("salt-1", "p@ss word");
        assertNotEquals("p@ss word", cipher);
        assertEquals("p@ss word", CryptoUtils.decryptWithSalt("salt-1", cipher));
        // The same password under salt-2 gives a different cipher, and opening the salt-1 cipher
        // with salt-2 does not give the password.
        assertNotEquals(cipher, CryptoUtils.encryptWithSalt("salt-2", "p@ss word"));
        assertNotEquals("p@ss word", CryptoUtils.decryptWithSalt("salt-2", cipher));
    }

    @Test
    public void emptySaltOrPasswordGivesEmptyText() {
        // An empty salt or password, or a null salt on decrypt, gives "" rather than an exception.
        assertEquals("", CryptoUtils.encryptWithSalt("", "p"));
        assertEquals("", CryptoUtils.encryptWithSalt("s", ""));
        assertEquals("", CryptoUtils.decryptWithSalt(null, "abc"));
    }

    @Test
    public void nativeSeedCipherRoundTripsAndHidesTheSeed() {
        String seed = "ABCDEFGHIJ0123456789KLMNOPQRSTUV";
        String hidden = TelbevoString.encryptMethod(seed);
        assertNotEquals(seed, hidden);
        assertEquals(seed, TelbevoString.decodeMethod(hidden));
    }
}
