/*
 * Singleton fingerprint handler built on the system FingerprintManager for API 23 and up.
 * initialize must succeed before startListening. It checks the permission, the sensor and the
 * enrolled fingers, prepares an AndroidKeyStore AES key that needs user authentication, and builds
 * the prompt and lockout dialogs from the Activity context. startListening shows the prompt and
 * starts authentication. authCallback then reports each result to the StatusListener set through
 * setCallback and updates the dialogs, and stopListening cancels the pending request.
 */
package com.telbevo.app.android.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;

import com.telbevo.app.android.dialog.FingerprintDialog;
import com.telbevo.app.android.dialog.FingerprintTimeoutDialog;
import com.telbevo.app.android.listener.StatusListener;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

/**
 * Fingerprint handler based on the system FingerprintManager.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AndroidFingerprint extends FingerprintHandler {

    /**
     * Created lazily by getInstance and shared, so every caller sees the context and dialogs from
     * the latest initialize call.
     */
    private static AndroidFingerprint instance;

    private Context context;
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Recreated by each startListening call and set to null once cancelled.
     */
    private CancellationSignal cancellationSignal;

    private FingerprintDialog dialog;
    private FingerprintTimeoutDialog lockoutDialog;

    // Receives the authentication result.
    private StatusListener callback;

    @Override
    public void startListening() {

        // A fresh signal is needed for each request because a cancelled CancellationSignal stays
        // cancelled.
        cancellationSignal = new CancellationSignal();
        dialog.show();

        // Without the permission the dialog is still shown but no authentication starts, so no
        // callback fires.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, authCallback, null);
        }
    }

    @Override
    public void stopListening() {
        // The guard makes repeated calls, or a call before startListening, do nothing.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void setCallback(StatusListener fingerCallback) {
        this.callback = fingerCallback;
    }

    private AndroidFingerprint() {
    }

    public static AndroidFingerprint getInstance() {
        // Creation happens under a class lock, so concurrent first calls still produce one
        // instance.
        synchronized (FingerprintHelper.class) {
            if (instance == null) {
                instance = new AndroidFingerprint();
            }
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean initialize(Context context) {
        try {
            this.context = context;
            fingerprintManager = context.getSystemService(FingerprintManager.class);
            // Returns false early when the permission is missing, no sensor is present or no
            // finger is enrolled.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }

            // Order matters: initKey uses the keystore and the key generator created by the two
            // calls before it.
            initKeyStore();
            initKeyGenerator();
            initCipher();
            initKey();

            // The cast requires an Activity; any other Context throws ClassCastException, which is
            // caught below so that initialize returns false.
            dialog = new FingerprintDialog((Activity) context);
            lockoutDialog = new FingerprintTimeoutDialog((Activity) context);
            return true;

        } catch (java.lang.NoClassDefFoundError er) {
            // An Error is not covered by catch (Exception), so NoClassDefFoundError needs this
            // separate handler for initialize to return false.
            er.printStackTrace();
        } catch (Exception er) {
            er.printStackTrace();
        }
        return false;
    }


    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            // The exception is only printed and keyStore stays null, so keyStore.load in initKey
            // then throws NullPointerException and initialize returns false.
            e.printStackTrace();
        }
    }

    private void initKeyGenerator() {
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            // Wrapped as unchecked so that the catch in initialize turns it into a false result.
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    private void initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            // An AndroidKeyStore instance must be loaded, here with null parameters, before it is
            // used.
            keyStore.load(null);
            // The key under the alias "my_key" uses CBC with PKCS7 padding to match the cipher
            // from initCipher, and it can only be used after the user has authenticated.
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder("my_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
            // A new key is generated on every initialize call.
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);

            // Only lockout, the value of FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, is handled:
            // the prompt closes, the request is cancelled and the lockout dialog appears, while
            // other errors change nothing here.
            if (errorCode == 7) {        // lockout
                dialog.cancel();
                stopListening();
                lockoutDialog.show();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            // callback must be set before authentication finishes, or this throws
            // NullPointerException; success also ends the request and closes the prompt.
            callback.onSuccess();
            stopListening();
            dialog.cancel();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();

            // A rejected finger leaves the request running, so the user can retry while the prompt
            // shows the failure.
            callback.onFailure();
            dialog.showFailure();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);

            // Help events are reported as failures as well, and the help text is ignored.
            callback.onFailure();
            dialog.showFailure();
        }
    };
}
