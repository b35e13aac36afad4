/*
 * Runs a computation inline, on a pool, or as a forked child that a parent joins. State is one int
 * of bit flags. Completion sets DONE on the task itself, while failures are recorded on the root
 * task, so checkState on any task sharing that root rethrows them. A forked task goes onto the
 * calling thread's working dequeue or to the pool, and join executes queued work from the working
 * and common dequeues until the root says to stop. The timed get raises SIGNAL so that run keeps
 * notifying the waiter.
 */
package nut.java.portable.lib.common.thread.task;

import nut.java.portable.lib.common.core._ISpinInstruction;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.function.PredicateBuilder;
import nut.java.portable.lib.common.function.SpinInstructions;
import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.lite.lite.exception.NutParallelismException;
import nut.java.portable.lib.common.lite.lite.exception.NutTimeoutException;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.thread.core._IForkJoinPool;
import nut.java.portable.lib.common.thread.core._IForkJoinTask;
import nut.java.portable.lib.common.thread.handler._HandlerNutThread;
import nut.java.portable.lib.common.time.Duration;
import nut.java.portable.lib.common.time.LocalDateTime;
import nut.java.portable.lib.common.time._ITemporalUnit;
import nut.java.portable.lib.common.util.collection.core._IDequeue;

public abstract class CommonForkJoinTask<T> extends _Object
        implements _IForkJoinTask<T> {
    /**
     * Bit flags combined with OR in state; for example DONE | SIGNAL is 9, a finished task whose
     * timed waiter has not yet cleared its signal.
     */
    protected static final int DONE = 1;
    protected static final int ABNORMAL = 2;
    protected static final int THROWN = 4;
    protected static final int SIGNAL = 8;

    private int state;
    /**
     * Assigned only when compute returns normally; if compute throws, it keeps its previous value,
     * which is null at first.
     */
    private T rawResult;
    private _IForkJoinPool inForkJoinPool;
    private _IDequeue<_IRunnable> workingDequeue;
    private _IDequeue<_IRunnable> commonDequeue;
    private Throwable thrownException;
    private _IForkJoinTask<T> parent;

    @Override
    public T get() {
        run();
        checkState();
        return rawResult();
    }

    @Override
    public T get(long timeout, _ITemporalUnit unit) {
        Duration duration = Duration.of(timeout, unit);
        LocalDateTime then = LocalDateTime.now();
        // SIGNAL makes run() notify this waiter once the task is done
        synchronized (this) {
            setState(getState() | SIGNAL);
        }
        inForkJoinPool().execute(this);
        waitNut(duration.toMillis());
        // Cleared after the wait because run keeps calling notifyNut for as long as this flag
        // stays set.
        synchronized (this) {
            setState(getState() & ~SIGNAL);
        }

        // Only a task that is not done times out: elapsed wall time past the requested duration.
        if (!isDone() && duration.compareTo(Duration.between(then, LocalDateTime.now())) < 0) {
            throw _HandlerException.newInstance(NutTimeoutException::new);
        }

        checkState();
        return rawResult();
    }

    @Override
    public Throwable getThrownException() {
        return thrownException;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void setThrownException(Throwable thrownException) {
        this.thrownException = thrownException;
    }

    @Override
    public boolean isDone() {
        return (getState() & DONE) != 0;
    }

    @Override
    public boolean isSignal() {
        return (getState() & SIGNAL) != 0;
    }

    @Override
    public boolean isThrown() {
        return (getState() & THROWN) != 0;
    }

    @Override
    public boolean isAbnormal() {
        return (getState() & ABNORMAL) != 0;
    }

    @Override
    public _IForkJoinTask<T> parent() {
        return parent;
    }

    @Override
    public _IForkJoinTask<T> bind(_IForkJoinTask<T> parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public _IForkJoinTask<T> fork(_IForkJoinTask<T> parent) {
        // Bound first: another thread may run the task as soon as it is queued.
        bind(parent);
        // On a pool thread with eager submission the task lands on that thread's working dequeue,
        // where tryPoll during a join can take it back; otherwise the pool executes it.
        if (isInForkJoinPool() && inForkJoinPool().eagerSubmit()) {
            workingDequeue().add(this);
        } else {
            inForkJoinPool().execute(this);
        }
        return this;
    }

    @Override
    public T join() {
        final _IForkJoinTask<T> root = root();
        // Help with queued tasks while waiting; park with compensation when nothing is left to run
        final _ISpinInstruction instruction = spinning(
                SpinInstructions.spinningIf(this::tryPoll, PredicateBuilder.isNull()),
                SpinInstructions.executing(true),
                SpinInstructions.parkingIf(
                        SpinInstructions.exitingIf(() -> shouldExit(root)),
                        awaitDone(root),
                        this::tryPoll,
                        PredicateBuilder.isNull()
                ),
                SpinInstructions.executing(true)
        );
        while (shouldContinue(root)) {
            instruction.trySpin(null);
        }
        checkState();
        return rawResult();
    }

    @Override
    public _IRunnable tryPoll() {
        _IDequeue<_IRunnable> queue;
        final _IRunnable target;
        if ((queue = workingDequeue()) != null && (target = queue.pop()) != null) {
            return target;
        }
        final _IRunnable commonTarget;
        if ((queue = commonDequeue()) != null && (commonTarget = queue.poll()) != null) {
            return commonTarget;
        }
        return null;
    }

    @Override
    public T rawResult() {
        return rawResult;
    }

    @Override
    public void run() {
        try {
            rawResult = compute();
        } catch (NutParallelismException e) {
            _Handler.idle();
        } catch (Throwable e) {
            // Any other failure is stored on the root before its THROWN flag is raised, so
            // checkState in every task with that root rethrows it wrapped in
            // NutParallelismException.
            root().setThrownException(e);
            synchronized (root()) {
                root().setState(root().getState() | THROWN);
            }
        }
        synchronized (this) {
            setState(getState() | DONE);
        }
        // Keeps notifying until the timed get clears SIGNAL, so a waiter that had not started
        // waiting when the task finished is still woken.
        while (isSignal()) {
            notifyNut();
        }
    }

    @Override
    public boolean isInForkJoinPool() {
        return _HandlerNutThread.isInForkJoinPool();
    }

    @Override
    public _IForkJoinPool inForkJoinPool() {
        if (inForkJoinPool == null) {
            inForkJoinPool = _HandlerNutThread.inForkJoinPool();
        }
        return inForkJoinPool;
    }

    /**
     * The task's work; its return value becomes rawResult, and anything it throws is routed to the
     * root by run.
     */
    protected abstract T compute();

    /**
     * Looks only at the root, so a failure anywhere under that root surfaces here; THROWN takes
     * precedence over ABNORMAL when both are set.
     */
    protected void checkState() {
        if (root().isThrown()) {
            throw _HandlerException.newInstance(NutParallelismException::new,
                    root().getThrownException());
        } else if (root().isAbnormal()) {
            throw _HandlerException.newOptionInstance(NutParallelismException::new,
                    "task.state");
        }
    }

    protected _IDequeue<_IRunnable> workingDequeue() {
        if (workingDequeue == null) {
            workingDequeue = _HandlerNutThread.workingDequeue();
        }
        return workingDequeue;
    }

    protected _IDequeue<_IRunnable> commonDequeue() {
        if (commonDequeue == null) {
            commonDequeue = _HandlerNutThread.commonDequeue();
        }
        return commonDequeue;
    }

    /**
     * Park step for join: each pass asks the pool to compensate for the blocked thread and exits
     * once shouldExit(root) holds; close undoes the compensation, so the two stay paired.
     */
    protected _ISpinInstruction awaitDone(_IForkJoinTask<T> root) {
        return new _ISpinInstruction() {
            @Override
            public Outcome trySpin(Object prev) {
                inForkJoinPool().tryCompensate();
                if (shouldExit(root)) {
                    return Outcome.ofExit(prev);
                }
                return Outcome.ofContinue(prev);
            }

            @Override
            public void close() {
                inForkJoinPool().uncompensate();
            }
        };
    }
}
