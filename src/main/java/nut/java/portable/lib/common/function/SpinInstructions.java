/*
 * Factory for spin steps that a caller chains: busy-spinning on a supplier, running a task handed
 * along as the value, exiting on a condition, and parking briefly. Each returns a lambda that
 * reads prev and returns an Outcome whose value feeds the next step.
 */
package nut.java.portable.lib.common.function;

import java.util.concurrent.locks.LockSupport;
import nut.java.portable.lib.common.core._ISpinInstruction;
import nut.java.portable.lib.common.core._ISpinInstruction.Outcome;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;

public final class SpinInstructions {
    /**
     * Caps one pass at 64 spins; the value is handed on even if the predicate still holds.
     */
    private static final int SPINS = 64;
    // One park is bounded so that the caller's loop re-checks its exit conditions between parks.
    private static final long PARK_NANOS = 1_000_000L;

    public static <T> _ISpinInstruction spinningIf(_ISupplier<T> supplier, _IPredicate<? super T> predicate) {
        return prev -> {
            T value = supplier.doProcess();
            for (int i = 0; i < SPINS && predicate.test(value); i++) {
                Thread.onSpinWait();
                value = supplier.doProcess();
            }
            return Outcome.ofContinue(value);
        };
    }

    public static _ISpinInstruction executing(boolean exit) {
        return prev -> {
            // A null value means no task was found, so the chain goes on without running anything.
            if (prev == null) {
                return Outcome.EMPTY_CONTINUE;
            }
            ((_IRunnable) prev).run();
            return exit ? Outcome.EMPTY_EXIT : Outcome.EMPTY_CONTINUE;
        };
    }

    public static _ISpinInstruction exitingIf(_ISupplier<Boolean> condition) {
        return prev -> condition.doProcess() ? Outcome.ofExit(prev) : Outcome.ofContinue(prev);
    }

    /**
     * Parks once if the predicate holds for prev; parking is closed after every trySpin of it.
     */
    public static <T> _ISpinInstruction parkingIf(_ISpinInstruction preParking, _ISpinInstruction parking, _ISupplier<T> supplier, _IPredicate<? super T> predicate) {
        return prev -> {
            // If the pre-parking step exits, parking is never tried and so is not closed.
            Outcome outcome = preParking.trySpin(prev);
            if (outcome.isExit()) {
                return outcome;
            }
            try {
                outcome = parking.trySpin(outcome.value());
                if (outcome.isExit()) {
                    return outcome;
                }
                if (predicate.test(_HandlerObject.cast(outcome.value()))) {
                    // Parks at most 1 ms and may return earlier on unpark.
                    LockSupport.parkNanos(PARK_NANOS);
                }
            } finally {
                parking.close();
            }
            // The value handed on is read fresh from the supplier after any park, not the parking
            // step's value.
            return Outcome.ofContinue(supplier.doProcess());
        };
    }
}
