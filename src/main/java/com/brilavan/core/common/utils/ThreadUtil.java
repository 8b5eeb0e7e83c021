/*
 * Posts tasks to the main thread through a new Handler on each call.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    /** Runs the task on the main thread after the delay in milliseconds. */
    public static void postDelayed(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
