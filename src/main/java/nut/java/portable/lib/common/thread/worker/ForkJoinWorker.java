/*
 * Worker that draws tasks from its own synchronized dequeue, then a shared common dequeue, then a
 * supplier, rather than from the base class's single target slot. Each instance carries a term
 * option bit and an idle limit chosen by a factory method, and the base run loop uses that limit
 * to decide when the worker leaves.
 */
package nut.java.portable.lib.common.thread.worker;

import nut.java.portable.lib.common.handler._HandlerSystem;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.util.collection.core._IDequeue;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;

public class ForkJoinWorker extends Worker {
    /**
     * Option bits; every factory ORs its term bit with ANY, so shortTerm gets SHORT_TERM | ANY =
     * 9.
     */
    public static final int ANY = 1;
    public static final int LONG_TERM = 1 << 1;
    public static final int MID_TERM = 1 << 2;
    public static final int SHORT_TERM = 1 << 3;

    private final int option;
    /**
     * Last resort in pollTarget; whatever it returns, null included, is the result.
     */
    private final _ISupplier<_IRunnable> tryRemoveSupplier;
    private final _IDequeue<_IRunnable> dequeue;
    private final _IDequeue<_IRunnable> commonDequeue;

    /**
     * The initial target is queued on the worker's own dequeue instead of being passed to Worker,
     * and the given dequeue is wrapped by the collection factory's synchronized dequeue before
     * use.
     */
    protected ForkJoinWorker(_ISupplier<_IRunnable> tryRemoveSupplier, _IDequeue<_IRunnable> commonDequeue, _IDequeue<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent, _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent, int option, long keepAliveTime) {
        super(null, onResumingEvent, onBeforeRunningEvent, onAfterRunningEvent, onSuspendingEvent, onExpiredEvent, keepAliveTime);
        this.option = option;
        this.tryRemoveSupplier = tryRemoveSupplier;
        this.commonDequeue = commonDequeue;
        this.dequeue = _HandlerCollection.factory().newSynchronizedDequeue(dequeue);
        if (target != null) {
            this.dequeue.add(target);
        }
    }

    /**
     * Idle limit 0: the base loop test 0 > elapsed is false, so the worker makes one spin pass and
     * then expires.
     */
    public static ForkJoinWorker shortTerm(_ISupplier<_IRunnable> tryRemoveSupplier, _IDequeue<_IRunnable> commonDequeue, _IDequeue<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent, _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent) {
        return new ForkJoinWorker(tryRemoveSupplier, commonDequeue, dequeue, target, onResumingEvent, onBeforeRunningEvent, onAfterRunningEvent, onSuspendingEvent, onExpiredEvent, SHORT_TERM | ANY, 0L);
    }

    /**
     * One-second idle limit, counted from the start of the last task run.
     */
    public static ForkJoinWorker midTerm(_ISupplier<_IRunnable> tryRemoveSupplier, _IDequeue<_IRunnable> commonDequeue, _IDequeue<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent, _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent) {
        return new ForkJoinWorker(tryRemoveSupplier, commonDequeue, dequeue, target, onResumingEvent, onBeforeRunningEvent, onAfterRunningEvent, onSuspendingEvent, onExpiredEvent, MID_TERM | ANY, _HandlerSystem.secondsToNanos(1L));
    }

    /**
     * One-minute idle limit, the same as the plain Worker constructor's default.
     */
    public static ForkJoinWorker longTerm(_ISupplier<_IRunnable> tryRemoveSupplier, _IDequeue<_IRunnable> commonDequeue, _IDequeue<_IRunnable> dequeue, _IRunnable target, _IEvent onResumingEvent, _IEvent onBeforeRunningEvent, _IEvent onAfterRunningEvent, _IEvent onSuspendingEvent, _IEvent onExpiredEvent) {
        return new ForkJoinWorker(tryRemoveSupplier, commonDequeue, dequeue, target, onResumingEvent, onBeforeRunningEvent, onAfterRunningEvent, onSuspendingEvent, onExpiredEvent, LONG_TERM | ANY, _HandlerSystem.minutesToNanos(1L));
    }

    public int dequeueSize() {
        return dequeue.size();
    }

    public boolean isLongTerm() {
        return (option & LONG_TERM) != 0;
    }

    public boolean isMidTerm() {
        return (option & MID_TERM) != 0;
    }

    public boolean isShortTerm() {
        return (option & SHORT_TERM) != 0;
    }

    public _IDequeue<_IRunnable> dequeue() {
        return dequeue;
    }

    @Override
    protected _IRunnable pollTarget() {
        // Own queue first, then the shared queue, then whatever the supplier can take over
        _IRunnable target;
        if ((target = dequeue.pop()) == null) {
            target = commonDequeue.poll();
        }
        return target == null ? tryRemoveSupplier.doProcess() : target;
    }
}
