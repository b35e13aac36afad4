/*
 * Runs tasks on daemon worker threads that share one synchronized queue, while each worker also
 * owns a queue of its own. execute queues a task and signal either unparks an idle worker or,
 * below parallelism, starts a long-term one; tryCompensate and uncompensate count workers blocked
 * in join, and expire drops a finished worker from the set. A worker short of work takes the
 * oldest task from any worker's queue through tryRemove.
 */
package nut.java.portable.lib.common.thread.pool;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.thread.core._IForkJoinPool;
import nut.java.portable.lib.common.thread.handler._HandlerNutThread;
import nut.java.portable.lib.common.thread.worker.ForkJoinWorker;
import nut.java.portable.lib.common.thread.worker.Worker;
import nut.java.portable.lib.common.util.collection.core._IDequeue;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;

/**
 * Keeps up to parallelism long-term workers, plus a short-term one for each worker blocked in join
 * while work is queued.
 */
public class CommonForkJoinPool implements _IForkJoinPool {
    private final int parallelism;
    private final boolean eagerSubmit;
    private final _IDequeue<_IRunnable> commonDequeue;
    private final Set<ForkJoinWorker> workers = ConcurrentHashMap.newKeySet();
    private int blocked;

    public CommonForkJoinPool(int parallelism, boolean eagerSubmit) {
        this.parallelism = parallelism;
        this.eagerSubmit = eagerSubmit;
        // Wrapped in a synchronized queue because submitting threads and every worker reach it.
        this.commonDequeue = _HandlerCollection.factory().newSynchronizedDequeue(_HandlerCollection.factory().newDequeue());
    }

    public _IDequeue<_IRunnable> commonDequeue() {
        return commonDequeue;
    }

    @Override
    public boolean eagerSubmit() {
        return eagerSubmit;
    }

    @Override
    public void execute(_IRunnable task) {
        commonDequeue.add(task);
        signal();
    }

    @Override
    public synchronized void tryCompensate() {
        // Example: with no short-term workers, the first blocked join makes blocked 1 > 0 and
        // starts one if any queue holds work; a second one needs blocked 2 > 1. With no work none
        // starts, yet blocked still rises.
        if (++blocked > count(ForkJoinWorker::isShortTerm) && hasWork()) {
            start(ForkJoinWorker.shortTerm(this::tryRemove, commonDequeue, _HandlerCollection.factory().newDequeue(), null,
                    _Handler::idle, _Handler::idle, _Handler::idle, _Handler::idle, this::expire));
        }
    }

    @Override
    public synchronized void uncompensate() {
        blocked--;
    }

    private synchronized void signal() {
        for (ForkJoinWorker worker : workers) {
            // Workers with no thread yet cannot be unparked, so they are passed over.
            if (worker.isIdle() && worker.thread() != null) {
                worker.thread().unpark();
                return;
            }
        }
        // Short-term workers do not count toward parallelism.
        if (count(ForkJoinWorker::isLongTerm) < parallelism) {
            start(ForkJoinWorker.longTerm(this::tryRemove, commonDequeue, _HandlerCollection.factory().newDequeue(), null,
                    _Handler::idle, _Handler::idle, _Handler::idle, _Handler::idle, this::expire));
        }
    }

    private synchronized void expire(Worker worker) {
        workers.remove(worker);
        // The worker may have been signalled for a task after its last poll.
        if (commonDequeue.size() > 0) {
            signal();
        }
    }

    // Takes the oldest task from a worker's queue; the caller's own is empty by then.
    private _IRunnable tryRemove() {
        // Polls the oldest end, leaving each owner its newest tasks; the set's iteration order
        // decides which worker is robbed first.
        for (ForkJoinWorker worker : workers) {
            final _IRunnable task = worker.dequeue().poll();
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    private boolean hasWork() {
        return commonDequeue.size() > 0 || workers.stream().anyMatch(worker -> worker.dequeueSize() > 0);
    }

    private long count(_IPredicate<ForkJoinWorker> predicate) {
        return workers.stream().filter(predicate::test).count();
    }

    private void start(ForkJoinWorker worker) {
        // Added before its thread starts, so the worker counts toward the limits and is visible to
        // signal at once.
        workers.add(worker);
        final Thread thread = new Thread(() -> {
            // Binding first lets code run by the worker find this pool and its own queue.
            _HandlerNutThread.bind(this, worker);
            worker.run();
        });
        thread.setDaemon(true);
        thread.start();
    }
}
