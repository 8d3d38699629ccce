package com.beldero.hear.lib.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Sleeps the calling thread for ms milliseconds. */
    public static void delay(long ms) {
        SystemClock.sleep(ms);
    }

    /** True once limit milliseconds have passed since start, both on the elapsedRealtime clock. */
    public static boolean isOverflow(long start, int limit) {
        return SystemClock.elapsedRealtime() - start >= limit;
    }

    /** The time stamp in milliseconds as local date and time. */
    public static String getLocaleTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timestamp));
    }
}
