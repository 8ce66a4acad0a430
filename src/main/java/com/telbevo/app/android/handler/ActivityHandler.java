/*
 * Hands each received message to an optional listener with the activity given at construction,
 * held weakly so the handler does not keep that activity alive.
 */
package com.telbevo.app.android.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    private final WeakReference<Activity> activityRef;
    private ActivityMessageListener listener;

    public ActivityHandler(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public void setListener(ActivityMessageListener onHandlerListener) {
        this.listener = onHandlerListener;
    }

    @Override
    public void handleMessage(Message msg) {

        if (listener != null && activityRef != null) {
            // get() returns null once the activity has been collected, so the listener may be
            // handed a null activity.
            listener.onActivityMessage(activityRef.get(), msg);
        }
        super.handleMessage(msg);
    }
}
