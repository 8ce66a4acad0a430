/*
 * Lets the user tune length, digit count and symbol count on three seek bars, regenerates a
 * password on every change, colors a strength bar, and hands the chosen text to a
 * PasswordCallback. All state is static: the dialog field blocks a second concurrent dialog, and
 * length, number and symbol are reset on each show() and read by every listener. Because the
 * shared seek bar listener is attached before the initial progress is set, those setProgress calls
 * fire it and draw the first password and strength bar.
 */
package com.telbevo.app.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.telbevo.app.android.R;
import com.telbevo.app.android.utils.PasswordGenerator;
import com.telbevo.app.android.utils.PasswordHighlighter;

public class PasswordDialog {
	private static Dialog passwordDialog;
	private static PasswordCallback callback;

	/**
	 * Current generator inputs, written by the seek bar listener and read by every regeneration.
	 * The defaults are 15, 2 and 0.
	 */
	static int length = 15;
	static int number = 2;
	static int symbol = 0;

	public static void show(final Context context, PasswordCallback create) {
		// Check dialog whether is displayed to prevent multiple display
		if (passwordDialog != null && passwordDialog.isShowing())
			return;
		callback = create;
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		Activity activity = (Activity) context;
		if (activity.isFinishing())
			return;
		length = 15;
		number = 2;
		symbol = 0;
		passwordDialog = new Dialog(context, R.style.Dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.password_createdialog, null);
		final SeekBar seekbar_length = (SeekBar) view.findViewById(R.id.seekbar_length);
		final SeekBar seekbar_number = (SeekBar) view.findViewById(R.id.seekbar_number);
		final SeekBar seekbar_symbol = (SeekBar) view.findViewById(R.id.seekbar_symbol);

		final TextView tv_password = (TextView) view.findViewById(R.id.tv_password);
		ProgressBar risk_proressbar = (ProgressBar) view.findViewById(R.id.risk_proressbar);
		final TextView tv_length = (TextView) view.findViewById(R.id.tv_length);
		final TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
		final TextView tv_symbol = (TextView) view.findViewById(R.id.tv_symbol);

		final Button again_but = (Button) view.findViewById(R.id.again_but);
		final CheckBox no_special_checkBox = (CheckBox) view.findViewById(R.id.no_special_checkBox);

		// Toggling the checkbox regenerates with the same counts, so the special-character choice
		// takes effect immediately.
		no_special_checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String radom_pass = PasswordGenerator.generatePassword(length, number, symbol,
						no_special_checkBox.isChecked());
				tv_password.setText(PasswordHighlighter.highlightGray(context, radom_pass));
			}
		});

		again_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String radom_pass = PasswordGenerator.generatePassword(length, number, symbol,
						no_special_checkBox.isChecked());
				tv_password.setText(PasswordHighlighter.highlightGray(context, radom_pass));
			}
		});

		view.findViewById(R.id.radom_pass_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordDialog.dismiss();
			}
		});
		view.findViewById(R.id.radom_pass_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the displayed text as a plain String before closing.
				callback.onPasswordSelected(tv_password.getText().toString());
				passwordDialog.dismiss();
			}
		});

		OnSeekBarChangeListener osbc = new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// One listener serves all three bars and tells them apart by view id.
				switch (seekBar.getId()) {
				case R.id.seekbar_length:
					// Length is floored at 4 even when the bar sits lower, and the label shows the
					// floored value.
					if (progress < 4) {
						progress = 4;
					}
					length = progress;
					tv_length.setText("" + progress);
					break;
				case R.id.seekbar_number:
					number = progress;
					tv_number.setText("" + progress);
					break;
				case R.id.seekbar_symbol:
					symbol = progress;
					tv_symbol.setText("" + progress);
					break;
				}

				// The strength tier is chosen by length, then by digit count. Length 9 with 8
				// digits gets 40, and length 9 with 9 digits gets 15. Length 12 gets 60 only with
				// exactly 10 digits and 75 otherwise. Length 15 and above gets 100.
				if (length < 5) {
					updateRiskBar(risk_proressbar, 15, risk_proressbar.getResources().getColor(R.color.risk_progress1));
				} else if (length < 8) {
					if (number > 5) {
						updateRiskBar(risk_proressbar, 15, risk_proressbar.getResources().getColor(R.color.risk_progress1));
					} else {
						updateRiskBar(risk_proressbar, 25, risk_proressbar.getResources().getColor(R.color.risk_progress2));
					}
				} else if (length < 10) {
					if (number >= length) {
						updateRiskBar(risk_proressbar, 15, risk_proressbar.getResources().getColor(R.color.risk_progress1));
					} else if (number > 7) {
						updateRiskBar(risk_proressbar, 40, risk_proressbar.getResources().getColor(R.color.risk_progress3));
					} else {
						updateRiskBar(risk_proressbar, 60, risk_proressbar.getResources().getColor(R.color.risk_progress4));
					}
				} else if (length < 15) {
					if (number == 10) {
						updateRiskBar(risk_proressbar, 60, risk_proressbar.getResources().getColor(R.color.risk_progress4));
					} else {
						updateRiskBar(risk_proressbar, 75, risk_proressbar.getResources().getColor(R.color.risk_progress5));
					}
				} else {
					updateRiskBar(risk_proressbar, 100, risk_proressbar.getResources().getColor(R.color.risk_progress6));
				}

				// Regenerates on every bar change, including the setup calls, so the shown
				// password follows the current values.
				String radom_pass = PasswordGenerator.generatePassword(length, number, symbol,
						no_special_checkBox.isChecked());
				tv_password.setText(PasswordHighlighter.highlightGray(context, radom_pass));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};

		seekbar_length.setOnSeekBarChangeListener(osbc);
		seekbar_number.setOnSeekBarChangeListener(osbc);
		seekbar_symbol.setOnSeekBarChangeListener(osbc);

		// Order matters: these calls fire the listener only because it is already attached, and a
		// call that leaves a bar's value unchanged does not fire it.
		seekbar_length.setProgress(length);
		seekbar_number.setProgress(number);
		seekbar_symbol.setProgress(symbol);

		passwordDialog.setCancelable(false);
		passwordDialog.setCanceledOnTouchOutside(true);

		passwordDialog.setContentView(view);

		passwordDialog.show();
	}

	/**
	 * Replaces the bar's progress drawable with a solid color clipped horizontally from the left.
	 * The filled width is progress out of the bar's maximum, and the color marks the tier.
	 */
	private static void updateRiskBar(ProgressBar risk_proressbar, int progress, int color) {
		ColorDrawable colorDrawable = new ColorDrawable();
		colorDrawable.setColor(color);
		ClipDrawable clipDrawable1 = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		Drawable drawable = risk_proressbar.getResources().getDrawable(R.color.black);
		Drawable[] layers = { drawable, clipDrawable1 };
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setDrawableByLayerId(0, drawable);
		layerDrawable.setDrawableByLayerId(1, clipDrawable1);
		risk_proressbar.setBackgroundResource(R.color.gray);
		risk_proressbar.setProgressDrawable(clipDrawable1);
		// ProgressBar ignores a setProgress that repeats its current value. Resetting to 0 first
		// makes the next call a real change, so the new drawable gets its level even when the
		// progress matches the previous tier.
		risk_proressbar.setProgress(0);
		risk_proressbar.setProgress(progress);
	}

	/**
	 * Receives the confirmed password when the sure button is tapped. It is held statically until
	 * the next show() replaces it.
	 */
	public interface PasswordCallback {
		void onPasswordSelected(String password);
	}
}
