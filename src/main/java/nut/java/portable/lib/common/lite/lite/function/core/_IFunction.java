/*
 * Function from one argument to a result, applied by doProcess.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

@FunctionalInterface
public interface _IFunction<T, R> {
    R doProcess(T t);
}
