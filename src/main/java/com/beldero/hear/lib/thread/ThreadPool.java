/*
 * Tells whether the caller runs on the main thread by comparing Loopers.
 */
package com.beldero.hear.lib.thread;

import android.os.Looper;

/**
 * Thread helpers.
 */
public final class ThreadPool {

    private ThreadPool() {
    }

    public static boolean isRunningOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
