/*
 * Blocks clicks on a view for 200 ms: a worker thread sleeps, then sends a message that uiHandler
 * handles on its own thread to make the view clickable again.
 */
package com.telbevo.app.android.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

@SuppressLint("HandlerLeak")
public class ViewClickDelayer {

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that creates this object, which must have one.
     */
    Handler uiHandler =
            new Handler()
            {
                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case 10043:
                            ((View) msg.obj).setClickable(true);
                            break;

                        case 10044:
                            ((View) msg.obj).setEnabled(true);
                            break;
                    }
                }
            };

    // Makes the view unclickable and restores it after 200 ms on the UI thread
    public void disableClickTemporarily(final View view) {

        view.setClickable(false);

        new Thread() {
            @Override
            public void run(){
                try {
                    // Sleeps the worker thread, not the handler's thread; an interrupt skips the
                    // message and leaves the view unclickable.
                    this.sleep(200);

                    Message msg = new Message();

                    msg.what = 10043;
                    msg.obj = view;

                    uiHandler.sendMessage(msg);

                } catch (InterruptedException ex) {

                    ex.printStackTrace();
                }
            }

        }.start();
    }
}
