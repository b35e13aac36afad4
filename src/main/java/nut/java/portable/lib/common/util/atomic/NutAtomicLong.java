/*
 * AtomicLong subclass adding only its two constructors; the default starts at zero.
 */
package nut.java.portable.lib.common.util.atomic;

import java.util.concurrent.atomic.AtomicLong;

public class NutAtomicLong extends AtomicLong {
    public NutAtomicLong() {
    }

    public NutAtomicLong(long value) {
        super(value);
    }
}
