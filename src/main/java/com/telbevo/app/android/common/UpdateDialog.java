package com.telbevo.app.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbevo.app.android.R;

@SuppressLint("InflateParams")
public class UpdateDialog {
	/**
	 * Shared by both dialogs, so only one update dialog is shown at a time. Only the normal
	 * dialog's buttons reset it, so after a forced dialog no other update dialog appears in this
	 * process.
	 */
	private static boolean dialogShowing = false;
	/**
	 * show normal update dialog
	 * @param activity activity the dialog is shown in
	 * @param summary update description shown in the dialog
	 */
	public static void showUpdateDialog(final Activity activity, String summary) {
		if(!dialogShowing){
			dialogShowing = true;
			// LayoutInflater to get your own layout for the dialog
			LayoutInflater factory = LayoutInflater.from(activity);
			final View textEntryView = factory.inflate(R.layout.updata_alterdialog, null);
			// new dialog and bind to the layout
			final Dialog builder = new Dialog(activity, R.style.Dialog);
			
			// get views from layout
			TextView write_title = (TextView) textEntryView.findViewById(R.id.updata_title);
			TextView alter_text = (TextView) textEntryView.findViewById(R.id.updata_text);
			
			// set text to views 
			write_title.setText(R.string.nor_burden);
			alter_text.setText(summary);
			
			// configure dialog
			builder.setCancelable(false);
			builder.setContentView(textEntryView);
			
			// update dialog cancel
			textEntryView.findViewById(R.id.updata_cancal)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AppPreferences.getInstance().setIsUpdata("");
							builder.dismiss();
							dialogShowing = false;
						}
					});
			
			// update dialog download
			textEntryView.findViewById(R.id.updata_ok)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AppPreferences.getInstance().setIsUpdata("");
							
							// No button is passed because ApkDownloader uses the view only for
							// forced updates. Creating it here on the main thread binds its
							// Handler to the main looper.
							new ApkDownloader().startUpdate(activity, null, false);
							builder.dismiss();
							dialogShowing = false;

						}
					});
			builder.show();
			// Marks an update dialog as pending in preferences. Each button clears the mark.
			AppPreferences.getInstance().setIsUpdata("isupdata");
		}
	}
	
	/**
	 * show forced update dialog, which cannot be dismissed
	 * @param context context the dialog is shown in
	 * @param summary update description shown in the dialog
	 */
	public static void showForcedUpdateDialog(final Context context, String summary){
		if(!dialogShowing){
			dialogShowing = true;
			
			// LayoutInflater to get your own layout for the dialog
			LayoutInflater factory = LayoutInflater.from(context);
			final View textEntryView = factory.inflate(R.layout.forbiden_updata_dialog, null);
			// new dialog and bind to the layout
			final Dialog builder = new Dialog(context, R.style.Dialog);
			
			// get views from layout
			TextView write_title = (TextView) textEntryView.findViewById(R.id.forbiden_alter_title);
			TextView alter_text = (TextView) textEntryView.findViewById(R.id.forbiden_alter_text);
			final Button ok_but = (Button) textEntryView.findViewById(R.id.forbiden_alter_ok);
			
			// set text to views 
			write_title.setText(R.string.heavy_burden);
			alter_text.setText(summary);
			
			// configure dialog
			builder.setCancelable(false);
			builder.setContentView(textEntryView);
			
			// dialog button ok
			ok_but.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AppPreferences.getInstance().setIsUpdata("");
							ok_but.setText(R.string.updata_loading);
							
							// The dialog is never dismissed; the button shows progress and then
							// becomes the install button. startUpdate disables it at once, so a
							// second tap cannot start another download.
							new ApkDownloader().startUpdate(context, ok_but, true);
						}
					});
			builder.show();
			AppPreferences.getInstance().setIsUpdata("isupdata");
		}
	}
	
}
