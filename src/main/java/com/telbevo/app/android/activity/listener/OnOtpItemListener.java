package com.telbevo.app.android.activity.listener;

/**
 * The callback receives the action together with the adapter position of the row it fired on.
 */
public interface OnOtpItemListener {
    public void onItemAction(OtpItem type, int position);

}
