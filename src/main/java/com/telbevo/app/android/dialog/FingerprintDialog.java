/*
 * Displays a fingerprint prompt whose icon and hint switch to a failure state and revert after a
 * delay, with a Cancel button that also stops a fingerprint listener. show() must run before
 * showFailure() or cancel(), since it creates the views and dialog they use. The Handler and
 * resetRunnable share the hintReset flag: showFailure() schedules the revert only while the flag
 * is false, the runnable sets it, and cancel() removes pending reverts and clears the flag.
 */
package com.telbevo.app.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.fingerprint.AndroidFingerprint;
import com.telbevo.app.android.fingerprint.SamsungFingerprint;

public class FingerprintDialog {
	private ImageView fingerprintImage;
	private TextView hintText;
	private Activity activity;
	private Handler handler;
	/**
	 * Milliseconds before a failure hint reverts, set to 5000 in the constructor.
	 */
	private long resetDelay;
    private boolean hintReset;
    private AlertDialog alertDialog;
    /**
     * Restores the default icon and prompt, then sets hintReset so later failures leave the
     * failure hint in place instead of scheduling another revert.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            fingerprintImage.setImageResource(R.mipmap.fingerprint_logo);
            hintText.setText(R.string.use_fingerprint_to_authenticate_title);
            hintReset = true;
        }
    };

	public FingerprintDialog(Activity context) {
		resetDelay = 5000;
        hintReset = false;
		activity = context;
        // A no-argument Handler binds to the constructing thread's looper, so the delayed revert
        // runs there and the constructor must run on the UI thread.
        handler = new Handler();
	}

	public void show() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_fingerprint, null);
		fingerprintImage = (ImageView) contentView.findViewById(R.id.fingerprintdialog_img);
		hintText = (TextView) contentView.findViewById(R.id.fingerprintdialog_hint);
		alertDialog = new AlertDialog.Builder(activity)
            .setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    cancel();
                    // Which listener is stopped depends on API level and on whether the model
                    // string contains "SM". From API 23 such models try the Samsung listener and
                    // fall back to the Android one when its initialize() returns false, and other
                    // models use the Android one. Below 23, only "SM" models stop anything.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.MODEL.contains("SM")) {
                            SamsungFingerprint samsungFinger = SamsungFingerprint.getInstance();
                            if (samsungFinger.initialize(activity)) {
                                samsungFinger.stopListening();
                            } else {
                                AndroidFingerprint normalFinger = AndroidFingerprint.getInstance();
                                if (normalFinger.initialize(activity)) {
                                    normalFinger.stopListening();
                                }
                            }
                        } else {
                            AndroidFingerprint normalFinger = AndroidFingerprint.getInstance();
                            if (normalFinger.initialize(activity)) {
                                normalFinger.stopListening();
                            }
                        }
                    } else {
                        if (Build.MODEL.contains("SM")) {
                            SamsungFingerprint samsungFinger = SamsungFingerprint.getInstance();
                            if (samsungFinger.initialize(activity)) {
                                samsungFinger.stopListening();
                            }
                        }
                    }
                }
        }).setCancelable(false).setView(contentView).create();
        alertDialog.show();
	}

    public void cancel() {
        handler.removeCallbacks(resetRunnable);
        hintReset = false;
        alertDialog.dismiss();
    }

    /**
     * Each failure before the first revert posts another delayed revert, and removeCallbacks in
     * cancel() drops all of them at once.
     */
    public void showFailure() {
        fingerprintImage.setImageResource(R.mipmap.fingerprint_logo_n);
        hintText.setText(R.string.fingerprint_not_recognized);
        if (!hintReset)
            handler.postDelayed(resetRunnable, resetDelay);
    }
}
