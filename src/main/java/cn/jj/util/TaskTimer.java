/*
 * Each call to schedule replaces any earlier task. A single Runnable reposts itself on the
 * main-thread handler after every run, until cancel clears it.
 */
package cn.jj.util;

import android.os.Handler;
import android.os.Looper;

import cn.jj.util.callback.Callback;

/**
 * Runs a callback on the main thread after a delay, then every period, until cancelled.
 */
public class TaskTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task = null;

    public void schedule(final long delayMs, final long periodMs, final Callback callback) {
        // Cancelling first ensures that only one task is ever queued at a time.
        cancel();
        task = new Runnable() {
            @Override
            public void run() {
                Runnable current = task;
                callback.run();
                // If the callback calls cancel or schedule, task changes and this run does not
                // repost. For example, calling cancel inside the callback stops the timer at once.
                if (current == task && null != task) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        handler.postDelayed(task, delayMs);
    }

    public void cancel() {
        if (null != task) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
