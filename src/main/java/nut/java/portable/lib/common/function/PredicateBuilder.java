/*
 * Builds a predicate that holds only for null values.
 */
package nut.java.portable.lib.common.function;

import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;

public final class PredicateBuilder {
    public static <T> _IPredicate<T> isNull() {
        return value -> value == null;
    }
}
