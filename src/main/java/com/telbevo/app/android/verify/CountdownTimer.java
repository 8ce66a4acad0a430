/*
 * Drives a repeating tick on the main thread's Handler. start posts the first tick after delay.
 * Each tick reads the generator's clock, asks the config provider where the next time step begins,
 * passes the time left to the listener, and reposts itself after period. stop clears the running
 * flag and removes any queued tick, which ends the loop.
 */
package com.telbevo.app.android.verify;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports on the main thread, every period, how long the current time step has left.
 */
public class CountdownTimer {

    public interface TickListener {
        void onTick(long millisRemaining);
    }

    private final OtpConfigProvider configProvider;
    private final OtpGenerator generator;
    private final long delay;
    private final long period;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TickListener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long now = generator.currentTimeMillis();
            // The next step starts where step current+1 begins. At 65000 ms with 30-second steps
            // the current step is 2, and step 3 starts at 90000 ms, so 25000 ms remain.
            long nextStart = configProvider.getValueStartTime(configProvider.getValueAtTime(now) + 1);
            if (listener != null) {
                listener.onTick(nextStart - now);
            }
            handler.postDelayed(this, period);
        }
    };

    /**
     * @param delay  milliseconds before the first tick
     * @param period milliseconds between ticks
     */
    public CountdownTimer(OtpConfigProvider configProvider, OtpGenerator generator, long delay, long period) {
        this.configProvider = configProvider;
        this.generator = generator;
        this.delay = delay;
        this.period = period;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        // Removing any queued tick first keeps repeated start calls from running two tick chains
        // at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
