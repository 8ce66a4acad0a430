/*
 * Shows a message counting down 60 seconds, rebuilt each second from two string resources around
 * the remaining seconds, and closes itself when the countdown ends. Each instance has one timer,
 * started on the first show() and not restarted while it runs, so a dialog reopened mid-count
 * picks up the current secondsLeft.
 */
package com.telbevo.app.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;

import com.telbevo.app.android.R;

public class FingerprintTimeoutDialog {
    private Activity activity;
    private CountdownTimer timer;
    private boolean isTimerRunning = false;
    /**
     * Seconds shown in the message, overwritten on each tick: 42500 ms remaining becomes 42 by
     * integer division.
     */
    private long secondsLeft = 60;
    private String prefixText;
    private String suffixText;
    private AlertDialog alertDialog;

	public FingerprintTimeoutDialog(Activity context) {
		activity = context;
        timer = new CountdownTimer(60 * 1000, 1000);
        prefixText = context.getString(R.string.fingerprint_time1);
        suffixText = context.getString(R.string.fingerprint_time2);
	}

	public void show() {
        alertDialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.fingerprint_nocheck)
            .setCancelable(false)
            .setMessage(prefixText + secondsLeft + suffixText)
            .setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only closes the dialog; the timer keeps running and keeps updating its
                    // message.
                    alertDialog.dismiss();
                }
            })
            .create();
        if (!isTimerRunning) {
            timer.start();
            isTimerRunning = true;
        }
        alertDialog.show();
	}

    class CountdownTimer extends CountDownTimer {
        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            secondsLeft = millisUntilFinished / 1000;
            alertDialog.setMessage(prefixText + secondsLeft + suffixText);
        }

        @Override
        public void onFinish() {
            isTimerRunning = false;
            alertDialog.dismiss();
        }
    }
}
