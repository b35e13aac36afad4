/*
 * A time unit that converts an amount of itself to nanoseconds.
 */
package nut.java.portable.lib.common.time;

public interface _ITemporalUnit {
    long toNanos(long amount);
}
