/*
 * Builds runtime exceptions through constructor references passed in, with no cause, with a given
 * cause, or with a message.
 */
package nut.java.portable.lib.common.handler;

import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;

public final class _HandlerException {
    public static RuntimeException newInstance(_ISupplier<? extends RuntimeException> constructor) {
        // Only builds the exception; throwing it is left to the caller.
        return constructor.doProcess();
    }

    public static RuntimeException newInstance(_IFunction<Throwable, ? extends RuntimeException> constructor, Throwable cause) {
        return constructor.doProcess(cause);
    }

    // The option is the exception's message.
    public static RuntimeException newOptionInstance(_IFunction<String, ? extends RuntimeException> constructor, String option) {
        return constructor.doProcess(option);
    }
}
