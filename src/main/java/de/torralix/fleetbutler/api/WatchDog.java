package de.torralix.fleetbutler.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer for an action over Bluetooth: started with the action, cancelled when it succeeds. If it
 * runs out first, onReset is called on the main thread, where the caller falls back to the remote
 * way or gives up.
 */
public abstract class WatchDog {

    private final int mTimeout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsRunning = false;

    private final Runnable mFireRunnable = new Runnable() {
        @Override
        public void run() {
            mIsRunning = false;
            onReset();
        }
    };

    /**
     * @param timeout milliseconds from start until onReset
     */
    public WatchDog(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Starts the timer; a running one starts over.
     */
    public void start() {
        mHandler.removeCallbacks(mFireRunnable);
        mIsRunning = true;
        mHandler.postDelayed(mFireRunnable, mTimeout);
    }

    public void cancel() {
        mHandler.removeCallbacks(mFireRunnable);
        mIsRunning = false;
    }

    /**
     * Fires now instead of at the timeout.
     */
    public void onFireReset() {
        cancel();
        onReset();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public abstract void onReset();
}
