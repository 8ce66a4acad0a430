package com.telbevo.app.android.activity.listener;

/**
 * The callback receives the action together with the tab that was current when it fired.
 */
public interface OnOtpItemListener {
    public void onOtpItem(OtpItem type, int currentTab);

}
