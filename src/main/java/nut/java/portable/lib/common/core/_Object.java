/*
 * Base class offering subclasses chained spin steps and a timed wait and wake on the object's own
 * monitor.
 */
package nut.java.portable.lib.common.core;

public class _Object {
    /**
     * Runs the instructions in order, each taking the value of the one before, until one exits.
     */
    protected _ISpinInstruction spinning(_ISpinInstruction... instructions) {
        return prev -> {
            // With no instructions the chain returns a continue outcome carrying prev itself.
            _ISpinInstruction.Outcome outcome = _ISpinInstruction.Outcome.ofContinue(prev);
            for (_ISpinInstruction instruction : instructions) {
                outcome = instruction.trySpin(outcome.value());
                if (outcome.isExit()) {
                    break;
                }
            }
            return outcome;
        };
    }

    protected void waitNut(long millis) {
        synchronized (this) {
            try {
                wait(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching cleared, so callers still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    protected void notifyNut() {
        synchronized (this) {
            notifyAll();
        }
    }
}
