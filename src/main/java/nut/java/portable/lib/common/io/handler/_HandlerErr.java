/*
 * Writes one line to standard error.
 */
package nut.java.portable.lib.common.io.handler;

public final class _HandlerErr {
    public static void writeln(String line) {
        System.err.println(line);
    }
}
