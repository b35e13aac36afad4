/*
 * AtomicReference subclass that must be given a starting value.
 */
package nut.java.portable.lib.common.util.atomic;

import java.util.concurrent.atomic.AtomicReference;

public class NutAtomicReference<V> extends AtomicReference<V> {
    public NutAtomicReference(V value) {
        super(value);
    }
}
