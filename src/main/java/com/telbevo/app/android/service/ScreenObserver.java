/*
 * Reports screen-on, screen-off and user-unlock events to one ScreenStateListener. start stores
 * the listener, registers a receiver for the three system broadcasts and at once reports the
 * current screen state. stop unregisters that receiver. The current state comes from calling
 * PowerManager.isScreenOn by reflection and falls back to off when the lookup or the call fails.
 */
package com.telbevo.app.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Method;

public class ScreenObserver {
    public interface ScreenStateListener {
        /**
         * 屏幕解锁
         */
        void onUserPresent();

        /**
         * 开屏或屏幕变暗
         */
        void onScreenStateChanged(boolean screenOn);
    }

    /**
     * Static, so every instance shares it and each constructor looks it up again; it stays null if
     * the lookup fails.
     */
    private static Method isScreenOnMethod;
    private Context context;
    private ScreenReceiver receiver;
    private ScreenStateListener listener;


    public ScreenObserver(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
        try {
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException nsme) {
            Log.d(TAG, "API < 7," + nsme);
        }
    }

    /**
     * 开启监听
     */
    public void start(ScreenStateListener listener) {
        // The listener is stored before registering, because the receiver calls it on every
        // matching broadcast.
        this.listener = listener;
        registerScreenReceiver();
        dispatchCurrentState();
    }

    /**
     * 在刚开始注册的时候，分发一次当前屏幕状态
     */
    private void dispatchCurrentState() {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Reports the current state once, so the listener need not wait for the next screen
        // change.
        boolean isScreenOn = isScreenOn(manager);
        if (isScreenOn) {
            if (listener != null) {
                listener.onScreenStateChanged(true);
            }
        } else {
            if (listener != null) {
                listener.onScreenStateChanged(false);
            }
        }
    }

    /**
     * 注销广播
     */
    public void stop() {
        // Undoes the registration made in start, so it must follow a start call.
        context.unregisterReceiver(receiver);
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    private static boolean isScreenOn(PowerManager manager) {
        boolean isScreenOn = false;
        try {
            // A null method or a failed call lands in the catch, leaving the result false.
            isScreenOn = (Boolean) isScreenOnMethod.invoke(manager);
        } catch (Exception e) {
        }
        return isScreenOn;
    }

    /**
     * 屏幕广播接收者
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private String action = null;

        /**
         * Broadcasts with any other action are ignored.
         */
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                listener.onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                listener.onScreenStateChanged(false);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                listener.onUserPresent();
            }
        }
    }

    private static String TAG = "ScreenObserver";
}
