/*
 * Singleton fingerprint handler built on the Samsung Pass SDK. initialize must return true before
 * startListening, because it creates the Spass and SpassFingerprint objects that the later calls
 * use. startListening opens the SDK's own identify dialog, and the listener maps the finished
 * status to the StatusListener and to the flag1 setting in AppPreferences.
 */
package com.telbevo.app.android.fingerprint;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.telbevo.app.android.common.AppPreferences;
import com.telbevo.app.android.listener.StatusListener;

public class SamsungFingerprint extends FingerprintHandler {
    private static SamsungFingerprint instance;

    private Spass spass;
    private SpassFingerprint fingerprint;
    private Context context;

    // Receives the identify result.
    private StatusListener callback;

    private SamsungFingerprint() {

    }

    public static SamsungFingerprint getInstance() {
        synchronized (SamsungFingerprint.class) {
            if (instance == null) {
                instance = new SamsungFingerprint();
            }
        }
        return instance;
    }

    public boolean initialize(Context context) {
        boolean isFeatureEnalbed = false;
        this.context = context;

        try {
            spass = new Spass();
            // Either SDK exception caught below is swallowed, so initialize returns false instead
            // of throwing.
            spass.initialize(context);
            isFeatureEnalbed = spass.isFeatureEnabled(0);
            if (isFeatureEnalbed) {
                fingerprint = new SpassFingerprint(context);
                // Returns true only when the feature check passes and at least one finger is
                // registered.
                if (fingerprint.hasRegisteredFinger()) {
                    return true;
                }
            }
        } catch (SsdkUnsupportedException e) {
        } catch (UnsupportedOperationException e) {
        }
        return false;
    }

    @Override
    public void startListening() {
        // Needs a successful initialize first, since fingerprint is only assigned there.
        fingerprint.startIdentifyWithDialog(context, listener, false);
    }

    @Override
    public void stopListening() {
        // Both exceptions are ignored, so a stop request never passes them on to the caller.
        try {
            fingerprint.cancelIdentify();
        } catch (IllegalStateException e) {
        } catch (UnsupportedOperationException e) {
        }
    }

    @Override
    public void setCallback(StatusListener fingerCallback) {
        this.callback = fingerCallback;
    }

    private SpassFingerprint.IdentifyListener listener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            // Failure statuses clear flag1 before calling onFailure and success statuses set it
            // before calling onSuccess; any other status changes neither, and callback must be set
            // beforehand.
            if (eventStatus == 16
                    || eventStatus == SpassFingerprint.STATUS_QUALITY_FAILED
                    || eventStatus == SpassFingerprint.STATUS_SENSOR_FAILED
                    || eventStatus == SpassFingerprint.STATUS_TIMEOUT_FAILED
                    || eventStatus == SpassFingerprint.STATUS_USER_CANCELLED) {
                AppPreferences.getInstance().setFlag1(false);
                callback.onFailure();
            } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS
                    || eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                AppPreferences.getInstance().setFlag1(true);
                callback.onSuccess();
            }
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onStarted() {

        }

    };
}
