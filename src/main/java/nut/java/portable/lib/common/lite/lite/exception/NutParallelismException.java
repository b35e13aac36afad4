/*
 * Unchecked exception for failed parallel work, carrying either a message or a cause.
 */
package nut.java.portable.lib.common.lite.lite.exception;

public class NutParallelismException extends RuntimeException {
    public NutParallelismException(String message) {
        super(message);
    }

    public NutParallelismException(Throwable cause) {
        super(cause);
    }
}
