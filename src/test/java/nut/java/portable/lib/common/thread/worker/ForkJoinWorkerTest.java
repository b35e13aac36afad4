/*
 * Runs ForkJoinWorker directly on the test thread with plain queues and a list recording each
 * task's name, to pin down the order in which a worker takes work and what each factory sets. A
 * long-term worker is expected to drain its own queue newest first, then the shared queue oldest
 * first, then the removal supplier; a short-term worker is expected to take one shared task and
 * then expire.
 */
package nut.java.portable.lib.common.thread.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.util.collection.core._IDequeue;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import org.junit.Test;

public class ForkJoinWorkerTest {
    private final List<String> log = new ArrayList<>();
    /**
     * Plain queues suffice here since every call runs on the test thread.
     */
    private final _IDequeue<_IRunnable> common = _HandlerCollection.factory().newDequeue();
    private final _IDequeue<_IRunnable> own = _HandlerCollection.factory().newDequeue();

    private _IRunnable task(String name) {
        return () -> log.add(name);
    }

    private interface Factory {
        /**
         * Matches the parameter order of the shortTerm, midTerm and longTerm factories, so each
         * can be passed as a method reference.
         */
        ForkJoinWorker create(_ISupplier<_IRunnable> tryRemoveSupplier, _IDequeue<_IRunnable> commonDequeue, _IDequeue<_IRunnable> dequeue, _IRunnable target, Worker._IEvent onResumingEvent, Worker._IEvent onBeforeRunningEvent, Worker._IEvent onAfterRunningEvent, Worker._IEvent onSuspendingEvent, Worker._IEvent onExpiredEvent);
    }

    private ForkJoinWorker create(Factory factory, _ISupplier<_IRunnable> tryRemoveSupplier, _IRunnable target) {
        // All five events are no-ops; these tests look only at the log.
        return factory.create(tryRemoveSupplier, common, own, target, _Handler::idle, _Handler::idle, _Handler::idle, _Handler::idle, _Handler::idle);
    }

    @Test
    public void takesOwnNewestThenSharedOldestThenSupplier() {
        // One-element array so the lambda below can reach the worker before it is assigned.
        final ForkJoinWorker[] worker = new ForkJoinWorker[1];
        final List<_IRunnable> removable = new ArrayList<>(List.of(() -> {
            log.add("removed");
            // Closing from inside the last task ends run(), letting the test thread go on.
            worker[0].close();
        }));
        // The expected order has the target own1 running after own2 from the worker's own queue
        // and before any shared task.
        worker[0] = create(ForkJoinWorker::longTerm, () -> removable.isEmpty() ? null : removable.remove(0), task("own1"));
        worker[0].dequeue().add(task("own2"));
        common.add(task("shared1"));
        common.add(task("shared2"));
        worker[0].run();
        assertEquals(List.of("own2", "own1", "shared1", "shared2", "removed"), log);
    }

    @Test
    public void shortTermLeavesAfterFirstPass() {
        common.add(task("shared1"));
        common.add(task("shared2"));
        final ForkJoinWorker worker = create(ForkJoinWorker::shortTerm, () -> null, null);
        worker.run();
        assertEquals(List.of("shared1"), log);
        // shared2 is left behind in the shared queue.
        assertEquals(1, common.size());
        assertTrue(worker.isExpired());
    }

    @Test
    public void factoriesSetTheirOptionBits() {
        final ForkJoinWorker shortTerm = create(ForkJoinWorker::shortTerm, () -> null, null);
        final ForkJoinWorker midTerm = create(ForkJoinWorker::midTerm, () -> null, null);
        final ForkJoinWorker longTerm = create(ForkJoinWorker::longTerm, () -> null, null);
        assertEquals(List.of(true, false, false), List.of(shortTerm.isShortTerm(), shortTerm.isMidTerm(), shortTerm.isLongTerm()));
        assertEquals(List.of(false, true, false), List.of(midTerm.isShortTerm(), midTerm.isMidTerm(), midTerm.isLongTerm()));
        assertEquals(List.of(false, false, true), List.of(longTerm.isShortTerm(), longTerm.isMidTerm(), longTerm.isLongTerm()));
    }
}
