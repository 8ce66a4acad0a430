/*
 * Callback for a dialog's confirm and cancel, each given that dialog.
 */
package com.telbevo.app.android.listener;

import android.app.Dialog;

public interface DialogListener {
    void onConfirm(Dialog dialog);

    void onCancel(Dialog dialog);
}
