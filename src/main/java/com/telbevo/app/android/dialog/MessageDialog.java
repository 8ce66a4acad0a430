/*
 * Builds a configurable dialog from setter values and routes its two text buttons to a
 * DialogListener. The setters only store fields, so they must be called before show(), which reads
 * them once while filling the view. Nothing here dismisses the dialog: the listener receives it in
 * onCancel or onConfirm and decides.
 */
package com.telbevo.app.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.listener.DialogListener;

public class MessageDialog {
	private Activity activity;
	private Dialog dialog;
	/**
	 * -1 means no icon was set, which leaves the layout's own image background untouched.
	 */
	private int iconResId = -1;
	private String title;
	private String content;
	private String phoneNumber;
	private String cancelText;
	private String agreeText;

	public MessageDialog(Activity context) {
		this.activity = context;
	}

	public void setIcon(int icon) {
		this.iconResId = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPhoneNumber(String phoneNum) {
		this.phoneNumber = phoneNum;
	}

	public void setCancelText(String cancelStr) {
		this.cancelText = cancelStr;
	}

	public void setAgreeText(String agreeStr) {
		this.agreeText = agreeStr;
	}

	public void show(final DialogListener dialogClickListener) {
		// Skips showing entirely when there is no activity, when it is finishing, or, above API
		// 17, when it is already destroyed, so no window is attached to a closed activity.
		if (!(activity == null || activity.isFinishing()) && !(Build.VERSION.SDK_INT > 17 && activity.isDestroyed())) {
			LayoutInflater inflater = LayoutInflater.from(this.activity);
			View view = inflater.inflate(R.layout.custom_dialog, null);
			final LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
			this.dialog = new Dialog(this.activity, R.style.loading_dialog);

			dialog.setCancelable(false);
			dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// The dialog is shown before its texts are filled in; the views are already its
			// content, so the setText calls below update the visible dialog.
			dialog.show();

			ImageView imageView = (ImageView) view.findViewById(R.id.img_dialog_icon);
			TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
			TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
			TextView tv_dialog_number = (TextView) view.findViewById(R.id.tv_dialog_number);
			TextView tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
			TextView tv_dialog_agree = (TextView) view.findViewById(R.id.tv_dialog_agree);
			if (iconResId != -1) {
				imageView.setBackgroundResource(iconResId);
			}
			// Strings never set are null, which a TextView shows as empty text.
			tv_dialog_title.setText(title);
			tv_dialog_content.setText(content);
			tv_dialog_number.setText(phoneNumber);
			tv_dialog_cancel.setText(cancelText);
			tv_dialog_agree.setText(agreeText);

			view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener both buttons do nothing, and since the dialog is
					// cancelable, Back is then the only way to close it.
					if (dialogClickListener != null) {
						dialogClickListener.onCancel(dialog);
					}
				}
			});

			view.findViewById(R.id.tv_dialog_agree).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogClickListener != null) {
						dialogClickListener.onConfirm(dialog);
					}
				}
			});
		}
	}
}
