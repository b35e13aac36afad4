/*
 * Unchecked generic cast; a mismatch surfaces only where the result is used.
 */
package nut.java.portable.lib.common.handler;

public final class _HandlerObject {
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value) {
        return (T) value;
    }
}
