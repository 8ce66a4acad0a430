/*
 * Creates a loading dialog that shows a message, and keeps the latest one in a static field so
 * dismissLoadingDialog can close it from anywhere.
 */
package com.telbevo.app.android.weight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;

@SuppressLint("InflateParams")
public class LoadingDialog {
	
	public static Dialog dialog;

	/**
	 * Returns null without building anything when the activity is null or finishing. The dialog is
	 * not shown here, so the caller must call show(). The later setCancelable(true) overrides the
	 * earlier false, so the back key and outside taps close the dialog.
	 */
	public static Dialog showLoadingDialog(Activity lifeCycleActivity, String info){
		Dialog dialog = null;
		if (lifeCycleActivity != null && !lifeCycleActivity.isFinishing()) {
			View v = LayoutInflater.from(lifeCycleActivity).inflate(
					R.layout.dialog_toast, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
			TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
			tipTextView.setText(info);
			LoadingDialog.dialog = new Dialog(lifeCycleActivity, R.style.loading_dialog);
			LoadingDialog.dialog.setCancelable(false);
			LoadingDialog.dialog.setContentView(layout, new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			LoadingDialog.dialog.setCancelable(true);
			LoadingDialog.dialog.setCanceledOnTouchOutside(true);
			dialog = LoadingDialog.dialog;
		}
		return dialog;
	}

	public static void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
}
