/*
 * Posts a short-lived notification under the fixed id 1 that opens MainActivity when tapped, then
 * removes it two seconds later through a delayed handler message carrying the NotificationManager.
 */
package com.telbevo.app.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telbevo.app.android.R;
import com.telbevo.app.android.activity.MainActivity;

/**
 * 描述：提示通知
 */
public class NotificationHelper {

    /**
     * 提示指定时间，默认是2秒，异步消息取消通知
     */
    private static Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 marks the delayed cancel; the manager rides in obj, so the handler needs no
            // Context.
            switch (msg.what) {
                case 1:
                    ((NotificationManager) msg.obj).cancel(1);
                    break;
            }
        }
    };

    public static void showNotification(Context context, String tickerText,
                                        int drawableId) {
        long when = System.currentTimeMillis();
        Intent intent = new Intent(context, MainActivity.class);
        /** 点击通知跳转到MainActivity */
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(context).setSmallIcon(drawableId).setTicker(tickerText).
                setWhen(when).setContentTitle(context.getResources().getString(R.string.app_name)).
                setContentText("notify").setContentIntent(pIntent).build();
        // Reusing id 1 means a new call replaces any notification still shown.
        nManager.notify(1, n);
        Message message = Message.obtain();
        message.what = 1;
        message.obj = nManager;
        // 2000 ms later the handler cancels id 1; the Handler was created when the class loaded,
        // so the cancel runs on that thread's looper.
        cancelHandler.sendMessageDelayed(message, 2000L);
    }
}
