/*
 * Wraps the monotonic nanosecond clock and conversions of seconds or minutes to nanoseconds.
 */
package nut.java.portable.lib.common.handler;

import java.util.concurrent.TimeUnit;

public final class _HandlerSystem {
    /**
     * Only differences between readings are meaningful.
     */
    public static long nanoTime() {
        return System.nanoTime();
    }

    public static long secondsToNanos(long seconds) {
        return TimeUnit.SECONDS.toNanos(seconds);
    }

    public static long minutesToNanos(long minutes) {
        return TimeUnit.MINUTES.toNanos(minutes);
    }
}
