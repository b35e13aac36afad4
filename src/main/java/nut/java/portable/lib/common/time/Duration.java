/*
 * Immutable span held in nanoseconds, built from an amount and unit or from two timestamps, and
 * ordered by length.
 */
package nut.java.portable.lib.common.time;

import java.util.concurrent.TimeUnit;

public final class Duration implements Comparable<Duration> {
    private final long nanos;

    private Duration(long nanos) {
        this.nanos = nanos;
    }

    public static Duration of(long amount, _ITemporalUnit unit) {
        return new Duration(unit.toNanos(amount));
    }

    public static Duration between(LocalDateTime start, LocalDateTime end) {
        // Negative when end precedes start.
        return new Duration(end.epochNanos - start.epochNanos);
    }

    public long toMillis() {
        // Truncates: 1,999,999 ns gives 1 ms.
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    @Override
    public int compareTo(Duration other) {
        return Long.compare(nanos, other.nanos);
    }
}
