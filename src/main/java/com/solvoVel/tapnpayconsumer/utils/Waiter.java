/*
 * Runs a background idle timer: once a second the thread measures the time since the last touch()
 * and, once that exceeds the period, calls the context's OnTimeOut callback and leaves its loop.
 * Callers call touch() on user activity to restart the clock.
 */
package com.solvoVel.tapnpayconsumer.utils;

import android.content.Context;
import android.util.Log;

public class Waiter extends Thread {

    private static final String TAG = Waiter.class.getName();
    private long period;
    private long lastUsed;
    private Context mContext;
    private boolean stop = false;

    private OnTimeOut onTimeOut;

    public Waiter(Context context, long periodMiliSecond) {
        period = periodMiliSecond;
        stop = false;
        mContext = context;
        // The context must implement OnTimeOut, or this cast throws ClassCastException when the
        // Waiter is constructed.
        onTimeOut = ((OnTimeOut) context);
    }

    public void run() {
        touch();
        Log.d("Value of stop", String.valueOf(stop));
        while (true) {
            long currentTime = System.currentTimeMillis();
            // Idle time is taken before the one-second sleep, so a timeout is seen up to about a
            // second late.
            long idleTime = currentTime - lastUsed;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ioe) {
                // An interrupt only cuts the sleep short; the loop carries on.
                Log.d(TAG, "Waiter interrupted!");
            }
            Log.d("USER_SESSION", "idle=" + idleTime + "---------------period=" + period);

            // Strictly greater, so with period 5000 an idle time of exactly 5000 ms does not time
            // out yet.
            if (idleTime > period) {
                onTimeOut.setOnTimeOut();
                Log.d("USER_SESSION", "Session Out");
                stopThread();
            }
            if (stop == true)
                break;
        }
        Log.d(TAG, "Finishing Waiter thread");
    }

    public interface OnTimeOut {
        void setOnTimeOut();
    }

    synchronized public void touch() {
        lastUsed = System.currentTimeMillis();
    }

    synchronized public void forceInterrupt() {
        interrupt();
    }

    synchronized public void setPeriod(long periodMiliSecond) {
        period = periodMiliSecond;
    }

    synchronized public void stopThread() {
        stop = true;
    }

    synchronized public void startThread() {
        stop = false;
    }

    synchronized public void closeThread() {
        stopThread();
    }
}
