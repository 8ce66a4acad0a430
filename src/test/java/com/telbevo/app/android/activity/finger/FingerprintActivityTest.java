/*
 * Robolectric tests of FingerprintActivity when it is opened with no extras in a new task. A
 * successful sensor touch finishes it and sets flag1. When no sensor hardware is detected, it
 * finishes and starts UnlockActivity with a mode extra of 3. Each test registers the
 * DeviceKeyStore provider so that requests for the AndroidKeyStore keystore and AES key generation
 * resolve. In finally, each test removes the provider and resets FingerprintActivity.isForeground.
 * The sensor is driven through Robolectric's ShadowFingerprintManager.
 */
package com.telbevo.app.android.activity.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.telbevo.app.android.activity.gesture.UnlockActivity;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.database.TelbevoDao;
import com.telbevo.app.android.encrypt.TelbevoString;
import com.telbevo.app.android.utils.PasswordGenerator;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintActivityTest {

    private static final String USER = "+8613800000000";

    /** The device keystore the key "my_key" lives in; Robolectric has none. */
    public static class DeviceKeyStore extends Provider {
        /**
         * Registers under the name AndroidKeyStore and maps that keystore type to Keys and AES key
         * generation to Aes by class name. The Java security framework creates both by reflection,
         * so they must be public static classes with no-argument constructors.
         */
        public DeviceKeyStore() {
            super("AndroidKeyStore", "1", "device keystore");
            put("KeyStore.AndroidKeyStore", Keys.class.getName());
            put("KeyGenerator.AES", Aes.class.getName());
        }
    }

    /**
     * A keystore that holds nothing: loading and storing do nothing, every lookup returns null or
     * false, and the size is 0.
     */
    public static class Keys extends KeyStoreSpi {
        public Key engineGetKey(String a, char[] p) { return null; }
        public Certificate[] engineGetCertificateChain(String a) { return null; }
        public Certificate engineGetCertificate(String a) { return null; }
        public Date engineGetCreationDate(String a) { return null; }
        public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { }
        public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
        public void engineSetCertificateEntry(String a, Certificate c) { }
        public void engineDeleteEntry(String a) { }
        public Enumeration<String> engineAliases() { return Collections.emptyEnumeration(); }
        public boolean engineContainsAlias(String a) { return false; }
        public int engineSize() { return 0; }
        public boolean engineIsKeyEntry(String a) { return false; }
        public boolean engineIsCertificateEntry(String a) { return false; }
        public String engineGetCertificateAlias(Certificate c) { return null; }
        public void engineStore(OutputStream o, char[] p) { }
        public void engineLoad(InputStream i, char[] p) { }
    }

    /**
     * Key generation ignores its init arguments, and each call returns a new 16-byte AES key spec.
     */
    public static class Aes extends KeyGeneratorSpi {
        protected void engineInit(SecureRandom r) { }
        protected void engineInit(AlgorithmParameterSpec s, SecureRandom r) { }
        protected void engineInit(int n, SecureRandom r) { }
        protected SecretKey engineGenerateKey() { return new SecretKeySpec(new byte[16], "AES"); }
    }

    @Test
    public void touchingTheSensorUnlocks() throws Exception {
        // addProvider puts it last in preference order, and removeProvider in finally takes it out
        // by name so later tests do not see it.
        Security.addProvider(new DeviceKeyStore());
        try {
            AppPreferences.getInstance().setSeed1(
                    TelbevoString.encryptMethod(PasswordGenerator.generateRandomString()));
            AppPreferences.getInstance().setData5(USER);
            new TelbevoDao().insertRecord(USER, "01258", "k", "[]");
            // flag1 starts false so the successful touch can be seen to set it.
            AppPreferences.getInstance().setFlag1(false);

            Application app = RuntimeEnvironment.getApplication();
            // The permission is granted and the hardware has one enrolled fingerprint, which is
            // the path where the screen waits for a touch instead of falling back.
            shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);

            // As BaseActivity's lock routing opens it: no extras, new task.
            Intent intent = new Intent(app, FingerprintActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FingerprintActivity screen = Robolectric.buildActivity(FingerprintActivity.class, intent).setup().get();
            // With a sensor ready, the screen stays open waiting for a touch.
            assertFalse(screen.isFinishing());

            // authenticationSucceeds delivers the success callback, and idling the main looper
            // runs anything it posted before the checks.
            sensor.authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(screen.isFinishing());
            assertTrue(AppPreferences.getInstance().isFlag1());
        } finally {
            Security.removeProvider("AndroidKeyStore");
            // The finished screen is not destroyed here, so its mark stays set for later tests.
            FingerprintActivity.isForeground = false;
        }
    }

    @Test
    public void noSensorFallsBackToGestureUnlock() throws Exception {
        Security.addProvider(new DeviceKeyStore());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
            // Only the hardware is reported absent while the permission is still granted, so here
            // the fallback turns on hardware detection alone.
            sensor.setIsHardwareDetected(false);

            Intent intent = new Intent(app, FingerprintActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FingerprintActivity screen = Robolectric.buildActivity(FingerprintActivity.class, intent).setup().get();

            // The screen finishes during setup and starts UnlockActivity in the same step, with a
            // mode extra of 3.
            assertTrue(screen.isFinishing());
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3, next.getIntExtra("mode", 0));
        } finally {
            Security.removeProvider("AndroidKeyStore");
            FingerprintActivity.isForeground = false;
        }
    }
}
