/*
 * Shows one hotline prompt whose number text depends on whether the device locale is Chinese, and
 * on confirm places or pre-dials a call to that same number. The dialog is kept in a static field,
 * so a second show() while one is visible returns early, and both button handlers close over that
 * field to dismiss it.
 */
package com.telbevo.app.android.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.DeviceUtil;

public class CallHotlineDialog {
	/**
	 * Shared across calls, it holds the most recent dialog, which is what the visibility check and
	 * both button handlers act on.
	 */
	private static Dialog dialog;

	public static void show(final Activity activity) {
		// Check dialog whether is displayed to prevent multiple display
		if (dialog != null && dialog.isShowing())
			return;
		if (activity.isFinishing())
			return;

		View textEntryView = LayoutInflater.from(activity).inflate(R.layout.return_alterdialog, null);
		dialog = new Dialog(activity, R.style.Dialog);
		TextView write_title = (TextView) textEntryView.findViewById(R.id.login_title);
		TextView alter_text = (TextView) textEntryView.findViewById(R.id.login_text);
		write_title.setText(R.string.loss);
		// The displayed number and the number dialed in the OK handler come from separate copies
		// of the same locale test and literals, so a change to one must be mirrored in the other.
		if (DeviceUtil.isChineseLocale(activity)) {
			alter_text.setText("010-12345678");
		} else {
			alter_text.setText("008610-12345678");
		}
		// Not cancelable, so Back leaves it open and only the two buttons close it.
		dialog.setCancelable(false);
		dialog.setContentView(textEntryView);
		textEntryView.findViewById(R.id.login_cancal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		textEntryView.findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				String tel = "008610-12345678";
				if (DeviceUtil.isChineseLocale(activity)) {
					tel = "010-12345678";
				}
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				// Without CALL_PHONE permission the dialer opens with the number instead, as
				// opening it needs no permission.
				if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					activity.startActivity(intent);
				} else {
					activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
				}
			}
		});
		dialog.show();
	}
}
