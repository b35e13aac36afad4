/*
 * Time units that convert an amount to nanoseconds through the matching TimeUnit, which saturates
 * on overflow.
 */
package nut.java.portable.lib.common.time;

import java.util.concurrent.TimeUnit;

public enum ChronoUnit implements _ITemporalUnit {
    MILLIS(TimeUnit.MILLISECONDS),
    SECONDS(TimeUnit.SECONDS);

    private final TimeUnit unit;

    ChronoUnit(TimeUnit unit) {
        this.unit = unit;
    }

    @Override
    public long toNanos(long amount) {
        return unit.toNanos(amount);
    }
}
