/*
 * Callback that ActivityHandler uses to pass on each message together with its activity.
 */
package com.telbevo.app.android.handler;

import android.app.Activity;
import android.os.Message;

public interface ActivityMessageListener {
    void onActivityMessage(Activity activity, Message msg);

}
