/*
 * Boolean test of one value, applied by test.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

@FunctionalInterface
public interface _IPredicate<T> {
    boolean test(T t);
}
