/*
 * Tracks, per thread, which pool and worker the thread belongs to, falling back to a shared pool
 * sized to the processor count for threads bound to none. A pool binds each worker thread before
 * running its worker, after which code on that thread can find its own queue and its pool's shared
 * queue.
 */
package nut.java.portable.lib.common.thread.handler;

import nut.java.portable.lib.common.lite.lite.function.core._IRunnable;
import nut.java.portable.lib.common.thread.core._IForkJoinPool;
import nut.java.portable.lib.common.thread.pool.CommonForkJoinPool;
import nut.java.portable.lib.common.thread.worker.ForkJoinWorker;
import nut.java.portable.lib.common.util.collection.core._IDequeue;

public final class _HandlerNutThread {
    private static final CommonForkJoinPool COMMON_POOL = new CommonForkJoinPool(Runtime.getRuntime().availableProcessors(), true);
    private static final ThreadLocal<CommonForkJoinPool> POOL = new ThreadLocal<>();
    private static final ThreadLocal<ForkJoinWorker> WORKER = new ThreadLocal<>();

    // Told by a pool's worker thread before its worker runs.
    public static void bind(CommonForkJoinPool pool, ForkJoinWorker worker) {
        POOL.set(pool);
        WORKER.set(worker);
    }

    public static boolean isInForkJoinPool() {
        return WORKER.get() != null;
    }

    public static _IForkJoinPool inForkJoinPool() {
        return pool();
    }

    public static _IDequeue<_IRunnable> workingDequeue() {
        final ForkJoinWorker worker = WORKER.get();
        // Null for threads outside a pool, such as the main thread.
        return worker == null ? null : worker.dequeue();
    }

    public static _IDequeue<_IRunnable> commonDequeue() {
        return pool().commonDequeue();
    }

    private static CommonForkJoinPool pool() {
        final CommonForkJoinPool pool = POOL.get();
        return pool == null ? COMMON_POOL : pool;
    }
}
