package nut.java.portable.lib.common.handler;

public final class _Handler {
    // Deliberate no-ops: a default event, or a branch that has nothing to do.
    public static void idle() {
    }

    /**
     * The one-argument no-op can stand in for one-argument callbacks such as worker events.
     */
    public static void idle(Object ignored) {
    }
}
