/*
 * Timestamp held as nanoseconds since the epoch.
 */
package nut.java.portable.lib.common.time;

import java.time.Instant;

public final class LocalDateTime {
    final long epochNanos;

    private LocalDateTime(long epochNanos) {
        this.epochNanos = epochNanos;
    }

    // Reads the wall clock finer than a millisecond.
    public static LocalDateTime now() {
        Instant now = Instant.now();
        // Seconds are scaled to nanoseconds and the fraction added, so 3 s and 5 ns give
        // 3,000,000,005.
        return new LocalDateTime(now.getEpochSecond() * 1_000_000_000L + now.getNano());
    }
}
