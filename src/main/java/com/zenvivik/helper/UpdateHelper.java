/*
 * Drives periodic refreshes for a shared, static set of listeners. add and remove edit the set
 * under its own lock. start launches one background loop that sleeps updateTime milliseconds and
 * then posts a REFRESH message, and the handler calls onUpdate on each listener. stop clears the
 * set and ends the loop, and a repeated start first ends the running loop. mLocker serializes
 * start and stop, and the exit flag tells both the loop and the handler to quit.
 */
package com.zenvivik.helper;

import android.os.Handler;
import android.os.Message;

import com.zenvivik.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class UpdateHelper {

    /**
     * Default period between refresh ticks, in milliseconds, as passed to Thread.sleep.
     */
    public static final long DEFAULT_UPDATE_TIME = 300;
    private static final int REFRESH = 0x333;
    static final String TAG = UpdateHelper.class.getSimpleName();
    private static long updateTime = DEFAULT_UPDATE_TIME;
    private static volatile Thread thread;
    private static final List<Object> views = new ArrayList<Object>();

    public interface onUpdateListener {
        public void onUpdate();
    }

    /**
     * Returns false for null or for anything not implementing onUpdateListener. Adding a listener
     * already present leaves the list unchanged but still returns true, so each listener is called
     * once per tick.
     */
    public static boolean add(Object val) {
        if (val == null || !(val instanceof onUpdateListener)) {
            return false;
        }

        synchronized (views) {
            if (!views.contains(val)) {
                views.add(val);
            }

            return true;
        }
    }

    public static void remove(Object val) {
        synchronized (views) {
            if (views.contains(val)) {
                views.remove(val);
            }
        }
    }

    public static void setUpdateTime(long mils) {
        // Negative values are ignored. Zero is accepted and makes the loop post refreshes with no
        // pause, and the loop reads the new period at its next sleep.
        if (mils >= 0) {
            updateTime = mils;
        }
    }

    private final static Object mLocker = new Object();
    private static volatile boolean exit = false;

    public static void start() {
        synchronized (mLocker) {
            if (thread != null && thread.isAlive()) {
                try {
                    exit = true;
                    // Waits at most one period, 300 ms by default, so the old loop may outlive
                    // this wait.
                    thread.join(updateTime);
                } catch (InterruptedException e) {

                } finally {
                    thread = null;
                }
            }

            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // A loop that a later start() has replaced ends too, even if it slept through
                    // that start()'s wait and the exit flag was reset meanwhile.
                    while (!exit && thread == Thread.currentThread()) {
                        try {
                            Thread.sleep(updateTime);
                            // Dropping a still-pending REFRESH first means a slow receiving thread
                            // gets at most one queued refresh instead of a backlog.
                            handler.removeMessages(REFRESH);
                            handler.sendEmptyMessage(REFRESH);
                        } catch (Exception ex) {
                            LogUtils.e(TAG, "start:" + ex.toString());
                        }
                    }
                }
            });

            // exit is reset before the loop starts, so the new loop cannot see a stale true and end at once.
            exit = false;
            thread.start();
        }
    }

    public static void stop() {
        // The handler holds the same lock while dispatching, so clearing waits for a pass in
        // progress to finish.
        synchronized (views) {
            views.clear();
        }
        // thread is not reset here; start checks isAlive, so a stopped loop is simply replaced.
        if (thread != null) {
            synchronized (mLocker) {
                exit = true;
                if (thread != null) {
                    try {
                        thread.join(updateTime);
                    } catch (Exception ex) {
                        LogUtils.e(TAG, "stop:" + ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, this Handler uses the Looper of the thread that
     * first initializes the class, so onUpdate runs there and not on the loop thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH:
                synchronized (views) {
                    for (Object obj : views) {
                        // Checking exit before each listener ends the pass early once start or
                        // stop has asked the loop to quit.
                        if (obj == null || exit) {
                            break;
                        }
                        onUpdateListener listener = (onUpdateListener) obj;
                        if (listener != null) {
                            listener.onUpdate();
                        }
                    }
                }
                break;
            }
        }

    };
}
