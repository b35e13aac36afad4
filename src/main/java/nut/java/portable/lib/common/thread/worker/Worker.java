/*
 * Runs tasks on the thread that calls run, spinning over a chain that takes a task, times and
 * executes it, and otherwise parks until unparked or closed. Idle and busy transitions fire the
 * resuming and suspending events once per change, before and after events wrap each task, and the
 * expired event fires when the loop ends for any reason. Run count and timings live in atomics, so
 * other threads can read them while the worker runs.
 */
package nut.java.portable.lib.common.thread.worker;

import nut.java.portable.lib.common.core._I;
import nut.java.portable.lib.common.core._IParkAble;
import nut.java.portable.lib.common.core._ISpinInstruction;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.function.PredicateBuilder;
import nut.java.portable.lib.common.function.SpinInstructions;
import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.handler._HandlerSystem;
import nut.java.portable.lib.common.io.handler._HandlerErr;
import nut.java.portable.lib.common.lite.lite.function.core._IAutoCloseable;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.thread.core.NutThread;
import nut.java.portable.lib.common.util.atomic.NutAtomicBoolean;
import nut.java.portable.lib.common.util.atomic.NutAtomicLong;
import nut.java.portable.lib.common.util.atomic.NutAtomicReference;
import nut.java.portable.reflect.common.AccessPoint;

public class Worker extends _Object
        implements _IParkAble, _IRunnable, _IAutoCloseable {
    private final _IEvent onResumingEvent;
    private final _IEvent onBeforeRunningEvent;
    private final _IEvent onAfterRunningEvent;
    private final _IEvent onSuspendingEvent;
    private final _IEvent onExpiredEvent;
    /**
     * Idle limit in nanoseconds, compared in run against the time since the last task started, not
     * since it ended.
     */
    private final long maxIdleNanos;
    /**
     * Starts true, so the first task fires onResumingEvent.
     */
    private final NutAtomicBoolean idle;
    private final NutAtomicBoolean expired;
    private final NutAtomicLong runs;
    private final NutAtomicLong lastNanos;
    private final NutAtomicLong totalNanos;
    /**
     * Null until run starts on a thread.
     */
    private final NutAtomicReference<NutThread> thread;
    /**
     * Single hand-off slot; pollTarget empties it, so each value set here is taken at most once.
     */
    private final NutAtomicReference<_IRunnable> target;

    public Worker(_IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent, _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent, long maxIdleNanos) {
        this.onResumingEvent = onResumingEvent;
        this.onBeforeRunningEvent = onBeforeRunningEvent;
        this.onAfterRunningEvent = onAfterRunningEvent;
        this.onSuspendingEvent = onSuspendingEvent;
        this.onExpiredEvent = onExpiredEvent;
        this.maxIdleNanos = maxIdleNanos;
        this.idle = new NutAtomicBoolean(true);
        this.expired = new NutAtomicBoolean();
        this.runs = new NutAtomicLong();
        this.lastNanos = new NutAtomicLong();
        this.totalNanos = new NutAtomicLong();
        this.thread = new NutAtomicReference<>(null);
        this.target = new NutAtomicReference<>(target);
    }

    /**
     * Every event is passed to _Handler.idle and the idle limit is one minute.
     */
    public Worker(_IRunnable target) {
        this(target,
                worker -> _Handler.idle(worker),
                worker -> _Handler.idle(worker),
                worker -> _Handler.idle(worker),
                worker -> _Handler.idle(worker),
                worker -> _Handler.idle(worker),
                _HandlerSystem.minutesToNanos(1L));
    }

    public boolean isExpired() {
        return expired.get();
    }

    public boolean isIdle() {
        return idle.get();
    }

    public NutThread thread() {
        return thread.get();
    }

    public long runs() {
        return runs.get();
    }

    public long lastNanos() {
        return lastNanos.get();
    }

    public long totalNanos() {
        return totalNanos.get();
    }

    public long averageNanos() {
        // With no runs it returns 0 instead of dividing by zero; otherwise integer division, so 10
        // ns over 3 runs gives 3.
        if (runs() == 0) {
            return 0;
        }
        return totalNanos() / runs();
    }

    /**
     * Replaces any target not yet taken and unparks the worker thread so the parked loop can poll
     * it; run must already have recorded that thread.
     */
    public void addTarget(_IRunnable target) {
        this.target.set(target);
        thread.get().unpark();
    }

    @Override
    public void close() {
        expired.set(true);
    }

    @Override
    public void run() {
        // Start of the idle clock, moved to each task's start time by executing.
        final NutAtomicLong currentNanos = new NutAtomicLong(_HandlerSystem.nanoTime());
        final _ISpinInstruction instruction = spinning(
                SpinInstructions.spinningIf(this::pollTarget, PredicateBuilder.isNull()),
                executing(currentNanos),
                SpinInstructions.parkingIf(
                        preParking(),
                        parking(),
                        this::pollTarget,
                        PredicateBuilder.isNull()
                ),
                executing(currentNanos)
        );
        // With a one-second limit, a task that starts at t and runs 1.2 s ends the loop right
        // after it returns, because elapsed time is counted from its start.
        try {
            thread.set(NutThread.current());
            // Keep running until closed or idle for longer than maxIdleNanos
            do {
                instruction.trySpin(null);
            } while (expired.isFalse() && maxIdleNanos > _HandlerSystem.nanoTime() - currentNanos.get());
        } catch (Exception e) {
            _HandlerErr.writeln(e.getMessage());
            throw e;
        } finally {
            expired.set(true);
            onExpiredEvent.fire(this);
        }
    }

    protected _IRunnable pollTarget() {
        return target.getAndSet(null);
    }

    protected _ISpinInstruction executing(NutAtomicLong currentNanos) {
        // Null means nothing was polled and the chain continues; a task that throws skips the
        // timing updates and the after event and escapes to run, which ends the worker.
        return prev -> {
            if (prev == null) {
                return _ISpinInstruction.Outcome.EMPTY_CONTINUE;
            }
            if (idle.compareAndSet(true, false)) {
                onResumingEvent.fire(this);
            }
            currentNanos.set(_HandlerSystem.nanoTime());
            onBeforeRunningEvent.fire(this);
            ((_IRunnable) prev).run();
            // lastNanos covers this run only; totalNanos and runs feed averageNanos.
            lastNanos.set(_HandlerSystem.nanoTime() - currentNanos.get());
            totalNanos.addAndGet(lastNanos.get());
            runs.incrementAndGet();
            onAfterRunningEvent.fire(this);
            return _ISpinInstruction.Outcome.EMPTY_EXIT;
        };
    }

    /**
     * Fires onSuspendingEvent only on the busy-to-idle change, so repeated parks while idle fire
     * nothing.
     */
    protected _ISpinInstruction preParking() {
        return prev -> {
            if (idle.compareAndSet(false, true)) {
                onSuspendingEvent.fire(this);
            }
            return _ISpinInstruction.Outcome.EMPTY_CONTINUE;
        };
    }

    /**
     * Exits the park step once close has set expired; otherwise it asks the chain to continue.
     */
    protected _ISpinInstruction parking() {
        return prev -> {
            if (expired.get()) {
                return _ISpinInstruction.Outcome.EMPTY_EXIT;
            }
            return _ISpinInstruction.Outcome.EMPTY_CONTINUE;
        };
    }

    @FunctionalInterface
    public interface _IEvent extends _I {
        void fire(@AccessPoint Worker worker);
    }
}
