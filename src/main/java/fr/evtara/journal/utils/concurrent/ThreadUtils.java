/*
 * Runs work on the Android main thread through one Handler on the main Looper, and makes thread
 * factories with numbered names.
 */
package fr.evtara.journal.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {
    /**
     * Static, so every instance posts to the same main-thread queue; removeCallbacks only finds
     * runnables posted through this handler.
     */
    private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils() {}

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runOnUiThread(Runnable r) {
        // On the main thread r runs at once, before this returns; elsewhere it is queued and runs
        // later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            _uiHandler.post(r);
        }
    }

    /**
     * Posts r on the UI thread, after delay if positive, optionally removing pending posts of r first.
     */
    public void postOnUiThread(Runnable r, long delay, boolean cancelPrevious) {
        if (cancelPrevious) {
            // Removes every pending post of this same Runnable object from the handler, but not
            // ones posted through a View.
            _uiHandler.removeCallbacks(r);
        }
        if (delay > 0) {
            _uiHandler.postDelayed(r, delay);
        } else {
            _uiHandler.post(r);
        }
    }

    public void post(View v, Runnable r) {
        v.post(r);
    }

    public void removeUiThreadRunnable(Runnable r) {
        _uiHandler.removeCallbacks(r);
    }

    public static ThreadFactory getNamedThreadFactory(final String name) {
        return new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread ret = Executors.defaultThreadFactory().newThread(r);
                // Each factory keeps its own counter, so the name Pool yields Pool-Thread-0, then
                // Pool-Thread-1.
                ret.setName(name + "-Thread-" + count++);
                return ret;
            }
        };
    }
}
