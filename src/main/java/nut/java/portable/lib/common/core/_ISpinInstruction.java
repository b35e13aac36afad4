/*
 * Defines one step of a spin loop and the Outcome it returns: a value for the next step plus an
 * exit flag.
 */
package nut.java.portable.lib.common.core;

/**
 * One step of a spin loop: takes the previous step's value and says whether the pass goes on.
 */
@FunctionalInterface
public interface _ISpinInstruction {
    Outcome trySpin(Object prev);

    /**
     * parkingIf calls this after every use of its parking step; by default it does nothing.
     */
    default void close() {
    }

    final class Outcome {
        /**
         * Shared outcomes with no value, for steps that pass nothing on.
         */
        public static final Outcome EMPTY_CONTINUE = new Outcome(null, false);
        public static final Outcome EMPTY_EXIT = new Outcome(null, true);

        private final Object value;
        private final boolean exit;

        private Outcome(Object value, boolean exit) {
            this.value = value;
            this.exit = exit;
        }

        public static Outcome ofContinue(Object value) {
            return new Outcome(value, false);
        }

        public static Outcome ofExit(Object value) {
            return new Outcome(value, true);
        }

        public Object value() {
            return value;
        }

        public boolean isExit() {
            return exit;
        }
    }
}
