/*
 * AtomicBoolean with an isFalse shorthand; the no-argument constructor starts it false.
 */
package nut.java.portable.lib.common.util.atomic;

import java.util.concurrent.atomic.AtomicBoolean;

public class NutAtomicBoolean extends AtomicBoolean {
    public NutAtomicBoolean() {
    }

    public NutAtomicBoolean(boolean value) {
        super(value);
    }

    public boolean isFalse() {
        return !get();
    }
}
